/*
 * A full-screen canvas whose paint hands off to paintContent, which draws nothing here, plus
 * static helpers for drawing from sprite sheets and for audio. Each draw helper takes a frame
 * array of source x, source y, width and height, clips to that size at the destination and shifts
 * the image so the source corner lands at dx, dy. refreshScreen repaints a fixed 128 by 128 area
 * and waits until painting is done. Audio players live in a shared static array of six slots,
 * loaded by loadPlayer and restarted or stopped by controlPlayer.
 */
package bg.engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class ScreenCanvas extends Canvas {

	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	/**
	 * Slots run from 0 to 5; any other player number throws ArrayIndexOutOfBoundsException in
	 * loadPlayer or controlPlayer.
	 */
	private static Player[] players = new Player[6];

	public ScreenCanvas() {
		this.setFullScreenMode(true);
	}

	public void paint(Graphics g) {
		paintContent(g);
	}

	public void paintContent(Graphics g) {
	}

	/**
	 * Clips horizontally to the zone only; for example zone x 10, width 100, dx 5 and frame width
	 * 20 give a clip at x 10 that is 15 wide.
	 */
	public static void drawClippedImage(Graphics g, short[] zone, Image img,
			int dx, int dy, short[] frame) {
		if (dx + frame[2] < zone[0]) {
			return;
		}
		if (dx > zone[0] + zone[2]) {
			return;
		}
		if (dx < zone[0]) {
			g.setClip(zone[0], dy, frame[2] - (zone[0] - dx), frame[3]);
		} else if (dx + frame[2] > zone[0] + zone[2]) {
			g.setClip(dx, dy, zone[0] + zone[2] - dx, frame[3]);
		} else {
			g.setClip(dx, dy, frame[2], frame[3]);
		}
		g.drawImage(img, dx - frame[0], dy - frame[1], Graphics.LEFT
				| Graphics.TOP);
	}

	public static void drawSprite(Graphics g, Image img, int dx, int dy,
			short[] frame) {
		g.setClip(dx, dy, frame[2], frame[3]);
		g.drawImage(img, dx - frame[0], dy - frame[1], Graphics.LEFT
				| Graphics.TOP);
	}

	public static void drawSpriteWithBackground(Graphics g, Image img, int dx,
			int dy, short[] frame, int backColor) {
		g.setClip(dx, dy, frame[2], frame[3]);
		if (backColor != -1) {
			g.setColor(backColor);
			g.fillRect(dx, dy, frame[2], frame[3]);
		}
		g.drawImage(img, dx - frame[0], dy - frame[1], Graphics.LEFT
				| Graphics.TOP);
	}

	public static void drawStripFrame(Graphics g, Image img, int frame, int dx,
			int dy, short[] frames) {
		// A frame index of 100 draws nothing.
		if (frame == 100) {
			return;
		}
		g.setClip(dx, dy, frames[2], frames[3]);
		// Cells sit side by side, so frame 3 of 16-wide cells with frames[0] at 0 shifts the image
		// 48 pixels left.
		dx -= frames[0] + (frame == 0 ? 0 : frame * frames[2]);
		dy -= frames[1];
		g.drawImage(img, dx, dy, Graphics.LEFT | Graphics.TOP);
	}

	public static void fillScreen(Graphics g, int backColor) {
		g.setColor(backColor);
		g.fillRect(0, 0, 128, 128);
	}

	public static void refreshScreen(Canvas canvas) {
		canvas.repaint(0, 0, 128, 128);
		canvas.serviceRepaints();
	}

	/**
	 * 
	 * @param playerNumber
	 *            Player number.
	 * @param fileName
	 *            Audio resource path.
	 * @param mediaType
	 *            MediaType (e.g. "audio/mpeg").
	 */
	public void loadPlayer(int playerNumber, String fileName, String mediaType) {
		players[playerNumber] = createPlayer(fileName, mediaType);
	}

	/**
	 * 
	 * @param playerNumber
	 *            Player number.
	 * @param loop
	 *            true to restart playback, false to stop it.
	 */
	public void controlPlayer(int playerNumber, boolean loop) {
		updatePlayer(players[playerNumber], loop);
	}

	private void updatePlayer(Player player, boolean loop) {
		// An empty slot is ignored, and any MediaException below is swallowed.
		if (player != null)
			try {
				player.stop();
				if (loop) {
					player.realize();
					player.stop();
					player.start();
				} else {
					player.stop();
				}
			} catch (MediaException e) {
			}
	}

	/**
	 * Returns null when the resource is missing or the player cannot be created.
	 */
	private Player createPlayer(String fileName, String mediaType) {
		Player p = null;
		InputStream i = null;
		try {
			i = this.getClass().getResourceAsStream(fileName);
			if (i != null) {
				p = Manager.createPlayer(i, mediaType);
			}
		} catch (IOException ioe) {
		} catch (MediaException me) {
		} finally {
			// A stream that no player took is closed here.
			if (p == null && i != null) {
				try {
					i.close();
				} catch (IOException ioe) {
				}
			}
		}
		return p;
	}
}
