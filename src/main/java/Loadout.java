/*
 * Loads a sprite file of regions, frames and animations from a resource stream and draws the
 * current frame's parts from one sheet image. The file is read into flat int rows. Regions hold
 * sheet rectangles, each frame row lists parts that point at regions with offsets and a transform,
 * and each animation row lists frame ids, optionally with durations. setAnimation and setFrame
 * pick the position, tick advances it by time and refreshes atEnd, and paint draws each part that
 * meets the clip, combining its transform with the animation-wide one through flipTable.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Loadout {

	/**
	 * Index in an animation row where frame data starts, after the four header slots.
	 */
	public static final int ANIM_FRAME_DATA = 4;

	/**
	 * Slot indices into a four-int region row on the sheet.
	 */
	public static final int REGION_X_POS = 0;

	public static final int REGION_Y_POS = 1;

	public static final int REGION_WIDTH = 2;

	public static final int REGION_HEIGHT = 3;

	/**
	 * Indexed by part transform, then animation transform, to give the transform paint draws with.
	 * Row 0 and column 0 leave the other value unchanged, and each row is a permutation of 0 to 7.
	 */
	public static final int[][] flipTable = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 }, { 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };

	public static final int[][] cornerTable = { { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 }, { 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 } };

	public int regionCount;

	/**
	 * One row of four ints per region, read with the REGION_ constants.
	 */
	public int[][] regions;

	public int frameCount;

	/**
	 * Per frame: row length, part, box and point counts, four header values, then part, box and
	 * point data.
	 */
	public int[][] frames;

	public int animationCount;

	/**
	 * Per animation: row length, frame count, type, animation transform, then frame ids or id and
	 * duration pairs.
	 */
	public int[][] animations;

	/**
	 * Selects the animation row; frameIndex counts frames within that row, not positions in the
	 * frames array.
	 */
	public int animIndex;

	public int frameIndex;

	public Image sheet;

	public int anchorX;

	public int anchorY;

	public boolean loaded;

	/**
	 * Time passed to updateTimed at the last frame change; it is read only while timingStarted is
	 * true.
	 */
	public long lastUpdate;

	public boolean timingStarted;

	/**
	 * When true, isActive is false, so tick and updateTimed do nothing.
	 */
	public boolean stopped;
	
	public boolean atEnd = false;
	/**
	 * Advances since the last setAnimation; checkAtEnd compares it with the frame count.
	 */
	public int advanceCount = 0;
	
	/**
	 * If the image fails to load it stays null, setSheet inside loadData throws, and that
	 * exception is caught there, so loaded stays false and paint draws nothing.
	 */
	public Loadout(String dataPath, String texture) {
		Image image = null;
		try {
			image = Image.createImage(texture);
		} catch (IOException e) {
			System.out.println("can't load spx image\n");
		}
		loadData(dataPath, image);
	}

	/**
	 * Reads in a fixed order with DataInputStream: header int, two check bytes, regions, frames,
	 * then animations. Any mismatch or read failure is caught and printed, leaving loaded false
	 * with whatever arrays were already filled.
	 */
	public void loadData(String res, Image image) {
		try {
			InputStream stream = GameContext.openResource(getClass(), res);
			DataInputStream dataStream = new DataInputStream(stream);
			// The header must match this exact int, then byte 33 and byte 1, or loading stops.
			if (dataStream.readInt() != 0x53505258)
				throw new Exception("invalid SpriteX format\n");
			if (dataStream.readByte() != 33)
				throw new Exception("version no matching\n");

			if (dataStream.readByte() != 1)
				throw new Exception("byte sequence error\n");

			int i = 0;
			regionCount = dataStream.readInt();
			regions = new int[regionCount][4];
			for (int j = 0; j < regionCount; j++) {
				regions[j][REGION_X_POS] = dataStream.readInt();
				regions[j][REGION_Y_POS] = dataStream.readInt();
				regions[j][REGION_WIDTH] = dataStream.readInt();
				regions[j][REGION_HEIGHT] = dataStream.readInt();
			}
			frameCount = dataStream.readInt();
			frames = new int[frameCount][];
			for (int k = 0; k < frameCount; k++) {
				int partCount = dataStream.readInt();
				int boxCount = dataStream.readInt();
				int pointCount = dataStream.readInt();
				// A frame row has 8 header ints, then 4 ints per part, 4 per box and 2 per point.
				// For example, partCount=2, boxCount=1, pointCount=3 gives 8+8+4+6 = 26 ints;
				// index 0 holds this length.
				int rowLength = 8 + (4 * partCount) + (4 * boxCount) + (2 * pointCount);
				frames[k] = new int[rowLength];
				frames[k][0] = rowLength;
				frames[k][1] = partCount;
				frames[k][2] = boxCount;
				frames[k][3] = pointCount;

				// Four header values follow the counts; paint reads only the part count and the
				// part data.
				frames[k][4] = dataStream.readInt();
				frames[k][5] = dataStream.readInt();
				frames[k][6] = dataStream.readInt();
				frames[k][7] = dataStream.readInt();
				int offset = 8;
				// Each part is region id, x offset, y offset and transform, in the order paint
				// reads them.
				for (i = 0; i < partCount; i++) {
					frames[k][0 + offset] = dataStream.readInt();
					frames[k][1 + offset] = dataStream.readInt();
					frames[k][2 + offset] = dataStream.readInt();
					frames[k][3 + offset] = dataStream.readInt();
					offset += 4;
				}
				for (i = 0; i < boxCount; i++) {
					frames[k][0 + offset] = dataStream.readInt();
					frames[k][1 + offset] = dataStream.readInt();
					frames[k][2 + offset] = dataStream.readInt();
					frames[k][3 + offset] = dataStream.readInt();
					offset += 4;
				}
				for (i = 0; i < pointCount; i++) {
					frames[k][0 + offset] = dataStream.readInt();
					frames[k][1 + offset] = dataStream.readInt();
					offset += 2;
				}
			}
			animationCount = dataStream.readInt();
			animations = new int[animationCount][];
			for (int anim = 0; anim < animationCount; anim++) {
				int animFrameCount = dataStream.readInt();
				int temp = dataStream.readByte();
				// Type 1 rows store pairs of frame id and duration; other types store bare frame
				// ids. Index 0 is row length, 1 frame count, 2 type, and 3 the value
				// getAnimationTransform returns.
				if (temp == 1) {
					int rowLength = 4 + (animFrameCount * 2);
					animations[anim] = new int[rowLength];
					animations[anim][0] = rowLength;
					animations[anim][1] = animFrameCount;
					animations[anim][2] = temp;
					animations[anim][3] = dataStream.readInt();
					// temp switches from the type byte to the write index once the type is stored.
					temp = 4;
					for (int i3 = 0; i3 < animFrameCount; i3++) {
						animations[anim][temp] = dataStream.readInt();
						animations[anim][temp + 1] = dataStream.readInt();
						temp += 2;
					}
				} else {
					int rowLength = 4 + animFrameCount;
					animations[anim] = new int[rowLength];
					animations[anim][0] = rowLength;
					animations[anim][1] = animFrameCount;
					animations[anim][2] = temp;
					animations[anim][3] = dataStream.readInt();
					temp = 4;
					for (int j3 = 0; j3 < animFrameCount; j3++) {
						animations[anim][temp] = dataStream.readInt();
						temp++;
					}
				}
			}
			// setSheet throws on a null image, so loaded is set only when a sheet exists.
			setSheet(image);
			loaded = true;
			stream.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Copies each frame and animation row by the length in its slot 0; the sheet image is shared.
	 * atEnd and advanceCount are not copied and start at their defaults.
	 */
	public Loadout(Loadout source) {
		animationCount = source.animationCount;
		frameCount = source.frameCount;
		regionCount = source.regionCount;
		animations = new int[animationCount][];
		frames = new int[frameCount][];
		regions = new int[regionCount][];
		for (int i = 0; i < animationCount; i++) {
			int j = source.animations[i][0];
			animations[i] = new int[j];
			System.arraycopy(source.animations[i], 0, animations[i], 0, j);
		}

		for (int k = 0; k < frameCount; k++) {
			int l = source.frames[k][0];
			frames[k] = new int[l];
			System.arraycopy(source.frames[k], 0, frames[k], 0, l);
		}

		for (int i1 = 0; i1 < regionCount; i1++) {
			// Region rows are always four ints and keep no length slot, unlike frame and animation
			// rows.
			int j1 = 4;
			regions[i1] = new int[j1];
			System.arraycopy(source.regions[i1], 0, regions[i1], 0, j1);
		}

		animIndex = source.animIndex;
		frameIndex = source.frameIndex;
		sheet = source.sheet;
		anchorX = source.anchorX;
		anchorY = source.anchorY;
		loaded = source.loaded;
		lastUpdate = source.lastUpdate;
		timingStarted = source.timingStarted;
		stopped = source.stopped;
	}

	public boolean isActive() {
		return !stopped;
	}

	public void setSheet(Image image) {
		if (image == null)
			throw new NullPointerException();
		sheet = image;
	}

	/**
	 * Restarts at frame 0 with fresh timing and advance count; an index out of range throws and
	 * leaves the state as it was.
	 */
	public void setAnimation(int i) {
		if (i < 0 || i >= animationCount) {
			throw new IndexOutOfBoundsException();
		} else {
			animIndex = i;
			frameIndex = 0;
			timingStarted = false;
			advanceCount = 0;
			return;
		}
	}

	/**
	 * The range check uses the current animation's frame count. advanceCount is kept, so a jump
	 * does not reset when atEnd is next reported.
	 */
	public void setFrame(int i) {
		if (i < 0 || i >= getFrameCount()) {
			throw new IndexOutOfBoundsException();
		} else {
			frameIndex = i;
			timingStarted = false;
			return;
		}
	}

	/**
	 * 0 makes paint draw parts as stored; any other value repositions and retransforms every part.
	 */
	public int getAnimationTransform() {
		return animations[animIndex][3];
	}

	public void nextFrame() {
		// advanceCount wraps after 50. checkAtEnd sets atEnd only when it equals the frame count,
		// e.g. right after the sixth advance of a 6-frame animation.
		advanceCount++;
		if(advanceCount > 50)
			advanceCount = 0;
		// The modulo wraps the last frame back to 0; a zero frame count would throw
		// ArithmeticException here.
		frameIndex = (frameIndex + 1) % getFrameCount();
		timingStarted = false;
	}

	/**
	 * atEnd holds only while advanceCount equals the frame count, so the next advance clears it
	 * again.
	 */
	public void checkAtEnd(){
		if(advanceCount == getFrameCount())
			atEnd = true;
		else
			atEnd = false;
			
	}
	
	/**
	 * Only wide animations advance here, at most one frame per call. The first call just records
	 * the time, and later calls advance once time - lastUpdate reaches the current frame's
	 * duration. For example, with duration 100 from time 1000, a call at 1099 does nothing and one
	 * at 1100 advances.
	 */
	public void updateTimed(long time) {
		if (isActive()) {
			if (isWide()) {
				if (!timingStarted) {
					timingStarted = true;
					lastUpdate = time;
				}
				int interval = getFrameTime();
				if (time - lastUpdate < interval)
					return;
				nextFrame();
				lastUpdate = time;
				// nextFrame cleared the flag; the new frame's time already starts here.
				timingStarted = true;
			}
		}
	}

	/**
	 * Reads the clock, advances if a frame is due, then refreshes atEnd.
	 */
	public void tick() {
		if(!isActive()) 
			return;		
		long time = GameContext.timeMillis();
		updateTimed(time);
		checkAtEnd();		
	}

	public int getFrameId() {
		// Type 1 rows hold pairs, so frame id is at 4 + 2*frameIndex and its duration in the next
		// slot. For example, frameIndex 2 has its id at 8 and its time at 9. The row's own type
		// decides this, also while timing is disabled.
		if (animations[animIndex][2] != 1)
			return animations[animIndex][ANIM_FRAME_DATA + frameIndex];
		else
			return animations[animIndex][ANIM_FRAME_DATA + (frameIndex * 2)];
	}	
	
	public int getFrameCount() {
		return animations[animIndex][1];
	}

	/**
	 * True for type 1 rows unless GameContext.isCode1Invalid() returns true; only then does
	 * updateTimed advance frames.
	 */
	public boolean isWide() {
		if (GameContext.isCode1Invalid())
			return false;
		if (animations[animIndex][2] == 1)
			return true;
		return false;
	}

	/**
	 * Reads the slot after the frame id in a pair, so only type 1 rows hold a duration there;
	 * updateTimed calls it only after isWide is true.
	 */
	public int getFrameTime() {
		return animations[animIndex][ANIM_FRAME_DATA + (frameIndex * 2) + 1];
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as overlapping: x1=0, w1=10 and
	 * x2=10 collide because 10 <= 0+10.
	 */
	public static boolean collides(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		return (x2 + w2 >= x1) && (x2 <= x1 + w1) && (y2 + h2 >= y1)
				&& (y2 <= y1 + h1);
	}

	public void setAnchor(int x, int y) {
		anchorX = x;
		anchorY = y;
	}

	/**
	 * x and y are the draw point, and each part is placed at its stored offset from it. A null
	 * Graphics throws, and an unloaded sprite draws nothing.
	 */
	public void paint(Graphics g, int x, int y) {
		if (g == null)
			throw new NullPointerException();
		if (!loaded)
			return;
		// The clip is read once and used to skip parts whose drawn box lies outside it.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int animTransform = getAnimationTransform();
		if (animTransform == 0) {
			int frameId = getFrameId();
			int partCount = frames[frameId][1];
			int frameData = 8;
			for (int i = 0; i < partCount; i++) {
				int regionId = frames[frameId][0 + frameData];
				int partX = frames[frameId][1 + frameData] + x;
				int partY = frames[frameId][2 + frameData] + y;
				int transform = frames[frameId][3 + frameData];			
				int regX = regions[regionId][REGION_X_POS];
				int regY = regions[regionId][REGION_Y_POS];
				int regW = regions[regionId][REGION_WIDTH];
				int regH = regions[regionId][REGION_HEIGHT];
				// Transforms 4 to 7 turn the part a quarter, so it is drawn regH wide and regW high.
				if (collides(partX, partY, transform < 4 ? regW : regH, transform < 4 ? regH : regW, cx, cy, cw, ch))
					drawRegion(g, sheet, regX, regY, regW, regH, transform, partX, partY, Graphics.LEFT | Graphics.TOP);
				frameData += 4;
			}
		} else {
			int frameId = getFrameId();
			int partCount = frames[frameId][1];
			int frameData = 8;
			for (int i = 0; i < partCount; i++) {
				int regionId = frames[frameId][0 + frameData];
				int partX = frames[frameId][1 + frameData] + x;
				int partY = frames[frameId][2 + frameData] + y;
				int transform = frames[frameId][3 + frameData];			
				int regX = regions[regionId][REGION_X_POS];
				int regY = regions[regionId][REGION_Y_POS];
				int regW = regions[regionId][REGION_WIDTH];
				int regH = regions[regionId][REGION_HEIGHT];
				// a and b are the negated part offsets, used to mirror or rotate the part about
				// the draw point. For example, with animTransform 2, a part at offset 5 and width 10 moves
				// to x-15, spanning x-15..x-5.
				int a = x - partX;
				int b = y - partY;
				// Combined transform for this part, looked up by its own transform and the
				// animation transform.
				int partTransform = flipTable[transform][animTransform];
	
				// reposition the part for the animation-wide transform
				switch (animTransform) {
				// Cases 1 to 3 mirror the offset in y, x or both. Cases 4 to 7 swap the x and y
				// offsets and use regH as the width and regW as the height, as a quarter turn
				// needs.
				case 1:
					partY = y - (regH - b);
					break;
				case 2:
					partX = x - (regW - a);
					break;

				case 3:
					partX = x - (regW - a);
					partY = y - (regH - b);
					break;

				// For example, a part offset (3, 7) from the draw point ends up at offset (7, 3).
				case 4:
					partX = x - b;
					partY = y - a;
					break;

				case 5:
					partX = x - (regH - b);
					partY = y - a;
					break;

				case 6:
					partX = x - b;
					partY = y - (regW - a);
					break;

				case 7:
					partX = x - (regH - b);
					partY = y - (regW - a);
					break;
				}
				// Width and height swap for transforms 4 to 7, as in the branch above.
				if (collides(partX, partY, partTransform < 4 ? regW : regH, partTransform < 4 ? regH : regW, cx, cy, cw, ch))
					drawRegion(g, sheet, regX, regY, regW, regH, partTransform, partX, partY, Graphics.LEFT | Graphics.TOP);
				frameData += 4;
			}
		}
	}

	/**
	 * The transform goes straight to Graphics.drawRegion, so values 0 to 7 are read as the MIDP
	 * Sprite transform constants.
	 */
	public static void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}
}
