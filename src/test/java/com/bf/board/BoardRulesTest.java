/*
 * Checks board rules on level 1 of the live game. A run anywhere keeps a swap that makes none, a
 * level ends only when every kind meets its quota, and cleared tiles add time but never past the
 * level's full time. @Before keeps the board if the game already shows it and otherwise starts
 * level 1.
 */
package com.bf.board;

import static com.bf.GameDriver.*;
import static org.junit.Assert.*;

import com.bf.config.GameState;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The board's match scan, level quota and clock, on level 1 of the running game.
 */
public class BoardRulesTest {
    @Before
    public void playing() throws Exception {
        start();
        if (screen() != board()) {
            playLevel(1);
        }
    }

    /**
     * Swaps (0, 2) with (1, 2), which makes the run of 5s that setBoard prepares.
     */
    private static void swapIntoRun() throws Exception {
        // Moves right along row 0, or up first when on another row, and rereads the cursor after
        // each press until it reaches column 2.
        while (!get(board(), "cursorCol").equals(2) || !get(board(), "cursorRow").equals(0)) {
            press(get(board(), "cursorRow").equals(0) ? RIGHT : UP);
        }
        press(FIRE);
        press(DOWN);
    }

    @Test
    public void aRunAnywhereKeepsASwapThatMakesNone() throws Exception {
        whilePaused(() -> {
            setBoard();
            int[][][] cells = (int[][][]) get(board(), "cells");
            // a vertical run of 1s in column 7, rows 4 to 6
            for (int r = 4; r < 7; r++) {
                cells[r][7][0] = 1;
            }
            return null;
        });
        // The clone keeps the counts from before the swap, since the board goes on updating its
        // own array.
        int[] counts = ((int[]) get(board(), "clearCounts")).clone();
        int[] row = ids(4);
        while (!get(board(), "cursorRow").equals(4)) {
            press(DOWN);
        }
        while (!get(board(), "cursorCol").equals(3)) {
            press(RIGHT);
        }
        press(FIRE);
        press(RIGHT);
        waitFor(() -> settled());
        // The two tiles of row 4 stay swapped although they make no run, because the run of 1s
        // clears elsewhere and raises kind 1's count by at least 3.
        assertEquals(row[3], ids(4)[4]);
        assertEquals(row[4], ids(4)[3]);
        assertTrue(((int[]) get(board(), "clearCounts"))[1] >= counts[1] + 3);
    }

    @Test
    public void theLevelEndsOnlyWhenEveryKindMeetsItsQuota() throws Exception {
        whilePaused(() -> {
            setBoard();
            int[] counts = (int[]) get(board(), "clearCounts");
            // Each kind starts at level + 3, with kind 5 three short. On level 1 that is 4 for
            // each kind and 1 for kind 5.
            Arrays.fill(counts, ((Integer) get(board(), "level")).intValue() + 3);
            counts[5] -= 3;
            return null;
        });
        int level = ((Integer) get(board(), "level")).intValue();
        press(LEFT);
        // A move of the cursor clears nothing, so the level stays in state 1 until the run of 5s
        // makes up kind 5's three.
        assertEquals(1, GameState.state);
        swapIntoRun();
        waitFor(() -> GameState.state == 3);
        waitFor(() -> GameState.state == 1);
        assertEquals(level + 1, get(board(), "level"));
        waitFor(() -> GameState.subState == 2);
    }

    @Test
    public void clearedTilesAddTimeUpToTheLevelsFullTime() throws Exception {
        whilePaused(() -> {
            setBoard();
            set(board(), "timeLeft", Integer.valueOf(30));
            return null;
        });
        int level = ((Integer) get(board(), "level")).intValue();
        swapIntoRun();
        waitFor(() -> settled());
        int time = ((Integer) get(board(), "timeLeft")).intValue();
        // From 30, clearing three tiles adds at least 3, and up to 2 seconds may tick away
        // meanwhile. The clock may not pass 90 - level, which is 89 on level 1.
        assertTrue(time >= 30 + 3 - 2 && time <= 90 - level);

        whilePaused(() -> {
            set(board(), "timeLeft", Integer.valueOf(90 - level));
            return null;
        });
        // At full time the time item can't push the clock higher. About two seconds later the
        // clock must have dropped by at least one.
        press('9');
        assertTrue(((Integer) get(board(), "timeLeft")).intValue() <= 90 - level);
        long end = System.currentTimeMillis() + 2100;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(((Integer) get(board(), "timeLeft")).intValue() <= 90 - level - 1);
    }
}
