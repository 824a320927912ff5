package bg.game;

import javax.microedition.lcdui.Canvas;

public class FrameTimer implements Runnable {
   private volatile Thread thread = null;
   private final Canvas canvas;
   /**
    * This is shared by all FrameTimer instances, as is timeLeft.
    */
   private static long lastTime;
   private boolean paused;
   private static int timeLeft;
   public static int interval;

   public FrameTimer(Canvas canvas, int interval) {
      FrameTimer.interval = interval;
      this.canvas = canvas;
      this.paused = true;
   }

   public void setInterval(int interval) {
      FrameTimer.interval = interval;
   }

   public boolean isRunning() {
      return !this.paused;
   }

   public void resume() {
      this.paused = false;
      // Restart the clock so time spent paused is not taken off the time left.
      lastTime = System.currentTimeMillis();
   }

   public void pause() {
      this.paused = true;
   }

   public void setTimeLeft(int timeLeft) {
      // The run loop counts timeLeft down under the same lock, so a new time is never lost.
      synchronized(FrameTimer.class) {
         FrameTimer.timeLeft = timeLeft;
      }
   }

   public int getTimeLeft() {
      return timeLeft;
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
      Thread thisThread = Thread.currentThread();

      try {
         while(thisThread == this.thread) {
            long delta;
            // Count down the time left while not paused; -1 marks it as expired.
            if(!this.paused) {
               delta = System.currentTimeMillis() - lastTime;
               synchronized(FrameTimer.class) {
                  timeLeft = (int)(timeLeft - delta);
                  if(timeLeft < 0) {
                     timeLeft = -1;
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
