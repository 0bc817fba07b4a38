/*
 * Base midlet. The first startApp starts a GameContext thread, and later starts show gameCore,
 * which setupDisplay creates along with the static display. startCount is static, so the
 * first-start check is shared by every instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class iApp extends MIDlet {
	public static Display display;
	public static GameContext gameCore;
	public static int startCount;

	public iApp() {
		
	}

	protected void pauseApp() {
	}

	protected void startApp() throws MIDletStateChangeException {
		if (startCount == 0) {
			new GameContext(this, 0).startThread();
			startCount++;
		} else {

			showGameCanvas();
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	static {
		startCount = 0;
	}

	public void setupDisplay() {
		display = Display.getDisplay(this);
		gameCore = new GameContext(this);
	}

	public void showGameCanvas() throws MIDletStateChangeException {
		// gameCore must already be set by setupDisplay or initialize; startApp itself never
		// assigns it.
		Display.getDisplay(this).setCurrent(gameCore);
	}
	
	public void initialize () {
		setupDisplay();
	}
	
	public void returnToGame () throws MIDletStateChangeException {
		showGameCanvas();
	}
}
