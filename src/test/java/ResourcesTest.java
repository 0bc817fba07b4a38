/*
 * Loads every map and sprite file through the game's own loaders. For areas 1 to 10 it calls
 * loadLevel and checks 16-pixel tiles, a tileset with at least one tile, and a grid at least 240
 * by 320 pixels. Ten sprites are loaded with Loadout, and each must report loaded and a minimum
 * animation count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 3: every map and SpriteX file loads through the game's own loaders.
 */
public class ResourcesTest {

    @Test
    public void everyMapLoadsThroughLoadLevel() {
        GameContext game = GameDriver.toTitle();
        for (int area = 1; area <= 10; area++) {
            game.loadLevel(GameContext.mapFiles[area], GameContext.tilesetFiles[area]);
            assertEquals("tile width of map " + area, 16, GameDriver.intValue("tileWidth"));
            assertEquals("tile height of map " + area, 16, GameDriver.intValue("tileHeight"));
            byte[][] tiles = (byte[][]) GameDriver.get(game, "tileGrid");
            // The first dimension of tileGrid counts columns, so 15 columns of 16 pixels just
            // reach 240.
            assertTrue("map " + area + " is at least a screen wide", tiles.length * 16 >= 240);
            assertTrue("map " + area + " is at least a screen high", tiles[0].length * 16 >= 320);
            assertTrue("tileset of map " + area + " holds tiles", GameDriver.intValue("tileCount") > 0);
        }
    }

    @Test
    public void everySpriteLoadsWithTheAnimationsTheCodeSelects() {
        GameDriver.toTitle();
        String[] names = { "role1", "rolefire1", "boss1", "boss2", "boss3", "boss4", "boss5", "boss6", "boss7", "fire" };
        // Each count is the least that the matching entry of names must hold, by position.
        int[] animations = { 8, 7, 7, 7, 7, 7, 7, 7, 7, 21 };
        for (int i = 0; i < names.length; i++) {
            Loadout sprite = new Loadout("/spr/" + names[i] + ".sprite", "/spr/" + names[i] + ".png");
            assertTrue(names[i] + " loaded", sprite.loaded);
            assertTrue(names[i] + " animations", sprite.animationCount >= animations[i]);
        }
    }
}
