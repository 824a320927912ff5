/*
 * Draws sprite-sheet frames onto a fixed 176x220 full-screen canvas and keeps a static table of
 * media players. Frame arrays hold {srcX, srcY, width, height}; each draw method clips to the
 * destination cell and shifts the whole sheet so only that cell shows. Painting goes through
 * drawContent, which is empty here, and refreshScreen repaints and waits for it. Players are built
 * from class resources with loadPlayer, then stopped or started by slot with controlPlayer.
 */
package bg.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas {
   // Device key codes
   public static final int KEY_FIRE = -5;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   /**
    * Being static, the six slots are shared by every canvas; an index outside 0..5 throws
    * ArrayIndexOutOfBoundsException.
    */
   private static Player[] players = new Player[6];

   public GameCanvas() {
      this.setFullScreenMode(true);
   }

   public void paint(Graphics graphics) {
      this.drawContent(graphics);
   }

   public void drawContent(Graphics graphics) {
   }

   // Draws a frame {srcX, srcY, width, height}, clipped horizontally to the bounds {x, y, width, height}.
   public static void drawClippedFrame(Graphics graphics, short[] bounds, Image sprite, int x, int y, short[] frameData) {
      // A frame wholly left or right of the bounds is skipped; with bounds[0]=10 and width 20,
      // x=-15 ends at 5, left of 10, so nothing is drawn.
      if(x + frameData[2] < bounds[0]) {
         return;
      } else if(x > bounds[0] + bounds[2]) {
         return;
      } else {
         if(x < bounds[0]) {
            // The left overhang is cut off: x=4, width 20, bounds[0]=10 gives a clip starting at
            // 10, 14 wide.
            graphics.setClip(bounds[0], y, frameData[2] - (bounds[0] - x), frameData[3]);
         } else if(x + frameData[2] > bounds[0] + bounds[2]) {
            // The clip stops at the right edge of the bounds, so the overhang past it is hidden.
            graphics.setClip(x, y, bounds[0] + bounds[2] - x, frameData[3]);
         } else {
            graphics.setClip(x, y, frameData[2], frameData[3]);
         }

         // Shifting by the source offset places the frame's cell at x, y, and the clip hides the
         // rest of the sheet.
         graphics.drawImage(sprite, x - frameData[0], y - frameData[1], Graphics.TOP | Graphics.LEFT);
      }
   }

   public static void drawFrame(Graphics graphics, Image sprite, int x, int y, short[] frameData) {
      graphics.setClip(x, y, frameData[2], frameData[3]);
      graphics.drawImage(sprite, x - frameData[0], y - frameData[1], Graphics.TOP | Graphics.LEFT);
   }

   public static void drawFrameOnColor(Graphics graphics, Image spriteSheet, int x, int y, short[] frame, int color) {
      graphics.setClip(x, y, frame[2], frame[3]);
      // A color of -1 skips the fill, leaving the background under the sprite.
      if(color != -1) {
         graphics.setColor(color);
         graphics.fillRect(x, y, frame[2], frame[3]);
      }

      graphics.drawImage(spriteSheet, x - frame[0], y - frame[1], Graphics.TOP | Graphics.LEFT);
   }

   // A frame index of 100 draws nothing; other indices step horizontally by the frame width.
   public static void drawIndexedFrame(Graphics graphics, Image spriteSheet, int frameIndex, int x, int y, short[] frame) {
      if(frameIndex == 100) {
         return;
      } else {
         graphics.setClip(x, y, frame[2], frame[3]);
         int offset = 0;
         if(frameIndex != 0) {
            // Index 3 with width 16 shifts the sheet 48 pixels left, showing the fourth cell of
            // the row.
            offset = frameIndex * frame[2];
         }

         graphics.drawImage(spriteSheet, x - frame[0] - offset, y - frame[1], Graphics.TOP | Graphics.LEFT);
      }
   }

   public static void fillScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 176, 220);
   }

   public static void refreshScreen(Canvas canvas) {
      canvas.repaint(0, 0, 176, 220);
      // serviceRepaints blocks until paint has run, so a caller timing this call measures the
      // whole draw.
      canvas.serviceRepaints();
   }

   public void loadPlayer(int playerIndex, String resourceName, String mediaType) {
      players[playerIndex] = this.createPlayer(resourceName, mediaType);
   }

   public void controlPlayer(int playerIndex, boolean start) {
      this.restartPlayer(players[playerIndex], start);
   }

   private void restartPlayer(Player player, boolean start) {
      if(player != null) {
         try {
            // The player is stopped either way; only with start true is it realized and started
            // again, and a MediaException is ignored.
            player.stop();
            if(start) {
               player.realize();
               player.stop();
               player.start();
            }
         } catch (MediaException e) {
         }

      }
   }

   private Player createPlayer(String resourceName, String mediaType) {
      Player player = null;
      // A missing resource gives a null stream, so the slot is set to null and later controlPlayer
      // calls do nothing.
      InputStream stream = this.getClass().getResourceAsStream(resourceName);

      try {
         if(stream != null) {
            player = Manager.createPlayer(stream, mediaType);
         }
      } catch (IOException e) {
      } catch (MediaException e) {
      } finally {
         // A stream that no player took is closed here.
         if(player == null && stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }
      }

      return player;
   }
}
