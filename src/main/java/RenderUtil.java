import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RenderUtil {

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static java.util.Random random = new java.util.Random();

	public RenderUtil() {
	}

	public static int randomInt(int min, int max) {
		// The unsigned shift clears the sign bit, so the remainder is non-negative and the result
		// lies in [min, max]. For example, min 2 and max 5 gives 0..3 plus 2.
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}

	public static void drawDigits(Graphics g, String text, Image digitStrip, int x, int y) {
		int cellHeight = digitStrip.getHeight();
		// The strip holds 12 cells, so cell width is its width divided by 12. '/', '+' and '*' map
		// to cell 10, '%', '-' and '#' to cell 11, and other characters to their offset from '0'.
		int cellWidth = digitStrip.getWidth() / 12;
		int cell = 0;
		for (int i = 0; i < text.length(); i++) {

			if (text.charAt(i) == '/' || text.charAt(i) == '+' || text.charAt(i) == '*')
				cell = 10;
			else if (text.charAt(i) == '%' || text.charAt(i) == '-' || text.charAt(i) == '#')
				cell = 11;
			else
				cell = text.charAt(i) - '0';
			g.setClip(x + i * cellWidth, y, cellWidth, cellHeight);
			// Clip to character slot i, then draw the strip shifted left by cell widths so that
			// cell lands in the slot.
			g.drawImage(digitStrip, x + (i - cell) * cellWidth, y, 0);
			resetClip(g);
		}
	}

	public static void resetClip(Graphics g) {
		// The full clip assumes a 240x320 screen.
		g.setClip(0, 0, 240, 320);
	}

	public static String[] wrapText(String pTexts, int pWidth) {
		int pStartIndex = 0, nSize = 0, i = 0, c = 0;
		Vector temp = new Vector();
		// The appended newline makes the last line get emitted. A line closes when the summed
		// width reaches pWidth or at a newline; the newline itself is skipped, and an overflowing
		// character starts the next line and counts towards its width.
		String text = pTexts + '\n';
		for (int j = 0; j < text.length(); j++) {
			nSize += GameContext.font.charWidth(text.charAt(j));
			if (nSize >= pWidth || text.charAt(j) == 0x0A) {
				temp.addElement(new String(text.substring(pStartIndex, j)));
				pStartIndex = j;
				if (text.charAt(j) == 0x0A)
					pStartIndex++;
				i++;
				nSize = text.charAt(j) == 0x0A ? 0 : GameContext.font.charWidth(text.charAt(j));
			}
		}
		String wrapper[] = new String[temp.size()];
		for (c = 0; c < temp.size(); c++)
			wrapper[c] = (String) temp.elementAt(c);
		return wrapper;
	}

	public static Image loadImage(String url) {
		Image image = null;
		try {
			image = Image.createImage(url);
		} catch (IOException e) {
		}
		return image;
	}

	public static void drawTransformed(Graphics g, Image img, byte transform, int mx, int my) {
		drawTransformedRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, mx, my, 0);
	}

	public static void drawTransformedRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, byte transform, int x_dest, int y_dest, int anchor) {
		int spriteTransform = 0;
		switch (transform) {
		case 0:
			spriteTransform = Sprite.TRANS_NONE;
			break;
		case 1:
			spriteTransform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 2:
			spriteTransform = Sprite.TRANS_MIRROR;
			break;
		case 3:
			spriteTransform = Sprite.TRANS_ROT180;
			break;
		case 4:
			spriteTransform = Sprite.TRANS_MIRROR_ROT270;
			break;
		case 5:
			spriteTransform = Sprite.TRANS_ROT90;
			break;
		case 6:
			spriteTransform = Sprite.TRANS_ROT270;
			break;
		case 7:
			spriteTransform = Sprite.TRANS_MIRROR_ROT90;
			break;
		default:
			spriteTransform = Sprite.TRANS_NONE;
		}
		g.drawRegion(img, x_src, y_src, width, height, spriteTransform, x_dest, y_dest, anchor);
	}

	public static byte[] decompress(byte input[]) {
		boolean errorOccured = false;
		ByteArrayInputStream in = new ByteArrayInputStream(input);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Skips a 4-byte header before the LZ data. On any exception the input array is
			// returned unchanged.
			in.read(new byte[4]);

			if (!errorOccured)
				lzDecode(in, out, 0, 1);
			return out.toByteArray();
		} catch (Exception e) {
			return input;
		}
	}

	// LZSS decoder: 4096-byte ring buffer, one flag byte per eight literal/reference tokens
	public static final int lzDecode(ByteArrayInputStream in, ByteArrayOutputStream out, int pos, int _ver) {
		int N = 4096;
		int F = 18;
		int THRESHOLD = 2;
		int n = 0;
		int matchOffset = 0;
		int matchLast = 0, copied = 0, flags = 0;
		int read = 0, write = 0;
		int written = 0, secondByte = written;
		byte buff[] = new byte[(N + F) - 1];

		if (n == 0) {
			// Writing starts at N - F = 4078 in the ring; slots not yet written read as zero.
			write = N - F;
			flags = 0;
		}
		for (;;) {
			if (n != 2 || copied > matchLast) {
				flags >>>= 1;
				if ((flags & 0x100) == 0) {
					if ((read = in.read()) == -1)
						break;
					// ORing with 0xff00 keeps bit 8 set through the shifts until all eight flag
					// bits are used, which then triggers reading a new flag byte.
					flags = read | 0xff00;
				}
				if ((flags & 1) == 1) {
					if ((read = in.read()) == -1)
						break;
					buff[write++] = (byte) read;
					write = write & (N - 1);
					out.write(read);
					pos++;
					written++;
					n = 1;
				} else {
					if ((read = in.read()) == -1 || (secondByte = in.read()) == -1)
						break;
					// The ring offset takes 12 bits: the first byte plus the high nibble of the
					// second. The low nibble plus THRESHOLD gives matchLast, and copying runs while
					// copied <= matchLast. For example, 0x34, 0x25 gives offset 0x234, matchLast 7, and 8
					// bytes copied.
					matchOffset = read | (secondByte & 0xf0) << 4;
					matchLast = (secondByte & 0xf) + THRESHOLD;
					copied = 0;
					n = 2;
				}
			} else {
				int j = 255 & buff[(matchOffset + copied) & (N - 1)];
				buff[write++] = (byte) j;
				out.write(j);
				pos++;
				write = write & (N - 1);
				copied++;
				written++;
			}
		}
		// Returns the number of bytes written, or -1 when none were.
		return written != 0 ? written : -1;
	}
}
