/*
 * Stand-in for the advert SDK screen (an ad service, which cannot be had here). It shows a plain
 * advert placeholder before the game and hands the user on the way the SDK does: any key goes on
 * to the game through ExtendTorpedoMidlet.startOriginApp(), the right soft key leaves through
 * destroyOriginApp(). It serves no real advert.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdvertTorpedoLi extends Canvas {

	private static AdvertTorpedoLi instance;

	private final MIDlet midlet;

	private AdvertTorpedoLi(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public static AdvertTorpedoLi Instance(MIDlet midlet) {
		if (instance == null || instance.midlet != midlet)
			instance = new AdvertTorpedoLi(midlet);
		return instance;
	}

	/** The advert is shown once, at start-up. */
	public boolean isStartScreen() {
		return true;
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.drawString("AD", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("OK", 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("EXIT", getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** Hands on from a thread of its own, so that the key event returns at once. */
	protected void keyPressed(final int keyCode) {
		new Thread() {
			public void run() {
				try {
					if (keyCode == -7)
						((ExtendTorpedoMidlet) midlet).destroyOriginApp();
					else
						((ExtendTorpedoMidlet) midlet).startOriginApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
