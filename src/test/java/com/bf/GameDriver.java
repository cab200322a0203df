package com.bf;

import static org.junit.Assert.assertTrue;

import com.bf.board.BoardScreen;
import com.bf.config.GameState;
import com.bf.engine.GameEngine;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.app.GameCore;
import com.engine.core.app.screen.Screen;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet as MicroEmulator starts it, once per JVM, and drives it through the host's key
 * path; private game state is read, and set only where the game itself pauses.
 */
public final class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    /**
     * Starts the MIDlet once and waits for its main menu.
     */
    public static void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "com.bf.midlet.BF_MIDlet"});
            waitFor(() -> screen() == midlet().menuScreen);
        }
    }

    public static BF_MIDlet midlet() {
        return BF_MIDlet.instance;
    }

    public static BoardScreen board() {
        return BF_MIDlet.instance.gameScreen;
    }

    public static Screen screen() throws Exception {
        return (Screen) get(GameEngine.instance, "currentScreen");
    }

    /**
     * Waits until a new tick is 20 ms in, so that a screen switch made in the last one has
     * cleared the key masks and this tick has read and cleared them too; presses and releases a
     * key as the device does; then waits until the logic loop has run a whole tick after it.
     */
    public static void press(int keyCode) throws Exception {
        nextTick();
        Thread.sleep(20);
        key(keyCode);
        nextTick();
        nextTick();
    }

    private static void nextTick() throws Exception {
        long tick = GameCore.now;
        waitFor(() -> GameCore.now != tick);
    }

    public static void key(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyReleased(keyCode);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * From the main menu: continues at level (saved first), waits out the intro and then until
     * the board has filled and settled.
     */
    public static void playLevel(int level) throws Exception {
        com.bf.save.SaveData.getInstance().setLevel(level);
        continueGame();
    }

    public static void continueGame() throws Exception {
        while (!get(midlet().menuScreen, "cursor").equals(1)) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> screen() == board() && GameState.subState == 2);
        waitFor(() -> settled());
    }

    /**
     * True when no cell is empty, sliding or marked and no match scan is due.
     */
    public static boolean settled() throws Exception {
        int[][][] cells = (int[][][]) get(board(), "cells");
        int[][][] flags = (int[][][]) get(board(), "cellFlags");
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c][0] == -1 || flags[r][c][0] != 0) {
                    return false;
                }
                for (int k = 3; k < 7; k++) {
                    if (cells[r][c][k] != 0) {
                        return false;
                    }
                }
            }
        }
        return !((Boolean) get(board(), "needsMatchCheck")).booleanValue();
    }

    /**
     * Opens the in-game menu on a settled board, where nothing changes the cells, lets change
     * run there, and returns to play.
     */
    public static void whilePaused(Callable<?> change) throws Exception {
        waitFor(() -> settled());
        press(SOFT_RIGHT);
        waitFor(() -> GameState.state == 2);
        change.call();
        press(FIRE);
        waitFor(() -> GameState.state != 2);
    }

    /**
     * A board with no run: tile (r + 2c) % 7, except that row 0 starts 5, 5 and row 1 has 5 in
     * column 2, so swapping (0, 2) down makes a run of three 5s in row 0.
     */
    public static void setBoard() throws Exception {
        int[][][] cells = (int[][][]) get(board(), "cells");
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c][0] = (c + 2 * r) % 7;
            }
        }
        cells[0][0][0] = 5;
        cells[0][1][0] = 5;
        cells[1][2][0] = 5;
    }

    public static int[] ids(int row) throws Exception {
        int[][][] cells = (int[][][]) get(board(), "cells");
        int[] ids = new int[cells[row].length];
        for (int c = 0; c < ids.length; c++) {
            ids[c] = cells[row][c][0];
        }
        return ids;
    }

    /**
     * A field of target, or a static one where target is a Class.
     */
    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
