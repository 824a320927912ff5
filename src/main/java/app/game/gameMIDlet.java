package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Start of the 176x220 version. The phone calls startApp again after a pause, so the menu screen
 * is created only once.
 */
public class gameMIDlet extends MIDlet {

	private GameScreen gameScreen = null;

	public void startApp() {
		if(gameScreen == null) {
			gameScreen = new GameScreen(this);
			showScreen(gameScreen);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void showScreen(Displayable screen) {
		Display.getDisplay(this).setCurrent(screen);
	}
}
