/*
 * Wraps one RMS record store through static state. openStore opens the handle lazily and
 * closeStore releases and clears it, so callers open before each read or write and close
 * afterwards. The singleton's constructor leaves the store open and, when it holds no records,
 * recreates it with one empty record, giving id 1 for readRecord and writeRecord.
 */
package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStorage {

    private static final byte[] scratch = new byte[8];

    private static final String STORE_NAME = "game2005";

    private static RecordStore store = null;

    private static RecordStorage instance = null;

    public static RecordStorage getInstance() throws RecordStoreException {
        if (instance == null) {
            instance = new RecordStorage();
        }
        return instance;
    }

    private RecordStorage() throws RecordStoreException {
        openStore();
        // An empty store is deleted and recreated with a single empty record, which as the first
        // record added gets id 1.
        if (store.getNumRecords() == 0) {
            createStore();
        }
    }

    public static void openStore() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore(STORE_NAME, true);
        }
    }

    public static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    private void resetStore() throws RecordStoreException {
        closeStore();
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (RecordStoreNotFoundException ignored) {
        }
        openStore();
    }

    private void createStore() throws RecordStoreException {
        resetStore();
        appendRecord("");
    }

    public String readRecord(int id) throws RecordStoreException {
        byte[] data = store.getRecord(id);
        if (data == null || data.length == 0) {
            return "";
        }
        return new String(data);
    }

    public void writeRecord(int id, String value) throws RecordStoreException {
        updateRecord(id, value);
    }

    private void appendRecord(String value) throws RecordStoreException {
        if (value == null || value.length() == 0) {
            store.addRecord(null, 0, 0);
            return;
        }
        byte[] bytes = value.getBytes();
        store.addRecord(bytes, 0, bytes.length);
    }

    private void updateRecord(int id, String value) throws RecordStoreException {
        if (value == null || value.length() == 0) {
            // An empty value replaces the record with zero bytes; scratch only supplies a non-null
            // array.
            store.setRecord(id, scratch, 0, 0);
            return;
        }
        byte[] bytes = value.getBytes();
        store.setRecord(id, bytes, 0, bytes.length);
    }
}
