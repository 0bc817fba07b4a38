/*
 * Wraps the iApp midlet so that an advert screen can come before the game. Field initialisers take
 * the advert singleton and whatever screen is current when the midlet is built. startApp shows the
 * advert when it reports a start screen and otherwise starts the game. startOriginApp later puts
 * back the remembered game screen, starting the game first when no screen was remembered, and
 * destroyOriginApp ends the midlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public class ExtendTorpedoMidlet extends iApp {

	AdvertTorpedoLi advert = AdvertTorpedoLi.Instance(this);
	Displayable originCanvas = Display.getDisplay(this).getCurrent();

	public ExtendTorpedoMidlet() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.destroyApp(unconditional);
	}

	public void pauseApp() {
		super.pauseApp();
	}

	public void startApp() throws MIDletStateChangeException {
		Displayable canvas = Display.getDisplay(this).getCurrent();
		// A remembered advert means the game was already started behind it, so the base start runs
		// instead of showing the advert again.
		if (originCanvas == advert) {
			super.startApp();
			return;
		}
		if (canvas != null && originCanvas == null)
			originCanvas = canvas;
		if (advert.isStartScreen())
			Display.getDisplay(this).setCurrent(advert);
		else
			super.startApp();
	}

	public void startOriginApp() throws MIDletStateChangeException {
		if (originCanvas == null) {
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();
			// Screen switches are deferred, so the advert may still be current: the game's own
			// switch is queued and shows it, and startApp handles the remembered advert.
			if (originCanvas == advert)
				return;
		}
		Display.getDisplay(this).setCurrent(originCanvas);
		// If the remembered screen is still not visible after setCurrent, the base startApp runs
		// as a fallback.
		if (!originCanvas.isShown()) {
			super.startApp();
		}
	}

	public void destroyOriginApp() throws MIDletStateChangeException {
		destroyApp(true);
	}
}
