/*
 * Runs MIDlets in MicroEmulator's headless launcher and gives the tests one toolbox: key presses
 * delivered through the display, code run on the MIDlet's event thread, pixel reads from a painted
 * canvas or image, record reads, and reflective access to private fields and methods. press and
 * onUi both use Display.callSerially as a barrier, so state read after them reflects the handled
 * events. waitFor polls conditions that change on the game's own threads.
 */
package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet the way the phone does, in MicroEmulator's headless launcher, and reads and
 * drives what it shows.
 */
public final class Phone {

    private Phone() {
    }

    public static Canvas start(String midlet) throws Exception {
        // The system class loader option makes the MIDlet's classes the same ones the tests load,
        // so static fields that a test sets, such as GameData.unlockedLevels, are the ones the
        // game reads.
        Headless.main(new String[] { "--appclassloader", "system", midlet });
        // Both the MIDlet and its first screen must exist before the cast.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && current() != null);
        return (Canvas) current();
    }

    /**
     * Starts the same MIDlet again in the same emulator, so its record stores are kept.
     */
    public static Canvas restart(Object oldScreen) throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(false);
        // A screen other than the old one shows that the new MIDlet instance has set its own.
        waitFor(() -> current() instanceof Canvas && current() != oldScreen);
        return (Canvas) current();
    }

    /**
     * Presses each key through the MIDlet's display, as the phone does, and returns once the
     * canvas has handled them.
     */
    public static void press(int... keys) throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(midlet);
        for (int key : keys) {
            // Keys go straight to the display access, so they reach whichever canvas is current at
            // that moment.
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        }
        // twice, so that a screen change that a key queued has happened too
        for (int round = 0; round < 2 && MIDletBridge.getCurrentMIDlet() == midlet; round++) {
            CountDownLatch handled = new CountDownLatch(1);
            display.callSerially(handled::countDown);
            // A wait that runs out after two seconds returns without error, so a stuck event
            // thread only shows up in later checks.
            handled.await(2, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs the action on the MIDlet's event thread, between two paints, and returns its result.
     */
    public static <T> T onUi(Callable<T> action) throws Exception {
        // One-element arrays carry the result and any exception out of the lambda.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                result[0] = action.call();
            } catch (Exception e) {
                failure[0] = e;
            }
            done.countDown();
        });
        // Waits with no time limit for the action to run.
        done.await();
        if (failure[0] != null) {
            // The action's exception is rethrown on the test thread.
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /**
     * Paints the canvas into an image and returns the colour, 0xRRGGBB, at each point given as
     * x, y pairs.
     */
    public static int[] colours(Canvas canvas, int... points) throws Exception {
        // 176 by 220 is large enough for the screens of both versions.
        Image image = Image.createImage(176, 220);
        // paint is protected in Canvas; invoking the Canvas method dispatches to the game's
        // override.
        Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        onUi(() -> paint.invoke(canvas, image.getGraphics()));
        return colours(image, points);
    }

    public static int[] colours(Image image, int... points) {
        // Points come in x, y pairs; an odd last value is ignored.
        int[] found = new int[points.length / 2];
        int[] pixel = new int[1];
        for (int i = 0; i < found.length; i++) {
            image.getRGB(pixel, 0, 1, points[2 * i], points[2 * i + 1], 1, 1);
            // The mask drops the alpha byte.
            found[i] = pixel[0] & 0xFFFFFF;
        }
        return found;
    }

    public static byte[] record(int id) throws Exception {
        // false means the store is not created, so opening fails if the game has never saved.
        RecordStore store = RecordStore.openRecordStore("game2005", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        // Only the target's own class is searched, and the first method with the right name and
        // argument count is taken, whatever its parameter types.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // null while no MIDlet is current.
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A condition gets 20 seconds and is checked every 20 ms; running out fails the test with
        // an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, which is read with no instance.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Superclasses are searched too, so fields that a screen inherits are found; the nearest
        // declaration wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
