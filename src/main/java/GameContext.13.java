/*
 * Holds the state of a tile-map level and moves actors through it. loadLevel decodes a compressed
 * map resource into per-tile grids and labels, then sizes the off-screen buffers. moveEntity tests
 * a proposed one-step move against other actors and then against the grids. When the mover has
 * role 0 and touches another actor, area-specific trigger rules can switch currentArea, set start
 * values, mark an interaction or show a one-time hint recorded in flags2. The camera offsets
 * cameraX2 and cameraY stay at or below zero, and the camera methods either scroll the view or
 * move the player on screen. loadLevel must run first, since every other method reads the map
 * size, tile size and grids it sets.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends Canvas implements Runnable {

    /**
     * moveEntity uses entries 3, 4 and 5 to keep hints from repeating. Its interaction reset
     * clears entries 4 and 5 again.
     */
    public byte[] flags2;
    public boolean[] flags;
    private Image[] hudImages;

    private Image background;
    private Image backImage;
    /**
     * Scene number passed to showHint when a trigger in moveEntity shows a hint.
     */
    public int currentScene;
    /**
     * Set by moveEntity to the trigger type, from 10 to 33, of the last actor that role 0 started
     * interacting with.
     */
    private int levelId;
    /**
     * Per-area start values read at index currentArea - 1 when a trigger moves to a new area, so
     * area n uses entry n - 1 for currentTime and currentScore.
     */
    public int[] levelNumbers;
    public int[] levelScores;

    public static byte gameMode2;
    public static boolean isNewGame;
    public int currentTime;
    public int currentScore;
    /**
     * Area number, from 1 to 10 in moveEntity's trigger rules, which selects the set of rules that
     * applies on contact.
     */
    public int currentArea;

    public String actionText;
    public int[] choiceCounts;
    /**
     * mapData holds the decompressed map and rawData the bytes read from the resource. loadLevel
     * sets both back to null once parsing ends.
     */
    public byte[] mapData;
    public byte[] rawData;
    /**
     * Read cursor into mapData while loadLevel parses. After loading it holds the number of bytes
     * consumed.
     */
    public int fadeLevel;
    public int mapWidth;
    public int mapHeight2;
    public int tileWidth;
    public int tileHeight;
    /**
     * Base tile per cell, indexed [x][y]. A negative value makes the cell unwalkable.
     */
    public byte[][] tileGrid;
    /**
     * Second layer per cell, also indexed [x][y]. A negative value here blocks the cell even when
     * the base tile does not.
     */
    public byte[][] overlayGrid;

    /**
     * Number of leading entries of actors that moveEntity scans for collisions.
     */
    private int entityCount;
    public PlayerCharacter player;
    public PlayerCharacter[] actors;
    public static int difficulty2;

    /**
     * Set to -1 after an actor or edge refusal in moveEntity, and to 0 once the tile checks are
     * reached.
     */
    public int blockedIndex;
    /**
     * True only when moveEntity refused a move because of a tile.
     */
    public boolean blocked;
    public boolean collided;
    /**
     * Camera offsets in pixels, never above 0. The world point at the view's top-left corner is
     * (-cameraX2, -cameraY).
     */
    public int cameraX2;
    public int cameraY;
    /**
     * Tileset image whose width and height loadLevel divides by the tile size to count tiles.
     */
    public Image cachedImage;

    public int tileCount;
    /**
     * Label texts and their ids from the map file, kept in file order at matching indices.
     */
    public String[] labels;
    public int[] labelIds;
    /**
     * Off-screen image drawn through mapGraphics, created once with a size based on viewTilesX and
     * viewTilesY.
     */
    public Image mapBuffer;
    public Image effectImage;
    public Graphics mapGraphics;
    public Graphics bufGraphics;
    public boolean hasPet;
    /**
     * Number of tiles needed to span the view, set by loadLevel.
     */
    public int viewTilesX;
    public int viewTilesY;

    private int hashD;

    /**
     * Returns true only when the sprite can take one step in its direction. The shifted box must
     * overlap no nearby visible active actor, stay inside the map with its top at y 30 or below,
     * and put all nine probe points on walkable tiles. This method does not change the sprite's x
     * or y; it only tests the step.
     */
    public boolean moveEntity(PlayerCharacter sprite) {
        blockedIndex = -1;
        blocked = false;
        collided = false;
        // x and y are the sprite's centre, so sx and sy are the top-left corner of its box.
        // Example: a 16 by 24 sprite centred at (100, 80) has its corner at (92, 68).
        int sx = sprite.x - (sprite.width >> 1);
        int sy = sprite.y - (sprite.height >> 1);
        // Direction 0 decreases y, 1 increases y, 2 decreases x and 3 increases x, each by speedY
        // or speedX. Any other value tests the box where it already is.
        switch (sprite.direction) {
            case 0: {
                sy -= sprite.speedY;
                break;
            }
            case 1: {
                sy += sprite.speedY;
                break;
            }
            case 2: {
                sx -= sprite.speedX;
                break;
            }
            case 3: {
                sx += sprite.speedX;
                break;
            }
        }
        // free turns false at the first probe that lands inside an actor. That always leads to a
        // return, so it is never reset inside the loop.
        boolean free = true;
        int i = 0;
        while (i < entityCount) {
            // Only active actors that isEntityVisible places near the current view take part, so
            // actors outside that window never block the move or fire a trigger.
            if (actors[i].active && this.isEntityVisible(actors[i])) {
                // Distance is counted in whole tiles between centres. With 16-pixel tiles, the
                // 20-tile limit is 320 pixels on each axis.
                int dx = Math.abs(actors[i].x - sprite.x) / tileWidth;
                int dy = Math.abs(actors[i].y - sprite.y) / tileHeight;
                // Matching ids mean the same actor, which keeps the sprite from colliding with
                // itself when it is also in actors.
                if (actors[i].id != sprite.id && dx < 20 && dy < 20) {
                    // Nine probe points of the moved box are tested against the actor: the four
                    // corners, the four edge midpoints and the centre. The else-if chain stops at
                    // the first hit.
                    if (actors[i].contains(sx, sy)) {
                        free = false;
                    } else if (actors[i].contains(sx + sprite.width, sy)) {
                        free = false;
                    } else if (actors[i].contains(sx, sy + sprite.height)) {
                        free = false;
                    } else if (actors[i].contains(sx + sprite.width, sy + sprite.height)) {
                        free = false;
                    } else if (actors[i].contains(sx + (sprite.width >> 1), sy + (sprite.height >> 1))) {
                        free = false;
                    } else if (actors[i].contains(sx + (sprite.width >> 1), sy)) {
                        free = false;
                    } else if (actors[i].contains(sx + (sprite.width >> 1), sy + sprite.height)) {
                        free = false;
                    } else if (actors[i].contains(sx, sy + (sprite.height >> 1))) {
                        free = false;
                    } else if (actors[i].contains(sx + sprite.width, sy + (sprite.height >> 1))) {
                        free = false;
                    }
                    // Any hit runs the current area's trigger rules and then returns false,
                    // whatever those rules did. The step is refused, and later actors and the tile
                    // checks are skipped. Every rule needs role 0 on the moving sprite, so other
                    // roles are simply blocked.
                    if (!free) {
                        switch (this.currentArea) {
                            case 1: {
                                // Trigger types 7, 8 and 9 move to another area: currentArea
                                // changes, currentTime and currentScore are set, and enterScene(7)
                                // follows. The values come from levelNumbers and levelScores at
                                // the new area minus one, or from fixed pairs in some branches.
                                // Here trigger 7 leads to area 2 with levelNumbers[1] and
                                // levelScores[1].
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 2;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    currentArea = 3;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 10) {
                                    // Trigger types 10 to 33 store the type in levelId and mark
                                    // both sides as interacting, and the actor stops roaming. The
                                    // reset further down undoes this once the two stop touching.
                                    levelId = 10;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 11) {
                                    levelId = 11;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                // Each case writes its last rule as an inverted test that breaks
                                // out. It behaves the same as the if blocks above it.
                                if (sprite.role != 0 || actors[i].triggerType != 12) break;
                                levelId = 12;
                                actors[i].interacting = true;
                                sprite.interacting = true;
                                actors[i].roaming = false;
                                break;
                            }
                            case 2: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 1;
                                    // Entering area 1 from here uses the fixed pair 3 and 12
                                    // instead of the table values.
                                    currentTime = 3;
                                    currentScore = 12;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    // Trigger 8 here sets difficulty2 to 1 and enters scene 10
                                    // without changing the area. Areas 8 and 10 do the same with
                                    // values 2 and 3.
                                    difficulty2 = 1;
                                    enterScene(10);
                                }
                                // flags2[3] makes this hint one-shot. The hint for scene 3 is
                                // shown, the flag is set and the actor is deactivated, so nothing
                                // here fires again while the flag stays 1.
                                if (sprite.role == 0 && actors[i].triggerType == 9 && flags2[3] == 0) {
                                    currentScene = 3;
                                    showHint(currentScene);
                                    flags2[3] = 1;
                                    actors[i].active = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 13) {
                                    levelId = 13;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 14) break;
                                levelId = 14;
                                actors[i].interacting = true;
                                sprite.interacting = true;
                                actors[i].roaming = false;
                                break;
                            }
                            case 3: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 1;
                                    currentTime = 37;
                                    currentScore = 12;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    currentArea = 4;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 15) {
                                    levelId = 15;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 16) {
                                    levelId = 16;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 17) {
                                    levelId = 17;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 2) {
                                    // Above player level 5, the actor is removed and flags2[4] is
                                    // set first, so the hint below is skipped. At level 5 or
                                    // below, the hint for scene 4 shows once and the actor keeps
                                    // blocking. Example: at level 3 with flags2[4] at 0 the hint
                                    // shows; a second touch shows nothing unless the reset below
                                    // has cleared the flag.
                                    if (player.level > 5) {
                                        actors[i].active = false;
                                        flags2[4] = 1;
                                    }
                                    if (flags2[4] == 0) {
                                        currentScene = 4;
                                        showHint(currentScene);
                                        flags2[4] = 1;
                                    }
                                }
                                // Trigger 3 has only the removal half: the actor is deactivated
                                // once the player's level exceeds 5, and no hint is shown.
                                if (sprite.role != 0 || actors[i].triggerType != 3 || player.level <= 5)
                                    break;
                                actors[i].active = false;
                                flags2[4] = 1;
                                break;
                            }
                            case 4: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 3;
                                    currentTime = 17;
                                    currentScore = 5;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    currentArea = 5;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 18) {
                                    levelId = 18;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 19) {
                                    levelId = 19;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 20) {
                                    levelId = 20;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 21) break;
                                levelId = 21;
                                actors[i].interacting = true;
                                sprite.interacting = true;
                                actors[i].roaming = false;
                                break;
                            }
                            case 5: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 4;
                                    currentTime = 3;
                                    currentScore = 11;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    currentArea = 6;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 9) {
                                    currentArea = 7;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 22) {
                                    levelId = 22;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 23) {
                                    levelId = 23;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 2) {
                                    // In this area, triggers 2 and 3 deactivate the actor without
                                    // any level test.
                                    actors[i].active = false;
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 3) break;
                                actors[i].active = false;
                                break;
                            }
                            case 6: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 5;
                                    currentTime = 3;
                                    currentScore = 8;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 24) {
                                    levelId = 24;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 25) {
                                    levelId = 25;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 26) break;
                                levelId = 26;
                                actors[i].interacting = true;
                                sprite.interacting = true;
                                actors[i].roaming = false;
                                break;
                            }
                            case 7: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 5;
                                    currentTime = 9;
                                    currentScore = 5;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    currentArea = 8;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 9) break;
                                currentArea = 9;
                                currentTime = levelNumbers[currentArea - 1];
                                currentScore = levelScores[currentArea - 1];
                                enterScene(7);
                                break;
                            }
                            case 8: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 7;
                                    currentTime = 27;
                                    currentScore = 12;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    difficulty2 = 2;
                                    enterScene(10);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 27) {
                                    levelId = 27;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 28) {
                                    levelId = 28;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 29) break;
                                levelId = 29;
                                actors[i].interacting = true;
                                sprite.interacting = true;
                                actors[i].roaming = false;
                                break;
                            }
                            case 9: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 7;
                                    currentTime = 3;
                                    currentScore = 12;
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    currentArea = 10;
                                    currentTime = levelNumbers[currentArea - 1];
                                    currentScore = levelScores[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 30) {
                                    levelId = 30;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 31) {
                                    levelId = 31;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 2) {
                                    actors[i].active = false;
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 3) break;
                                actors[i].active = false;
                                break;
                            }
                            case 10: {
                                if (sprite.role == 0 && actors[i].triggerType == 7) {
                                    currentArea = 9;
                                    currentTime = 9;
                                    currentScore = 5;
                                    enterScene(7);
                                    // difficulty2 is set to 3 only after enterScene(7) has run, so
                                    // anything that call reads from difficulty2 still sees the
                                    // earlier value.
                                    difficulty2 = 3;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 8) {
                                    difficulty2 = 3;
                                    enterScene(10);
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 32) {
                                    levelId = 32;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 33) {
                                    levelId = 33;
                                    actors[i].interacting = true;
                                    sprite.interacting = true;
                                    actors[i].roaming = false;
                                }
                                if (sprite.role == 0 && actors[i].triggerType == 2) {
                                    // Same gate as in area 3, but with threshold 20 and flags2[5],
                                    // and the hint shown is for scene 5.
                                    if (player.level > 20) {
                                        actors[i].active = false;
                                        flags2[5] = 1;
                                    }
                                    if (flags2[5] == 0) {
                                        currentScene = 5;
                                        showHint(currentScene);
                                        flags2[5] = 1;
                                    }
                                }
                                if (sprite.role != 0 || actors[i].triggerType != 3 || player.level <= 20)
                                    break;
                                actors[i].active = false;
                            }
                        }
                        // Reached for any actor hit, whether or not a rule fired.
                        return false;
                    }
                    // A nearby actor of types 10 to 33 that no probe touches ends any interaction
                    // with it, and flags2[4] and flags2[5] are cleared. This runs for every such
                    // actor in range on each call, so the level-gated hints can show again on a
                    // later touch.
                    if (sprite.role == 0 && (actors[i].triggerType == 10 || actors[i].triggerType == 11 || actors[i].triggerType == 12 || actors[i].triggerType == 13 || actors[i].triggerType == 14 || actors[i].triggerType == 15 || actors[i].triggerType == 16 || actors[i].triggerType == 17 || actors[i].triggerType == 18 || actors[i].triggerType == 19 || actors[i].triggerType == 20 || actors[i].triggerType == 21 || actors[i].triggerType == 22 || actors[i].triggerType == 23 || actors[i].triggerType == 24 || actors[i].triggerType == 25 || actors[i].triggerType == 26 || actors[i].triggerType == 27 || actors[i].triggerType == 28 || actors[i].triggerType == 29 || actors[i].triggerType == 30 || actors[i].triggerType == 31 || actors[i].triggerType == 32 || actors[i].triggerType == 33)) {
                        actors[i].interacting = false;
                        sprite.interacting = false;
                        actors[i].roaming = true;
                        flags2[4] = 0;
                        flags2[5] = 0;
                    }
                }
            }
            ++i;
        }
        // Left and top map edge: the box may not start left of x 0 or above y 30. canScroll
        // subtracts the same 30 from screenY.
        if (sx < 0 || sy < 30) {
            return false;
        }
        // The far edges are exclusive. Example: on a 20-column map of 16-pixel tiles, sx + width
        // must stay below 320.
        if (sx + sprite.width >= mapWidth * tileWidth || sy + sprite.height >= mapHeight2 * tileHeight) {
            return false;
        }
        // Tile refusals leave blockedIndex at 0. Actor and edge refusals return earlier with it
        // still at -1.
        blockedIndex = 0;
        // The nine tile probes mirror the actor probes; each pixel position is divided by the tile
        // size to get a grid index. Example: x 95 with 16-pixel tiles is column 5. The order only
        // decides which probe refuses first, since all nine must pass.
        if (!this.isWalkable((sx + (sprite.width >> 1)) / tileWidth, sy / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + (sprite.width >> 1)) / tileWidth, (sy + sprite.height) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable(sx / tileWidth, (sy + (sprite.height >> 1)) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + sprite.width) / tileWidth, (sy + (sprite.height >> 1)) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable(sx / tileWidth, sy / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + sprite.width) / tileWidth, sy / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + sprite.width) / tileWidth, (sy + sprite.height) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable(sx / tileWidth, (sy + sprite.height) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + (sprite.width >> 1)) / tileWidth, (sy + (sprite.height >> 1)) / tileHeight)) {
            blocked = true;
            return false;
        }
        return true;
    }

    /**
     * True when the sprite's box, widened by 10 pixels on each side, overlaps the window from
     * -cameraX2 to -cameraX2 + 240 across and from -cameraY to -cameraY + 380 down. Example: with
     * cameraX2 at -100, an actor of width 16 at x 95 passes the left test because 95 + 8 + 10 =
     * 113 is above 100.
     */
    public boolean isEntityVisible(PlayerCharacter sprite) {
        if (sprite.x + sprite.width / 2 + 10 > -cameraX2 && sprite.y + sprite.height / 2 > -cameraY && sprite.x - sprite.width / 2 - 10 < -cameraX2 + 240 && sprite.y - sprite.height / 2 < -cameraY + 320 + 60) {
            return true;
        }
        return false;
    }

    /**
     * Treats size as both width and height and adds no side margin. Its lower bound, -cameraY +
     * 320, is 60 pixels shorter than the one isEntityVisible uses.
     */
    public boolean isSpriteVisible(SpriteAnimation sprite) {
        if (sprite.x + sprite.size / 2 > -cameraX2 && sprite.y + sprite.size / 2 > -cameraY && sprite.x - sprite.size / 2 < -cameraX2 + 240 && sprite.y - sprite.size / 2 < -cameraY + 380 - 60) {
            return true;
        }
        return false;
    }

    /**
     * Tile coordinates outside the grid are never walkable. Grid bytes are signed, so a raw byte
     * of 0x80 or above reads as negative and blocks the cell, whether it sits in the base grid or
     * the overlay grid.
     */
    public boolean isWalkable(int tx, int ty) {
        if (tx < 0 || tx >= mapWidth || ty < 0 || ty >= mapHeight2) {
            return false;
        }
        if (tileGrid[tx][ty] < 0) {
            return false;
        }
        if (overlayGrid[tx][ty] < 0) {
            return false;
        }
        return true;
    }

    /**
     * Scrolls the view when the player is at or past the screen centre on the side of travel and
     * the camera still has room, then calls stepDirection(dir) on the player. Otherwise, before
     * the centre is reached or at a map edge, the player moves through stepWithin with the bounds
     * 0, 0, 240, 320.
     */
    public void moveCamera(int dir) {
        if (this.canScroll(dir)) {
            if (this.scrollCamera(dir, player.speedX, player.speedY)) {
                player.stepDirection(dir);
            } else {
                player.stepWithin(dir, 0, 0, 240, 320);
            }
        } else {
            player.stepWithin(dir, 0, 0, 240, 320);
        }
    }

    /**
     * Compares the player's screen position with the centre point 120, 160. The vertical position
     * first drops by 30, so that centre sits at screenY 190. Direction 3 needs px at least 120, 2
     * at most 120, 1 py at least 160 and 0 at most 160; any other direction returns true. Example:
     * screenY 200 gives py 170, so direction 1 may scroll and direction 0 may not.
     */
    public boolean canScroll(int dir) {
        int px = player.screenX;
        int py = player.screenY - 30;
        int mx = 120;
        int my = 160;
        if (dir == 3) {
            if (px < mx) {
                return false;
            }
            return true;
        }
        if (dir == 2) {
            if (px > mx) {
                return false;
            }
            return true;
        }
        if (dir == 1) {
            if (py < my) {
                return false;
            }
            return true;
        }
        if (dir == 0) {
            if (py > my) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Shifts the camera one step toward the side given by dir and reports whether it moved. The
     * offsets range from 0 down to 240 - mapWidth*tileWidth and 320 - mapHeight2*tileHeight, and
     * each step is clamped into that range. A false return makes moveCamera move the player
     * instead. Unknown directions return true.
     */
    public boolean scrollCamera(int dir, int dx, int dy) {
        switch (dir) {
            case 0: {
                if (cameraY < 0) {
                    cameraY += dy;
                    if (cameraY > 0) {
                        cameraY = 0;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                // The test reduces to cameraY > 320 - mapHeight2 * tileHeight. Example: 30 rows of
                // 16 pixels give a floor of -160; from -150 with dy 16 the camera reaches -166, is
                // clamped to -160, and the next call returns false. A map shorter than 320 pixels
                // gives a positive floor, so from 0 this test never passes.
                if (cameraY - dy > 320 - mapHeight2 * tileHeight - dy) {
                    cameraY -= dy;
                    if (cameraY < 320 - mapHeight2 * tileHeight) {
                        cameraY = 320 - mapHeight2 * tileHeight;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                if (cameraX2 < 0) {
                    cameraX2 += dx;
                    if (cameraX2 > 0) {
                        cameraX2 = 0;
                    }
                    return true;
                }
                return false;
            }
            case 3: {
                // Same as direction 1, but horizontal against the 240-pixel width. Example: a
                // 20-column map of 16-pixel tiles gives a floor of -80.
                if (cameraX2 - dx > 240 - mapWidth * tileWidth - dx) {
                    cameraX2 -= dx;
                    if (cameraX2 < 240 - mapWidth * tileWidth) {
                        cameraX2 = 240 - mapWidth * tileWidth;
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Reads and decompresses the level's map resource, fills the grids and labels, then resets the
     * camera and prepares the scroll buffers. The tileset is loaded first through loadTileset. The
     * final line divides cachedImage's size by the tile size, so cachedImage must be set by the
     * time it runs.
     */
    public void loadLevel(String mapFile, String tileFile) {
        this.hasPet = true;
        this.loadTileset(tileFile);
        try {
            // 读取地图文件头部（配置信息）
            InputStream in = openResource(this.getClass(), mapFile);
            // The first nine bytes are read only to size the buffer; entries 5 and 6 give the
            // product used below.
            choiceCounts = new int[9];
            for (int i = 0; i < choiceCounts.length; i++) {
                choiceCounts[i] = in.read();
            }
            in.close();

            // 读取地图数据
            in = openResource(this.getClass(), mapFile);
            rawData = new byte[choiceCounts[5] * choiceCounts[6] * 2 + 10];
            in.read(rawData);
            in.close();
        } catch (Exception e) {
        }
        // 解压缩地图数据
        mapData = RenderUtil.decompress(rawData);
        // fadeLevel serves as the read cursor through mapData for the rest of this method.
        fadeLevel = 0;
        // 解析地图尺寸和瓦片大小
        mapWidth = mapData[fadeLevel++];
        mapHeight2 = mapData[fadeLevel++];
        tileWidth = mapData[fadeLevel++];
        tileHeight = mapData[fadeLevel++];
        tileGrid = new byte[mapWidth][mapHeight2];
        overlayGrid = new byte[mapWidth][mapHeight2];
        // 解析瓦片网格
        for (int y = 0; y < mapHeight2; ++y) {
            for (int x = 0; x < mapWidth; ++x) {
                tileGrid[x][y] = mapData[fadeLevel++];
                overlayGrid[x][y] = mapData[fadeLevel++];
            }
        }
        // 解析标签数据
        byte labelCount = mapData[fadeLevel++];
        labels = new String[labelCount];
        labelIds = new int[labelCount];
        for (int j = 0; j < labelCount; ++j) {
            int labelId = (mapData[fadeLevel++] << 8) | (mapData[fadeLevel++] & 0xFF);
            byte labelLen = mapData[fadeLevel++];
            labelIds[j] = labelId;
            labels[j] = new String(mapData, fadeLevel, (int) labelLen);
            fadeLevel += labelLen;
        }
        // 释放临时数据
        mapData = (rawData = null);
        this.choiceCounts = null;
        // The camera starts at the map's top-left corner for every level.
        cameraX2 = 0;
        cameraY = 0;
        // Counts the tiles covering the 240 by 320 view, plus one for a partly shown tile.
        // Example: 16-pixel tiles give 15 + 1 = 16 across and 20 + 1 = 21 down. A tile wider than
        // 240 gives 0.
        viewTilesX =
                240 / tileWidth == 0 ? (240 / tileWidth) : (240 / tileWidth + 1);
        viewTilesY =
                320 / tileHeight == 0 ? (320 / tileHeight) : (320 / tileHeight + 1);
        // 创建地图缓冲区
        if (mapBuffer == null) {
            mapBuffer = Image.createImage((viewTilesX + 1) * 16, (viewTilesY + 1) * 16);
        }
        if (effectImage == null) {
            // effectImage is as wide as mapBuffer and one tile row high.
            effectImage = Image.createImage((viewTilesX + 1) * 16, tileHeight);
        }
        mapGraphics = mapBuffer.getGraphics();
        bufGraphics = effectImage.getGraphics();
        // Counts whole tiles in the tileset image. Example: a 128 by 64 image with 16-pixel tiles
        // holds 8 * 4 = 32.
        tileCount = cachedImage.getWidth() / tileWidth * (cachedImage.getHeight() / tileHeight);
    }
}
