package bg.game;

import javax.microedition.lcdui.Canvas;

public class FrameTimer implements Runnable {
   private volatile Thread thread = null;
   private final Canvas canvas;
   /**
    * This is shared by all FrameTimer instances, as is delayLeft.
    */
   private static long lastTime;
   private boolean paused;
   private static int delayLeft;
   public static int interval;

   public FrameTimer(Canvas _canvas, int _interval) {
      interval = _interval;
      this.canvas = _canvas;
      this.paused = true;
   }

   public void setInterval(int _interval) {
      interval = _interval;
   }

   public boolean isRunning() {
      return !this.paused;
   }

   public void resume() {
      this.paused = false;
      // Restart the clock so time spent paused is not taken off the delay.
      lastTime = System.currentTimeMillis();
   }

   public void pause() {
      this.paused = true;
   }

   public void setDelay(int _delay) {
      // The run loop counts delayLeft down under the same lock, so a new delay is never lost.
      synchronized(FrameTimer.class) {
         delayLeft = _delay;
      }
   }

   public int getDelay() {
      return delayLeft;
   }

   public synchronized void start() {
      this.thread = new Thread(this);
      this.thread.start();
      lastTime = System.currentTimeMillis();
   }

   public synchronized void stop() {
      // The run loop sees the cleared field and exits after its current wait, at most one interval
      // later.
      this.thread = null;
   }

   public void run() {
      Thread _thread = Thread.currentThread();

      try {
         while(_thread == this.thread) {
            long delta;
            // Count down the delay while not paused; -1 marks it as expired.
            if(!this.paused) {
               delta = System.currentTimeMillis() - lastTime;
               synchronized(FrameTimer.class) {
                  delayLeft = (int)(delayLeft - delta);
                  if(delayLeft < 0) {
                     delayLeft = -1;
                  }
               }

               lastTime = System.currentTimeMillis();
            }

            long frameTime = System.currentTimeMillis();
            GameCanvas.refreshScreen(this.canvas);
            frameTime = System.currentTimeMillis() - frameTime;
            // Wait only for the rest of the frame. For example, interval 50 with a 20 ms repaint
            // waits 30. The check also keeps wait from getting 0, which would block until
            // notified.
            if(frameTime < interval) {
               synchronized(this) {
                  this.wait(interval - frameTime);
               }
            }
         }
      } catch (InterruptedException e) {
      }

   }
}
