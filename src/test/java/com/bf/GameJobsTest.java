/*
 * Drives the running game through GameDriver's key presses and reflective field reads, with one
 * test for each job a player can reach from the main menu. The @Before method starts the MIDlet
 * and requires the menu screen, so every test begins there. Board state is planted with setBoard
 * and set inside whilePaused. The tests then press keys and poll with waitFor until the board has
 * settled or a GameState value changes. Every test that enters play, except the time-up test, ends
 * with backToMenu, which leaves through the in-game menu and waits for the loading screen to hand
 * back to the menu.
 */
package com.bf;

import static com.bf.GameDriver.*;
import static org.junit.Assert.*;

import com.bf.config.GameConfig;
import com.bf.config.GameState;
import com.bf.loading.LoadingScreen;
import com.bf.save.SaveData;
import com.engine.core.app.GameCore;
import com.engine.core.app.res.ImageStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of the game, each from the main menu of one running MIDlet.
 */
public class GameJobsTest {
    @Before
    public void toMainMenu() throws Exception {
        start();
        // Failing here stops a test before it starts, so a later failure can't come from a screen
        // an earlier test left open.
        assertSame(midlet().menuScreen, screen());
    }

    @Test
    public void startLoadsThenShowsTheMainMenu() throws Exception {
        // State 0 is the value GameState holds on the main menu, and both image slots must already
        // be loaded when the menu shows.
        assertEquals(0, GameState.state);
        assertNotNull(ImageStore.images[40]);
        assertNotNull(ImageStore.images[5]);
    }

    @Test
    public void newGameAsksForTheTutorialThenPlays() throws Exception {
        // The loop moves the cursor to entry 0 whatever entry an earlier test left it on, and it
        // rereads the cursor after each press.
        while (!get(midlet().menuScreen, "cursor").equals(0)) {
            press(UP);
        }
        press(FIRE);
        waitFor(() -> screen() == board());
        // Dialog 1 is the question asked before play. The left soft key keeps subState at 0, the
        // right one sets it to 1, and the game then reaches subState 2 by itself.
        assertEquals(1, GameState.dialog);
        press(SOFT_LEFT);
        assertEquals(0, GameState.subState);
        press(SOFT_RIGHT);
        assertEquals(1, GameState.subState);
        waitFor(() -> GameState.subState == 2);
        waitFor(() -> settled());
        // A new game starts at level 0, while playLevel(1) in the other tests starts at level 1.
        assertEquals(0, get(board(), "level"));
        backToMenu();
    }

    @Test
    public void aSwapThatMakesARunClearsScoresAndRefills() throws Exception {
        playLevel(1);
        whilePaused(() -> {
            setBoard();
            return null;
        });
        // Two presses right and fire select a tile, and down swaps it with the tile below, which
        // is the swap setBoard lays out to make a run of 5s.
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(DOWN);
        // counts is the board's own array, so waitFor sees each new clear without reading the
        // field again. Index 5 must reach 3 and the score at least 30.
        int[] counts = (int[]) get(board(), "clearCounts");
        waitFor(() -> counts[5] >= 3);
        assertTrue(((Integer) get(board(), "score")).intValue() >= 30);
        waitFor(() -> settled());
        backToMenu();
    }

    @Test
    public void aSwapThatMakesNoRunSlidesBack() throws Exception {
        playLevel(1);
        whilePaused(() -> {
            setBoard();
            return null;
        });
        // Row 4 and the score are read before the swap of columns 3 and 4 on row 4, which makes no
        // run, so both must be the same once the tiles slide back.
        int[] before = ids(4);
        Object score = get(board(), "score");
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(RIGHT);
        waitFor(() -> settled());
        assertArrayEquals(before, ids(4));
        assertEquals(score, get(board(), "score"));
        backToMenu();
    }

    @Test
    public void theThreeItemsHintHammerAndTime() throws Exception {
        playLevel(1);
        whilePaused(() -> {
            setBoard();
            set(board(), "timeLeft", Integer.valueOf(50));
            return null;
        });
        // Key 1 spends a hint. hintMarks then holds 1 at [1][2], a tile of the prepared swap, and
        // 0 at [6][7].
        press('1');
        assertEquals(1, get(board(), "hintCount"));
        int[][] marks = (int[][]) get(board(), "hintMarks");
        assertEquals(1, marks[1][2]);
        assertEquals(0, marks[6][7]);

        // Key 9 spends the time item, which must lift the clock from 50 to at least 68.
        press('9');
        assertEquals(1, get(board(), "timeItemCount"));
        assertTrue(((Integer) get(board(), "timeLeft")).intValue() >= 68);

        press(DOWN);
        press(RIGHT);
        // Key 3 arms the hammer at the cursor. Fire then strikes, the seven kinds' cleared counts
        // must sum to at least 9, and hammerActive turns false.
        press('3');
        assertEquals(1, get(board(), "hammerCount"));
        assertEquals(Boolean.TRUE, get(board(), "hammerActive"));
        press(FIRE);
        int[] counts = (int[]) get(board(), "clearCounts");
        waitFor(() -> counts[0] + counts[1] + counts[2] + counts[3] + counts[4] + counts[5] + counts[6] >= 9);
        assertEquals(Boolean.FALSE, get(board(), "hammerActive"));
        backToMenu();
    }

    @Test
    public void theInGameMenuResumesSetsSoundShowsHelpAndLeaves() throws Exception {
        playLevel(1);
        // The right soft key pauses into state 2 with the in-game menu, and fire on its first
        // entry resumes to state 1.
        press(SOFT_RIGHT);
        assertEquals(2, GameState.state);
        press(FIRE);
        assertEquals(1, GameState.state);

        // The second entry opens page 1. The left soft key leaves sound enabled and closes the
        // page, which menuPage marks with -1.
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        assertEquals(1, GameState.menuPage);
        press(SOFT_LEFT);
        assertTrue(GameConfig.soundEnabled);
        assertEquals(-1, GameState.menuPage);

        // The third entry opens page 2, whose text box must start with the expected string, and
        // the right soft key closes it.
        press(DOWN);
        press(FIRE);
        assertEquals(2, GameState.menuPage);
        String[] texts = (String[]) get(GameCore.textBox, "texts");
        assertTrue(texts[0].startsWith("\u63a7\u5236\u952e"));
        press(SOFT_RIGHT);
        assertEquals(-1, GameState.menuPage);
        // While the game is paused, music stays off even though sound is enabled.
        assertFalse(midlet().musicOn);
        press(UP);
        press(UP);
        press(FIRE);
        // the music follows the sound setting once play runs again
        waitFor(() -> midlet().musicOn);
        backToMenu();
        // Back on the main menu, the cursor reads 1.
        assertEquals(1, get(midlet().menuScreen, "cursor"));
        // the loading pass released the board's images and kept the preloaded and the menu's
        assertNull(ImageStore.images[55]);
        assertNotNull(ImageStore.images[5]);
        assertNotNull(ImageStore.images[40]);
    }

    @Test
    public void timeUpShowsItsScreenAndGoesBackToTheMenu() throws Exception {
        playLevel(1);
        whilePaused(() -> {
            set(board(), "timeLeft", Integer.valueOf(2));
            return null;
        });
        waitFor(() -> GameState.state == 4);
        press(SOFT_RIGHT);
        waitFor(() -> screen() == midlet().menuScreen);
        assertEquals(0, GameState.state);
    }

    @Test
    public void aClearedLevelMovesOnToTheNextAndSavesIt() throws Exception {
        playLevel(1);
        whilePaused(() -> {
            int[] counts = (int[]) get(board(), "clearCounts");
            // Filling every kind's count with 4 meets level 1's quota, so state passes through 3
            // and play goes on at level 2, which SaveData must also hold.
            Arrays.fill(counts, 4);
            return null;
        });
        waitFor(() -> GameState.state == 3);
        waitFor(() -> GameState.state == 1);
        assertEquals(2, get(board(), "level"));
        assertEquals(1, GameState.subState);
        assertEquals(2, SaveData.getInstance().getLevel());
        waitFor(() -> GameState.subState == 2);
        backToMenu();
    }

    @Test
    public void continueStartsAtTheSavedLevel() throws Exception {
        SaveData.getInstance().setLevel(7);
        set(SaveData.class, "instance", null);
        continueGame();
        assertEquals(7, get(board(), "level"));
        backToMenu();
    }

    /**
     * Opens the in-game menu and picks its fourth entry, where GameState.dialog reads 0. The left
     * soft key then shows the loading screen, which hands over to the main menu.
     */
    static void backToMenu() throws Exception {
        press(SOFT_RIGHT);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(0, GameState.dialog);
        press(SOFT_LEFT);
        assertTrue(screen() instanceof LoadingScreen);
        waitFor(() -> screen() == midlet().menuScreen);
    }
}
