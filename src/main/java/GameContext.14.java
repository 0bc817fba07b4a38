/*
 * Holds the game's shared runtime state on one Canvas: key flags, the scrolling tile map,
 * background music, the save record and the player's stat block. Tile indices in tileGrid and
 * overlayGrid are drawn from cachedImage into mapBuffer through mapGraphics, either all at once by
 * redrawMap or one new row or column at a time by drawScrolling. drawMap then blits that buffer
 * with the sub-tile camera offset. packState flattens the player plus equipment bonuses into
 * baseStats, saveGame and loadGame move that array and the static PlayerCharacter tables through
 * one record store record, and unpackState turns baseStats back into player fields. loadTileset
 * and redrawMap must run before drawScrolling, which relies on the lastTileX and lastTileY values
 * that redrawMap records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameContext extends Canvas implements Runnable {

    /**
     * Static key flags shared by every instance; keyPressed sets them by key code, keyReleased
     * clears them, and clearKeys resets them all together.
     */
    private static boolean actionPressed;
    public boolean confirmOpen;
    private static boolean downKeyDown;
    private static boolean keyBack;
    private static boolean keyOk;
    /**
     * While true, keyPressed ignores presses, but keyReleased still clears flags, so a key held
     * when pausing does not stay set.
     */
    public boolean paused;
    private static boolean isPausedState;
    private static boolean isWon;
    private static boolean isDirty;
    private static boolean anyKeyHeld;
    private static boolean initialized;
    private static boolean dirty;
    private static boolean isMoving;
    private static boolean isDead;

    public int menuCursor2;

    /**
     * drawScrolling copies mapBuffer through bufGraphics and draws effectImage back through
     * mapGraphics, so scrolling only works when bufGraphics draws into effectImage and mapGraphics
     * draws into mapBuffer.
     */
    public Graphics mapGraphics;
    public Graphics bufGraphics;
    /**
     * Map tile coordinates of the top-left cell the buffer currently holds; drawScrolling compares
     * them with the camera's tile to choose which way to shift.
     */
    public int lastTileX;
    public int lastTileY;
    public int exitCode;
    /**
     * When set, the next drawScrolling call rebuilds the whole buffer instead of shifting it, then
     * clears the flag.
     */
    public boolean hasPet;
    public static int roleIndex;

    /**
     * Sixteen packed stats, filled by packState at indices 0 to 15 and saved and loaded by their
     * full length.
     */
    public static int[] baseStats;
    public byte[] flags2;
    public int currentArea;

    public int[] choiceCounts;
    /**
     * Only column 4 of each row is written to and read from the save record.
     */
    private int[][] cellLayout;
    private int[] cellTypes;
    /**
     * Indexed [x][y]; the absolute value picks a tile, 0 leaves the cell empty and n draws tileset
     * tile n-1 counted row by row.
     */
    public byte[][] tileGrid;
    public byte[][] overlayGrid;
    private boolean hasSave2;

    private Image buttonImage;
    public Image effectImage;
    public Image cachedImage;
    public Image mapBuffer;  // map
    private Image fingerImage;
    /**
     * Camera pixel offsets, negated to find the top-left tile, so they grow negative as the view
     * moves right or down.
     */
    public int cameraX2;
    public int cameraY;
    /**
     * Positions in the buffer step by tileSize, while clip rectangles and some strip shifts use
     * tileWidth and tileHeight.
     */
    public int tileSize;
    public int tileHeight;
    public int tileWidth;
    public int mapWidth;
    public int mapHeight2;
    /**
     * Visible tile counts; the buffer holds one extra column and row so a partly scrolled tile
     * still has content.
     */
    public int viewTilesX;
    public int viewTilesY;
    public int bufferSize;
    private Image[] effectImages;
    private Player mediaPlayer;
    public boolean hasSaveRecord;
    public PlayerCharacter player;
    private InputStream dataStream;
    private Image[] hudImages;
    private Image cloudImage;
    private Image backImage;
    private Image background;
    private Image[] frameImages;
    private Image bgImage2;
    private int hashD;

    /**
     * Drops the previous tileset and collects garbage before loading the new one, so both images
     * are never referenced together.
     */
    public void loadTileset(String s) {
        unloadTileset();
        cachedImage = RenderUtil.loadImage(s);
        System.gc();
    }

    public void unloadTileset() {
        cachedImage = null;
        System.gc();
    }

    // Shifts the map buffer by one tile and draws only the newly exposed row or column.
    public void drawScrolling() {
        // A pending full redraw takes priority, and lastTileX and lastTileY are then reset by
        // redrawMap, so no shift follows.
        if (hasPet) {
            redrawMap();
            hasPet = false;
            return;
        }
        // Integer division truncates toward zero: with tileSize 16 and cameraX2 -40, startX is 2.
        int startX = -cameraX2 / tileSize;
        int startY = -cameraY / tileSize;
        int totalX = viewTilesX + 1;
        int totalY = viewTilesY + 1;
        int endY = startY + totalY - 1;
        int endX = startX + totalX - 1;
        int tileIndex = 0;
        int col = 0;
        // Tiles per tileset row, used to turn a tile index into its tileset column and row.
        int cols = cachedImage.getWidth() / tileSize;
        // A previous call may leave the clip on a single cell, so it is widened to the whole
        // buffer before strips are copied.
        mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        int dx;
        int sx;
        int destY;
        // Only one axis is shifted per call and only by one tile, so the caller must invoke this
        // each time the camera crosses a single tile boundary; with both axes changed, Y is caught
        // up on a later call.
        if (lastTileX < startX) {
            // Copying an image onto itself is undefined in MIDP, so each row goes through
            // effectImage: clear it, copy the row shifted one tile left, and draw it back in
            // place.
            for (dx = viewTilesY; dx >= 0; dx--) {
                sx = dx * tileWidth;
                bufGraphics.fillRect(0, 0,
                        effectImage.getWidth(),
                        effectImage.getHeight());
                bufGraphics.drawImage(mapBuffer, -tileWidth, -sx, 0);
                mapGraphics.drawImage(effectImage, 0, sx, 0);
            }
            mapGraphics.setColor(0);
            // The exposed column sits at buffer column viewTilesX and is taken from map column
            // endX; off-map columns and rows are skipped.
            if (endX >= 0 && endX < mapWidth) {
                for (dx = startY; dx < startY + totalY; dx++) {
                    if (dx >= 0 && dx < mapHeight2) {
                        tileIndex = Math.abs(tileGrid[endX][dx]);
                        sx = (dx - startY) * tileSize;
                        mapGraphics.setClip((endX - startX) * tileSize, sx, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            // Clipped to one cell, the whole tileset is drawn offset so only the
                            // wanted tile lands inside the clip.
                            mapGraphics.drawImage(cachedImage, (endX - startX) * tileSize - ((tileIndex - 1) % cols) * tileSize, sx - ((tileIndex - 1) / cols) * tileSize, 0);
                        }
                        col = Math.abs(overlayGrid[endX][dx]);
                        if (col != 0) {
                            mapGraphics.drawImage(cachedImage, (endX - startX) * tileSize - ((col - 1) % cols) * tileSize, sx - ((col - 1) / cols) * tileSize, 0);
                        }
                    }
                }
            }
            // Recording the new origin makes the next call compare against the buffer's actual
            // contents.
            lastTileX = startX;
        } else if (lastTileX > startX) {
            for (dx = viewTilesY; dx >= 0; dx--) {
                bufGraphics.drawImage(mapBuffer, 0, -(dx * tileSize), 0);
                mapGraphics.drawImage(effectImage, tileWidth, dx * tileSize, 0);
            }
            if (startX >= 0 && startX < mapWidth) {
                for (dx = startY; dx < startY + totalY; dx++) {
                    if (dx >= 0 && dx < mapHeight2) {
                        tileIndex = Math.abs(tileGrid[startX][dx]);
                        sx = (dx - startY) * tileSize;
                        mapGraphics.setClip(0, sx, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            mapGraphics.drawImage(cachedImage, -(((tileIndex - 1) % cols) * tileSize), sx - ((tileIndex - 1) / cols) * tileSize, 0);
                        }
                        col = Math.abs(overlayGrid[startX][dx]);
                        if (col != 0) {
                            mapGraphics.drawImage(cachedImage, -(((col - 1) % cols) * tileSize), sx - ((col - 1) / cols) * tileSize, 0);
                        }
                    }
                }
            }
            lastTileX = startX;
        } else if (lastTileY < startY) {
            // Ascending order reads row dx before it is overwritten by row dx+1 on the next pass.
            for (dx = 1; dx <= viewTilesY; dx++) {
                bufGraphics.fillRect(0, 0,
                        effectImage.getWidth(),
                        effectImage.getHeight());
                bufGraphics.drawImage(mapBuffer, 0, -dx * tileHeight, 0);
                mapGraphics.drawImage(effectImage, 0, (dx - 1) * tileHeight, 0);
            }
            // The new bottom row lands at buffer row viewTilesY, taken from map row endY.
            if (endY >= 0 && endY < mapHeight2) {
                for (dx = startX; dx < startX + totalX; dx++) {
                    if (dx >= 0 && dx < mapWidth) {
                        tileIndex = Math.abs(tileGrid[dx][endY]);
                        sx = (endY - startY) * tileSize;
                        mapGraphics.setClip((dx - startX) * tileSize, sx, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            mapGraphics.drawImage(cachedImage, (dx - startX) * tileSize - ((tileIndex - 1) % cols) * tileSize, sx - ((tileIndex - 1) / cols) * tileSize, 0);
                        }
                        col = Math.abs(overlayGrid[dx][endY]);
                        if (col != 0) {
                            mapGraphics.drawImage(cachedImage, (dx - startX) * tileSize - ((col - 1) % cols) * tileSize, sx - ((col - 1) / cols) * tileSize, 0);
                        }
                    }
                }
            }
            lastTileY = startY;
        } else if (lastTileY > startY) {
            // Descending order moves each row before the row above overwrites it; the copy of row
            // viewTilesY falls below the buffer and is cut off by the clip.
            for (dx = viewTilesY; dx >= 0; dx--) {
                bufGraphics.fillRect(0, 0,
                        effectImage.getWidth(),
                        effectImage.getHeight());
                bufGraphics.drawImage(mapBuffer, 0, -(dx * tileSize), 0);
                mapGraphics.drawImage(effectImage, 0, (dx + 1) * tileSize, 0);
            }
            if (startY >= 0 && startY < mapHeight2) {
                for (dx = startX; dx < startX + totalX; dx++) {
                    if (dx >= 0 && dx < mapWidth) {
                        tileIndex = Math.abs(tileGrid[dx][startY]);
                        destY = 0;
                        mapGraphics.setClip((dx - startX) * tileSize, destY, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            mapGraphics.drawImage(cachedImage, (dx - startX) * tileSize - ((tileIndex - 1) % cols) * tileSize, -(((tileIndex - 1) / cols) * tileSize), 0);
                        }
                        col = Math.abs(overlayGrid[dx][startY]);
                        if (col != 0) {
                            mapGraphics.drawImage(cachedImage, (dx - startX) * tileSize - ((col - 1) % cols) * tileSize, -(((col - 1) / cols) * tileSize), 0);
                        }
                    }
                }
            }
            lastTileY = startY;
        }
    }

    /**
     * Rebuilds the whole buffer: clears it to black, then draws base and overlay tiles for every
     * visible cell, leaving off-map cells black.
     */
    public void redrawMap() {
        mapGraphics.setColor(0);
        mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        int startX = -cameraX2 / tileSize;
        int startY = -cameraY / tileSize;
        int endX = startX + viewTilesX + 1;
        int endY = startY + viewTilesY + 1;
        int tileType = 0;
        int currentTile = 0;
        int destY = 0;
        // Example: a 128-pixel-wide tileset with tileSize 16 gives 8 columns, so tile 11 uses (10
        // % 8) = 2 and 10 / 8 = 1, and the tileset is drawn at destX - 32, destY - 16.
        int columns = cachedImage.getWidth() / tileSize;
        int tileY = startY;
        while (true) {
            if (tileY >= endY) {
                break;
            }
            destY = (tileY - startY) * tileSize;
            if (tileY >= 0 && tileY < mapHeight2) {
                int tileX = startX;
                while (true) {
                    if (tileX >= endX) {
                        break;
                    }
                    if (tileX >= 0 && tileX < mapWidth) {
                        tileType = Math.abs(tileGrid[tileX][tileY]);
                        int destX = (tileX - startX) * tileSize;
                        mapGraphics.setClip(destX, destY, tileWidth, tileHeight);
                        if (tileType != 0) {
                            mapGraphics.drawImage(cachedImage, destX - ((tileType - 1) % columns) * tileSize, destY - ((tileType - 1) / columns) * tileSize, 0);
                        }
                        currentTile = Math.abs(overlayGrid[tileX][tileY]);
                        if (currentTile != 0) {
                            mapGraphics.drawImage(cachedImage, destX - ((currentTile - 1) % columns) * tileSize, destY - ((currentTile - 1) / columns) * tileSize, 0);
                        }
                    }
                    tileX++;
                }
            }
            tileY++;
        }
        // These origins are what drawScrolling later compares against.
        lastTileX = startX;
        lastTileY = startY;
        // The clip is restored to a fixed 240 by 320 area rather than the buffer size.
        mapGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Blits the buffer shifted by the camera's remainder within one tile, so movement below a
     * tile's size shows without redrawing tiles.
     */
    public void drawMap(Graphics canvas) {
        // Example: cameraX2 -40, tileSize 16 gives (-(-40) / 16) * 16 = 32 and offsetX -8, so the
        // buffer is drawn 8 pixels left.
        int offsetX = cameraX2 + (-cameraX2 / tileSize) * tileSize;
        int offsetY = cameraY + (-cameraY / tileSize) * tileSize;
        canvas.setClip(0, 0, 240, 320);
        canvas.drawImage(mapBuffer, offsetX, offsetY, 0);
    }

    /**
     * Sets flags only; the game reads them elsewhere. Codes 48 to 57 are the MIDP number-key codes
     * KEY_NUM0 to KEY_NUM9.
     */
    public void keyPressed(int code) {
        if (paused) {
            return;
        }
        // A single flag for all keys, so releasing any key clears it even while another key is
        // still held.
        anyKeyHeld = true;
        switch (code) {
            case -6 -> actionPressed = true;
            case 53, -5 -> keyOk = true;
            case -1 -> isPausedState = true;
            case -3, 52 -> isDirty = true;
            case -2, 56 -> isWon = true;
            // Key 50 sets two flags, and releasing either -1 or 50 clears both.
            case 50 -> {
                isPausedState = true;
                isMoving = true;
            }
            case 48 -> initialized = true;
            case 49 -> dirty = true;
            case 51 -> isDead = true;
            case -7, -11 -> keyBack = true;
            case 54, -4 -> downKeyDown = true;
        }
    }

    public void keyReleased(int code) {
        anyKeyHeld = false;
        switch (code) {
            case -6 -> actionPressed = false;
            case 53, -5 -> keyOk = false;
            case -1, 50 -> {
                isPausedState = false;
                isMoving = false;
            }
            case -3, 52 -> isDirty = false;
            case -2, 56 -> isWon = false;
            case 48 -> initialized = false;
            case 49 -> dirty = false;
            case 51 -> isDead = false;
            case -7, -11 -> keyBack = false;
            case 54, -4 -> downKeyDown = false;
        }
    }

    /**
     * After this, every flag reads false until the next keyPressed.
     */
    public void clearKeys() {
        actionPressed = false;
        keyBack = false;
        keyOk = false;
        isPausedState = false;
        isWon = false;
        isDirty = false;
        downKeyDown = false;
        anyKeyHeld = false;
        initialized = false;
        dirty = false;
        isMoving = false;
        isDead = false;
    }

    /**
     * Loop count -1 repeats the track indefinitely; any failure is swallowed, leaving mediaPlayer
     * unchanged or unstarted.
     */
    public void playBgMusic() {
        try {
            // A player already in mediaPlayer is replaced without being stopped here; stopMusic is
            // what ends playback.
            dataStream = openResource(getClass(), "/bg.mid");
            mediaPlayer = Manager.createPlayer(dataStream, "audio/midi");
            mediaPlayer.setLoopCount(-1);
            mediaPlayer.start();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same as playBgMusic with the other MIDI file.
     */
    public void playAltMusic() {
        try {
            dataStream = openResource(getClass(), "/bg1.mid");
            mediaPlayer = Manager.createPlayer(dataStream, "audio/midi");
            mediaPlayer.setLoopCount(-1);
            mediaPlayer.start();
        } catch (Exception ignored) {

        }
    }

    /**
     * Needs mediaPlayer set by a play or prepare call, since only MediaException is caught here.
     */
    public void stopMusic() {
        try {
            mediaPlayer.stop();
            mediaPlayer.close();
            mediaPlayer = null;
        } catch (MediaException ignored) {

        }
    }

    /**
     * Creates the player without starting it; failures are printed and mediaPlayer keeps its
     * previous value.
     */
    public void prepareMusic() {
        try {
            dataStream = openResource(getClass(), "/bg.mid");
            mediaPlayer = Manager.createPlayer(dataStream, "audio/midi");
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException ignored) {
            System.out.println("2");
        }
    }

    /**
     * Reads record 1 of the "ssz1" store in exactly the order saveGame writes it; the array
     * lengths in memory decide how many values are read, so different lengths misalign every later
     * field.
     */
    public void loadGame() {
        try {
            // The second argument creates an empty store if none exists, in which case nothing is
            // loaded.
            RecordStore saveRecord = RecordStore.openRecordStore("ssz1", true);
            if (saveRecord.getNumRecords() > 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(saveRecord.getRecord(1));
                DataInputStream dataStream = new DataInputStream(byteStream);
                hasSave2 = dataStream.readBoolean();
                currentArea = dataStream.readInt();
                for (int i = 0; i < baseStats.length; i++) {
                    baseStats[i] = dataStream.readInt();
                }
                // slotCounts is read here and again below; the second read overwrites the first,
                // matching saveGame's two writes.
                for (int i = 0; i < PlayerCharacter.slotCounts.length; i++) {
                    PlayerCharacter.slotCounts[i] = dataStream.readInt();
                }
                for (int i = 0; i < PlayerCharacter.statPairsA.length; i++) {
                    // The inner length comes from row 0, so every row must be that long.
                    for (int j = 0; j < PlayerCharacter.statPairsA[0].length; j++) {
                        PlayerCharacter.statPairsA[i][j] = dataStream.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.statPairsB.length; i++) {
                    for (int j = 0; j < PlayerCharacter.statPairsB[0].length; j++) {
                        PlayerCharacter.statPairsB[i][j] = dataStream.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.statPairsC.length; i++) {
                    for (int j = 0; j < PlayerCharacter.statPairsC[0].length; j++) {
                        PlayerCharacter.statPairsC[i][j] = dataStream.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.statPairsD.length; i++) {
                    for (int j = 0; j < PlayerCharacter.statPairsD[0].length; j++) {
                        PlayerCharacter.statPairsD[i][j] = dataStream.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.statPairsE.length; i++) {
                    for (int j = 0; j < PlayerCharacter.statPairsE[0].length; j++) {
                        PlayerCharacter.statPairsE[i][j] = dataStream.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.slotCounts.length; i++) {
                    PlayerCharacter.slotCounts[i] = dataStream.readInt();
                }
                for (int i = 0; i < cellLayout.length; i++) {
                    cellLayout[i][4] = dataStream.readInt();
                }
                for (int i = 0; i < flags2.length; i++) {
                    flags2[i] = dataStream.readByte();
                }
                // Any exception, including running out of data, is swallowed, leaving the fields
                // read so far changed and the rest untouched.
                for (int i = 0; i < cellTypes.length; i++) {
                    cellTypes[i] = dataStream.readInt();
                }
                dataStream.close();
                dataStream = null;
                byteStream.close();
                byteStream = null;

            }
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Serializes the same fields, in the same order, that loadGame reads.
     */
    public void saveGame() {
        try {
            RecordStore saveRecord = RecordStore.openRecordStore("ssz1", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeBoolean(hasSave2);
            dataStream.writeInt(currentArea);
            for (int i = 0; i < baseStats.length; i++) {
                dataStream.writeInt(baseStats[i]);
            }
            for (int i = 0; i < PlayerCharacter.slotCounts.length; i++) {
                dataStream.writeInt(PlayerCharacter.slotCounts[i]);
            }
            for (int i = 0; i < PlayerCharacter.statPairsA.length; i++) {
                for (int j = 0; j < PlayerCharacter.statPairsA[0].length; j++) {
                    dataStream.writeInt(PlayerCharacter.statPairsA[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.statPairsB.length; i++) {
                for (int j = 0; j < PlayerCharacter.statPairsB[0].length; j++) {
                    dataStream.writeInt(PlayerCharacter.statPairsB[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.statPairsC.length; i++) {
                for (int j = 0; j < PlayerCharacter.statPairsC[0].length; j++) {
                    dataStream.writeInt(PlayerCharacter.statPairsC[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.statPairsD.length; i++) {
                for (int j = 0; j < PlayerCharacter.statPairsD[0].length; j++) {
                    dataStream.writeInt(PlayerCharacter.statPairsD[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.statPairsE.length; i++) {
                for (int j = 0; j < PlayerCharacter.statPairsE[0].length; j++) {
                    dataStream.writeInt(PlayerCharacter.statPairsE[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.slotCounts.length; i++) {
                dataStream.writeInt(PlayerCharacter.slotCounts[i]);
            }
            for (int i = 0; i < cellLayout.length; i++) {
                dataStream.writeInt(cellLayout[i][4]);
            }
            for (int i = 0; i < flags2.length; i++) {
                dataStream.writeByte(flags2[i]);
            }
            for (int i = 0; i < cellTypes.length; i++) {
                dataStream.writeInt(cellTypes[i]);
            }
            byte[] gameData = byteStream.toByteArray();
            // An existing store is overwritten in record 1; in a new store the first added record
            // gets ID 1, so loadGame finds it there.
            if (saveRecord.getNumRecords() > 0) {
                saveRecord.setRecord(1, gameData, 0, gameData.length);
            } else {
                saveRecord.addRecord(gameData, 0, gameData.length);
            }
            dataStream.close();
            dataStream = null;
            byteStream.close();
            byteStream = null;
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets hasSaveRecord from whether the store holds any record; on an exception it keeps its
     * previous value.
     */
    public void checkSaveRecord() {
        try {
            RecordStore saveRecord = RecordStore.openRecordStore("ssz1", true);
            if (saveRecord.getNumRecords() > 0) {
                hasSaveRecord = true;
            } else {
                hasSaveRecord = false;
            }
            saveRecord.closeRecordStore();
        } catch (Exception ignored) {

        }
    }

    /**
     * Indices 0 to 3 add one per-role increment from upgradeCosts[roleIndex]; 4 performs a
     * level-up; any other value only repacks the stats.
     */
    public void applyEvent(int index) {
        switch (index) {
            case 0 -> player.physAttack += PlayerCharacter.upgradeCosts[roleIndex][4];
            case 1 -> player.magicAttack += PlayerCharacter.upgradeCosts[roleIndex][5];
            case 2 -> player.hp += PlayerCharacter.upgradeCosts[roleIndex][2];
            case 3 -> player.stamina += PlayerCharacter.upgradeCosts[roleIndex][3];
            case 4 -> {
                player.level += 1;
                // Example: at level 3 the level becomes 4, expNeeded is subtracted from
                // freePoints, and expNeeded becomes expTable[3].
                player.freePoints -= player.expNeeded;
                player.expNeeded = PlayerCharacter.expTable[player.level - 1];
                player.invincible = true;
                player.skillPoints += 3;
                player.maxLevel += 1;
                player.hp += PlayerCharacter.upgradeCosts[roleIndex][0];
                player.stamina += PlayerCharacter.upgradeCosts[roleIndex][1];
                // Packing first makes baseStats[1] and [3] include the new hp and stamina plus
                // equipment bonuses, which then become maxHp and maxStamina.
                packState();
                player.maxHp = baseStats[1];
                player.maxStamina = baseStats[3];
            }
        }
        // Repacks so baseStats reflects this event, including maxHp and maxStamina set by a
        // level-up.
        packState();
    }

    /**
     * Flattens the player into baseStats, adding each stat's bonus from the four equipped slots;
     * slotCounts[0..3] must be valid indices into equipStatTable.
     */
    public void packState() {
        baseStats[0] = player.maxHp;
        // Equipment columns map as 4 for hp, 5 for stamina, 0 for physDefense, 2 for magicDefense,
        // 1 for speed, 3 for demand and 6 for magicAttack.
        baseStats[1] = player.hp + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][4] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][4] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][4] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][4];
        baseStats[2] = player.maxStamina;
        baseStats[3] = player.stamina + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][5] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][5] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][5] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][5];
        baseStats[4] = player.physDefense + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][0] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][0] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][0] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][0];
        baseStats[5] = player.magicDefense + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][2] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][2] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][2] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][2];
        baseStats[6] = player.speed + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][1] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][1] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][1] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][1];
        baseStats[7] = player.demand + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][3] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][3] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][3] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][3];
        baseStats[8] = player.magicAttack + PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][6] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][6] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][6] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][6];
        baseStats[9] = player.skillPoints;
        baseStats[10] = player.maxLevel;
        baseStats[11] = player.freePoints;
        // Stored from expTable for the current level rather than from expNeeded, so player.level
        // must be at least 1.
        baseStats[12] = PlayerCharacter.expTable[player.level - 1];
        baseStats[13] = player.level;
        baseStats[14] = player.physAttack;
        baseStats[15] = player.experience;
    }

    /**
     * Reverses packState by subtracting the same equipment bonuses, so slotCounts must match those
     * used when baseStats was packed, or every stat shifts by the difference.
     */
    public void unpackState() {
        player.maxHp = baseStats[0];
        player.hp = baseStats[1] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][4] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][4] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][4] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][4]);
        player.maxStamina = baseStats[2];
        player.stamina = baseStats[3] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][5] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][5] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][5] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][5]);
        // Clamps maxHp and maxStamina to at most hp and stamina: with baseStats[1] 120 and bonuses
        // 20, hp is 100, and a stored maxHp of 130 becomes 100.
        if (player.maxHp > player.hp) {
            player.maxHp = player.hp;
        }
        if (player.maxStamina > player.stamina) {
            player.maxStamina = player.stamina;
        }
        player.physDefense = baseStats[4] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][0] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][0] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][0] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][0]);
        player.magicDefense = baseStats[5] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][2] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][2] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][2] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][2]);
        player.speed = baseStats[6] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][1] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][1] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][1] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][1]);
        player.demand = baseStats[7] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][3] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][3] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][3] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][3]);
        player.magicAttack = baseStats[8] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.slotCounts[0]][6] + PlayerCharacter.equipStatTable[1][PlayerCharacter.slotCounts[1]][6] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.slotCounts[2]][6] + PlayerCharacter.equipStatTable[3][PlayerCharacter.slotCounts[3]][6]);
        player.skillPoints = baseStats[9];
        player.maxLevel = baseStats[10];
        player.freePoints = baseStats[11];
        // expNeeded takes the value packState stored from expTable for the saved level.
        player.expNeeded = baseStats[12];
        player.level = baseStats[13];
        player.physAttack = baseStats[14];
        player.experience = baseStats[15];
    }
}
