package bg.engine;

import javax.microedition.lcdui.Canvas;

public class FrameTimer implements Runnable {

	private volatile Thread thread = null;
	private final Canvas canvas;
	private static long lastTime;
	private boolean paused;
	/**
	 * Static, so every timer shares one countdown.
	 */
	private static int timeLeft;

	public static int frameDelay;


	public FrameTimer(Canvas canvas, int frameDelay) {
		FrameTimer.frameDelay = frameDelay;//Frame Delay
		this.canvas = canvas;
		this.paused = true;
	}

	public void setFrameDelay(int frameDelay) {
		FrameTimer.frameDelay = frameDelay;
	}

	public boolean isRunning() {
		return !this.paused;
	}

	public void resume() {
		this.paused = false;
		// Resetting the mark keeps paused time out of the countdown.
		lastTime = System.currentTimeMillis();
	}
	
	public void pause() {
		this.paused = true;
	}

	public void setTimeLeft(int timeLeft) {
		// The run loop counts timeLeft down under the same lock, so a new time is never lost.
		synchronized (FrameTimer.class) {
			FrameTimer.timeLeft = timeLeft;
		}
	}

	public int getTimeLeft() {
		return FrameTimer.timeLeft;
	}
	
	public synchronized void start() {//Fonction qui Start
		thread = new Thread(this);
		thread.start();
		lastTime = System.currentTimeMillis();
	}

	public synchronized void stop() {
		// The run loop exits at its next check once thread no longer matches.
		thread = null;
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		try {
			while (thisThread == thread) {
				// Count down the remaining time while not paused
				if(!this.paused) {
					synchronized (FrameTimer.class) {
						FrameTimer.timeLeft -= (System.currentTimeMillis() - lastTime);
						if(FrameTimer.timeLeft < 0) {
							// Once it runs out, the countdown stays at -1.
							FrameTimer.timeLeft = -1;
						}
					}
					lastTime = System.currentTimeMillis();
				}
				long oldTime = System.currentTimeMillis();

				ScreenCanvas.refreshScreen(canvas);
				long caughtDelay = System.currentTimeMillis() - oldTime;

				// Sleeps the rest of the frame, e.g. delay 50 and a 12 ms repaint wait 38; slow
				// repaints do not wait.
				if (caughtDelay < frameDelay) {
					synchronized (this) {
						wait(frameDelay - caughtDelay);
					}
				}
			}
		} catch (InterruptedException iex) {

		}
	}
}
