/*
 * Plays one effect at posX, posY in one of two ways chosen by kind. Kinds 10 and up step through a
 * horizontal strip image by a frame delay, while smaller kinds hand timing and drawing to the
 * Loadout in sprite, which must be set before playing. update advances only while playing, and
 * render draws centred on the position plus a scroll offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {

	public int posX, posY;

	public int frameWidth, frameHeight;

	/** Square extent used by the visibility test: the larger of frameWidth and frameHeight. */
	public int size;

	public int currentFrame;

	public int frameCount;

	public int kind;

	public int elapsed;

	public int frameTimer;

	public int frameDelay;

	public boolean playing;

	public Image image;

	public Loadout sprite;

	/**
	 * The image width divided by frames replaces any width setKind set, so frames must be nonzero.
	 */
	public SpriteAnimation(int kind, Image image, int frames, int delay) {
		this.kind = kind;
		setKind(kind);
		frameCount = frames;
		this.image = image;
		frameWidth = (image.getWidth()) / frames;
		frameHeight = (image.getHeight());
		size = Math.max(frameWidth, frameHeight);
		elapsed = 0;

		currentFrame = 0;
		frameDelay = delay;
		frameTimer = 0;
	}

	public void setKind(int kind) {
		switch (kind) {
		case 10:
			frameWidth = 121;
			frameHeight = 115;
			break;
		case 11:
			frameWidth = 32;
			frameHeight = 21;
			break;
		case 12:
			frameWidth = 13;
			frameHeight = 12;
			break;
		case 13:
			frameWidth = 32;
			frameHeight = 21;
			break;
		case 14:
			frameWidth = 32;
			frameHeight = 21;
			break;
		}
	}

	public void update() {
		if (playing)
			if (kind >= 10) {
				elapsed++;
				// The strip loops: after the last frame it returns to frame 0.
				if (frameCount > 1 && frameDelay > 0) {
					frameTimer++;
					if (frameTimer >= frameDelay) {
						if (currentFrame < frameCount - 1) {
							currentFrame++;
							frameTimer = 0;
						} else {

							currentFrame = 0;
							frameTimer = 0;
						}
					}
				}
			} else {
				sprite.tick();
				// Playback stops once the Loadout reaches its last frame, so that kind plays
				// through once.
				if (sprite.frameIndex >= sprite.getFrameCount() - 1)
					playing = false;
			}
	}

	public void render(Graphics g, int offsetX, int offsetY) {
		if (playing) {
			if (kind >= 10) {
				g.setClip(posX - (frameWidth >> 1) + offsetX, posY - (frameHeight >> 1) + offsetY, frameWidth, frameHeight);
				// The strip is shifted left by currentFrame cell widths so the clip shows that
				// cell; for example, frame 2 of 32-wide cells draws the strip 64 pixels left.
				g.drawImage(image, posX - (frameWidth >> 1) + offsetX - (frameWidth * currentFrame), posY - (frameHeight >> 1) + offsetY, 0);
				RenderUtil.resetClip(g);
			} else {
				sprite.paint(g, posX + offsetX, posY + offsetY);
			}
		}
	}
}
