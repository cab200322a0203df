/*
 * Tests GameEngine's key path directly on its shared instance. pressKey turns a raw code into a
 * mask bit under keyProfile, and consumePressed reports whether the pending keys meet a mask.
 * @Before puts a LoadingScreen into the private currentScreen, selects profile 1 and clears
 * pending keys, because pressKey ignores keys without both a profile and a screen.
 */
package com.bf.engine;

import static org.junit.Assert.*;

import com.bf.loading.LoadingScreen;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The key path from raw codes to the masks the screens read; no thread or display is needed.
 */
public class GameEngineKeysTest {
    private final GameEngine engine = GameEngine.instance;

    @Before
    public void onAScreen() throws Exception {
        Field current = GameEngine.class.getDeclaredField("currentScreen");
        current.setAccessible(true);
        current.set(engine, new LoadingScreen());
        engine.keyProfile = 1;
        engine.clearKeys();
    }

    @Test
    public void profileOneMapsMicroEmulatorsCodes() {
        // Each pair is a raw code and the mask bit profile 1 must set for it, and some masks have
        // two codes.
        int[][] table = {
            {48, 1}, {50, 4}, {53, 32}, {57, 512}, {42, 262144}, {35, 524288},
            {-1, 1024}, {-2, 2048}, {-3, 4096}, {-4, 8192}, {-5, 16384},
            {-6, 32768}, {-21, 32768}, {-7, 65536}, {-22, 65536}, {-8, 131072}
        };
        for (int i = 0; i < table.length; i++) {
            GameEngine.pressKey(engine, table[i][0]);
            assertTrue("code " + table[i][0], engine.consumePressed(table[i][1]));
            // The match consumes the key, so a full mask then finds nothing. Code 65 sets no bit
            // at all.
            assertFalse(engine.consumePressed(0xFFFFFFFF));
        }
        GameEngine.pressKey(engine, 65);
        assertFalse(engine.consumePressed(0xFFFFFFFF));
    }

    @Test
    public void keysAreIgnoredWithoutAProfileOrAScreen() throws Exception {
        engine.keyProfile = -1;
        GameEngine.pressKey(engine, -5);
        assertFalse(engine.consumePressed(0xFFFFFFFF));

        engine.keyProfile = 1;
        Field current = GameEngine.class.getDeclaredField("currentScreen");
        current.setAccessible(true);
        current.set(engine, null);
        GameEngine.pressKey(engine, -5);
        assertFalse(engine.consumePressed(0xFFFFFFFF));
    }

    @Test
    public void aMatchConsumesEveryPendingKeyAndAMissNone() {
        GameEngine.pressKey(engine, -1);
        GameEngine.pressKey(engine, -5);
        // With two keys pending, the miss on 2048 keeps both, and the match on 16384 consumes
        // both, so 1024 then finds nothing.
        assertFalse(engine.consumePressed(2048));
        assertTrue(engine.consumePressed(16384));
        assertFalse(engine.consumePressed(1024));
    }
}
