/*
 * Builds a full-screen MIDP canvas that, on construction, decrypts a static payload, checks it
 * against an embedded SHA-1 digest, and splits it into a table of numeric strings and an image
 * before making itself current. Decryption keys RC4 with a SHA-1 digest of the payload header plus
 * a 16-byte key. It then re-hashes the header and plaintext and compares the result with the
 * trailing 20 bytes; any mismatch throws, and the midlet is destroyed. Hash and cipher state live
 * in instance fields, so resetHash must precede each updateHash/computeDigest run, and setupRc4Key
 * must precede rc4Crypt. Static checks compare hashes of table entries with stored constants, and
 * a static counter gates time, display and resource access.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameContext extends Canvas implements Runnable
{
    private Image mainImage;
    private Image extraImage;
	public int[] choiceCounts;
    public int bufferSize;
    
    /**
     * Filled by loadResources: entry n is the decimal text of the big-endian int in payload bytes
     * 4n to 4n+3, and the code checks read it.
     */
    private static String[] decodedStrings;
    private int frameInterval;
    private long endTime;
    /**
     * Subtracted from each string hash before comparison with a stored constant; the constructor
     * resets it to 0.
     */
    private static long checkOffset;
    private static MIDlet midlet;
    private Image loadedImage;
    private static byte[] data;
    // Format version byte expected at the start of the encrypted payload
    private byte frameState = 2;
	
    /**
     * RC4 permutation; rc4I and finishFlag keep the two stream indices between rc4Crypt calls so
     * that successive calls continue one keystream.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int finishFlag;
    
    /**
     * SHA-1 chaining words; byteCount counts processed bits, and bufferLen counts bytes waiting in
     * blockBuffer.
     */
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long byteCount;
    private int bufferLen;
    private byte[] blockBuffer;
    private int[] words;
    
    /**
     * While this is below 1, timeMillis returns 0 and getCurrentDisplayable and openResource
     * return null; only incrementInitLevel raises it.
     */
    private static int hideCount;
    private static long expectedCode1 = 456141970L;
    private static int expectedCode6 = 162494330;
    
	/**
	 * Walks the bytes from last to first, multiplying by 147 and XORing each byte, starting from
	 * 147. For "A" (65): 147*147 = 21609, and 21609 ^ 65 = 21544. An empty string returns 147.
	 */
	private static final int hashString(String s)
    {
        byte bytes[] = s.getBytes();
        int i = 147;
        try
        {
            for(int j = bytes.length; j > 0; i = (i * 147) ^ bytes[j])
                j--;
        }
        catch(Exception ex) { }
        return i;
    }
	
	public static long timeMillis()
    {
        return hideCount < 1 ? 0L : System.currentTimeMillis();
    }
	
	private void incrementInitLevel()
    {
        hideCount++;
    }
	
    public static Displayable getCurrentDisplayable() {
        if(Display.getDisplay(midlet).getCurrent() == null)
            return null;

        if(hideCount < 1)
            return null;
        else
            return Display.getDisplay(midlet).getCurrent();
    }
    
    public static InputStream openResource(Class clazz, String s) {
        if(hideCount < 1)
            return null;
        if(clazz != null)
            return clazz.getResourceAsStream(s);
        if(!s.startsWith("/"))
            s = "/" + s;
        return "".getClass().getResourceAsStream(s);
    }
    
    /**
     * Character i becomes (c - 1) XOR i, because subtraction binds tighter than XOR. For "ab":
     * (97-1)^0 = 96 and (98-1)^1 = 96.
     */
    private String decodeString(String s) {
        char chars[] = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        char c = '\0';
        for(int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] - 1 ^ c++);
        }

        return new String(chars);
    }
    
    // RC4 keystream XOR
    private void rc4Crypt(byte[] src, int srcOff, byte[] dest, int destOff, int len)
    {
        // Indices are read from fields and written back afterwards, so split calls produce the
        // same stream as one call. Each source byte is read before its destination is written, so
        // src and dest may overlap at the same offset.
        int j = rc4I;
        int k = finishFlag;
        for(int i = 0; i < len; i++)
        {
            j = j + 1 & 0xff;
            k = k + rc4State[j] & 0xff;
            byte b = rc4State[j];
            rc4State[j] = rc4State[k];
            rc4State[k] = b;
            dest[destOff + i] = (byte) (src[srcOff + i] ^ rc4State[rc4State[j] + rc4State[k] & 0xff]);
        }

        rc4I = j;
        finishFlag = k;
    }
    
    private static void writeIntBe(byte buf[], int i, int j)
    {
        buf[i] = (byte)(j >>> 24);
        buf[i + 1] = (byte)(j >>> 16);
        buf[i + 2] = (byte)(j >>> 8);
        buf[i + 3] = (byte)j;
    }
    
    private static int readIntBe(byte buf[], int i)
    {
        // Masking each byte with 0xff stops sign extension from filling the upper bits.
        return (buf[i] & 0xff) << 24 | (buf[i + 1] & 0xff) << 16 | (buf[i + 2] & 0xff) << 8 | buf[i + 3] & 0xff;
    }
    
    // SHA-1 compression of one 64-byte block
    private void processBlock(byte block[], int i)
    {
        int w[];
        w = words;
        for(int j = 0; j < 16; j++)
        {
            // The top byte needs no mask because the 24-bit shift discards its sign-extended bits.
            w[j] = block[i++] << 24 | (block[i++] & 0xff) << 16 | (block[i++] & 0xff) << 8 | block[i++] & 0xff;
        }

        for(int k = 16; k < 80; k++)
        {
            int l = w[k - 3] ^ w[k - 8] ^ w[k - 14] ^ w[k - 16];
            // Message schedule expansion: XOR of four earlier words, rotated left by one bit.
            w[k] = l << 1 | l >>> 31;
        }

        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;
        int t;
        for(t = 0; t < 20; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; t < 40; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; t < 60; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 0x70e44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; t < 80; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        // Counts bits, 512 per 64-byte block, for the length field written during padding.
        byteCount += 512L;
    }

    /**
     * finalizeDigest nulls blockBuffer and words, so this must run again before any update that
     * follows a digest.
     */
    private final void resetHash()
    {
        hashA = 0x67452301;
        hashB = 0xefcdab89;
        hashC = 0x98badcfe;
        hashD = 0x10325476;
        hashE = 0;
        byteCount = 0L;
        bufferLen = 0;
        hashE = -1009589776;
        blockBuffer = new byte[64];
        words = new int[80];
    }
    
    /**
     * Appends the 0x80 marker, then zero-pads so that the 64-bit bit count fills the last 8 bytes.
     * With bufferLen 60, the marker makes j 61 > 56, so the block is zero-filled, compressed, and
     * a second block carries the length. With bufferLen 55, j becomes 56 and one block suffices. A
     * later call skips padding because blockBuffer is null.
     */
    private final void finalizeDigest(byte out[], int i)
    {
        byte ab[] = blockBuffer;
        if(ab != null)
        {
            int j = bufferLen;
            long l = byteCount + (j << 3);
            ab[j++] = Byte.MIN_VALUE;
            if(j > 56)
            {
                while(j < 64) 
                    ab[j++] = 0;
                processBlock(ab, 0);
                j = 0;
            }
            for(; j < 56; j++)
                ab[j] = 0;
            writeIntBe(ab, 56, (int)(l >> 32));
            writeIntBe(ab, 60, (int)l);
            processBlock(ab, 0);
            blockBuffer = null;
            words = null;
        }
        writeIntBe(out, i, hashA);
        writeIntBe(out, i + 4, hashB);
        writeIntBe(out, i + 8, hashC);
        writeIntBe(out, i + 12, hashD);
        writeIntBe(out, i + 16, hashE);
    }
    
    private final byte[] computeDigest()
    {
        byte digest[] = new byte[20];
        finalizeDigest(digest, 0);
        return digest;
    }
    
    /**
     * First tops up a partly filled buffer; if j is smaller than the gap, that step is skipped and
     * all j bytes are appended. Full 64-byte chunks are compressed directly from input. Example:
     * bufferLen 10, j 100: 54 bytes complete the buffer, and the remaining 46 are buffered.
     */
    private final void updateHash(byte input[], int i, int j)
    {
        int l;
        if(bufferLen > 0)
        {
            l = 64 - bufferLen;
            if(j >= l)
            {
                System.arraycopy(input, i, blockBuffer, bufferLen, l);
                processBlock(blockBuffer, 0);
                bufferLen = 0;
                i += l;
                j -= l;
            }
        }
        for(; j >= 64; j -= 64)
        {
            processBlock(input, i);
            i += 64;
        }

        System.arraycopy(input, i, blockBuffer, bufferLen, j);
        bufferLen += j;
    }
	
	/**
	 * RC4 key scheduling; the key must be non-empty because of the modulo. Here it always receives
	 * a 20-byte digest.
	 */
	private void setupRc4Key(byte[] key)
    {
        for(int i = 0; i < 256; i++)
            rc4State[i] = (byte)i;

        int x = 0;
        for(int i = 0; i < 256; i++)
        {
            x = x + rc4State[i] + key[i % key.length] & 0xff;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[x];
            rc4State[x] = tmp;
        }

        rc4I = 0;
        finishFlag = 0;
    }
	
    // Decrypts the payload and verifies its trailing digest
    private byte[] decryptPayload(byte key[], byte payload[])
    {
        // Layout: byte 0 must equal frameState, bytes 1 to 7 help form the key, and the rest is
        // ciphertext. The plaintext holds a 4-byte length, a 4-byte marker that must be -1, the
        // body, and a 20-byte digest. For length 100: the plaintext is 92 bytes, the digest is at
        // plain[72..92), and the body is 64 bytes.
        int i = payload.length;
        if(i < 36 || payload[0] != frameState)
        {
            throw new IllegalArgumentException();
        } else
        {
            resetHash();
            // The RC4 key is SHA-1 of header bytes 1 to 7 followed by the key, so changing those
            // header bytes changes the whole keystream.
            updateHash(payload, 1, 7);
            updateHash(key, 0, key.length);
            setupRc4Key(computeDigest());
            byte plain[] = new byte[i - 8];
            rc4Crypt(payload, 8, plain, 0, i - 8);
            resetHash();
            updateHash(payload, 0, 8);
            // The verified digest covers the 8 header bytes plus all plaintext before the trailer.
            updateHash(plain, 0, i - 28);
            byte digest[] = computeDigest();
            for(int j = 0; j < 20; j++)
                if(digest[j] != plain[i - 28 + j])
                    throw new IllegalArgumentException();

            int k = readIntBe(plain, 0);
            int l = readIntBe(plain, 4);
            // The result size comes from the stored length, while i - 36 body bytes are copied
            // into it.
            byte result[] = new byte[k];
            if(l != -1)
            {
                throw new IllegalArgumentException();
            } else
            {
                System.arraycopy(plain, 8, result, 0, i - 36);
                return result;
            }
        }
    }
    
    /**
     * Any exception, such as a short payload, wrong version or digest mismatch, yields null.
     */
    private byte[] loadPayload()
    {
        try
        {
            byte key[] = new byte[16];
            System.arraycopy(decodeString("4c658ed8").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("bed4c1ac").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        }
        catch(Exception exception)
        {
            return null;
        }
    }
    
    private void loadResources()
    {
        try
        {
            data = loadPayload();
            int x = 0;
            for(int i = 0; i < decodedStrings.length; i++)
            {
                // Each entry is the decimal text of four payload bytes, and x advances by 4 per
                // entry.
                decodedStrings[i] = "" + ((data[x] & 255) << 24 | (data[x + 1] & 255) << 16 | (data[x + 2] & 255) << 8 | data[x + 3] & 255);
                x += 4;
            }
            // The image is built from offset 80 to the end, so the table entries must fit in the
            // first 80 bytes.
            loadedImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            
            if (loadedImage == null)
            {
            	midlet.notifyDestroyed();
            }
        } catch(Exception exception) {
            // A null payload makes the table loop throw, which lands here and destroys the midlet.
            data = null;
            midlet.notifyDestroyed();
        }
    }
    
    /**
     * Outlines text by drawing it in black at four one-pixel offsets, then in white on top.
     */
    private static final void DrawEffect(Graphics g, String str, int x, int y)
    {
        g.setColor(0);
        g.drawString(str, x, y - 1, g.LEFT | g.TOP);
        g.drawString(str, x - 1, y, g.LEFT | g.TOP);
        g.drawString(str, x + 1, y, g.LEFT | g.TOP);
        g.drawString(str, x, y + 1, g.LEFT | g.TOP);
        g.setColor(0xffffff);
        g.drawString(str, x, y, g.LEFT | g.TOP);
    }
   
    /**
     * checkOffset is zeroed before loadResources. Even if loading calls notifyDestroyed,
     * construction continues and the canvas is still made current.
     */
    public GameContext(MIDlet m, int sid)
    {
    	frameInterval = 64;
        endTime = 2048L;
        checkOffset = 0L;
    	midlet = m;
    	loadResources();
    	setFullScreenMode(true);
    	Display.getDisplay(midlet).setCurrent(this);
    }
    
    /**
     * Casts the midlet to iApp, which throws ClassCastException otherwise, and calls initialize
     * before returnToGame.
     */
    public void startGame() throws Exception
    {
    	((iApp) midlet).initialize();
        ((iApp) midlet).returnToGame();
    }
  

    /**
     * Runs this canvas's run method on a new thread.
     */
    public void startThread()
    {
    	new Thread(this).start();
    }
    
    private void onIdle()
    {
    }
    
    /**
     * True when the hash of entry 6 minus checkOffset differs from the stored constant; the int
     * hash widens to long for the comparison. isCode6Mismatch computes the same result.
     */
    public static boolean isCode6Invalid()
    {
        return expectedCode6 != hashString(decodedStrings[6]) - checkOffset;
    }
    
    public static boolean isCode6Mismatch()
    {
    	return expectedCode6 != hashString(decodedStrings[6]) - checkOffset;
    }
    
    /**
     * Same comparison for entry 1 against the long constant.
     */
    public static boolean isCode1Invalid()
    {
        return expectedCode1 != hashString(decodedStrings[1]) - checkOffset;
    }
    
}
