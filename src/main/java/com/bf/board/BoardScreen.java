/*
 * Runs a match-three board: beforeUpdate reads keys, update updates the game, and paint draws the
 * frame, all sharing the cell grid, per-cell flags, timers and the GameState fields. A player swap
 * moves tile ids between cells at once and sets slide offsets. Tick waits until no cell is empty
 * or sliding, then scans for runs of three and marks them in cellFlags. Paint runs the slides
 * down, then scores and empties the marked cells, so a clear only counts once paint has run over
 * that cell. Tick then refills the emptied cells from the top row, and the refill leads to another
 * match scan. A level is won when every tile kind reaches a clear quota of level + 3 before the
 * countdown runs out.
 */
package com.bf.board;

import com.bf.audio.SoundManager;
import com.bf.config.AppFlags;
import com.bf.config.GameConfig;
import com.bf.config.GameState;
import com.bf.engine.GameEngine;
import com.bf.midlet.BF_MIDlet;
import com.bf.save.SaveData;
import com.bf.ui.ColorPalette;
import com.bf.ui.DialogText;
import com.bf.ui.TiledBackground;
import com.engine.core.app.GameCore;
import com.engine.core.app.res.ImageStore;
import com.engine.core.app.screen.Screen;
import com.engine.core.app.sprite.AnimatedSprite;
import com.engine.util.draw.ImageDraw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class BoardScreen extends Screen {
    /**
     * Image indices; resetBoard picks one at random as backdropIndex, and paint draws it as the
     * backdrop at the screen origin every frame.
     */
    private int[] backdropImages = {17, 18, 19};
    /**
     * Images of the burst drawn at the cursor when the hammer goes off, indexed through
     * effectFrameSeq.
     */
    private int[] effectFrames = {43, 44, 45};
    /**
     * The two images of the combo banner; comboBannerFrameSeq switches between entry 0 and entry
     * 1. greatBannerFrames plays the same part for the great banner.
     */
    private int[] comboBannerFrames = {46, 47};
    private int[] greatBannerFrames = {46, 47};
    /**
     * paintHud picks one of these at random as the tip popup image each time the number of
     * completed tile kinds changes.
     */
    private int[] tipImages = {56, 57};
    /**
     * Images of the pulse drawn at the cursor when the hammer fires, stepped through by
     * pulseFrameSeq.
     */
    private int[] pulseFrames = {50, 51, 52};
    /**
     * Holds imageIds as Integer objects for ImageStore.load and unload. loadResources fills it only
     * when its size differs from imageIds.length, so the list is built once and then reused.
     */
    private Vector idList = new Vector();
    /**
     * Image indices that loadResources asks ImageStore to load and unloadResources asks it to
     * release.
     */
    private int[] imageIds = {2, 10, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 62, 63};
    private int level = 0;
    /**
     * Levels run from 0 to levelCount - 1; nextLevel switches to state 5 instead of building a
     * board once level reaches this count.
     */
    private int levelCount = 45;
    private int score;
    private int shownScore;
    /**
     * A level's full time is timeLimit - level seconds, for example 90 on level 0 and 46 on level
     * 44. addTime caps timeLeft at that value, and the time bar uses it as its full width.
     */
    private int timeLimit = 90;
    private int timeLeft = timeLimit;
    /**
     * Tick takes one second from timeLeft whenever at least this many milliseconds have passed
     * since lastTimeStep.
     */
    private int timeStepMs = 1000;
    private long lastTimeStep;
    /**
     * comboCount and matchCount both rise by one for every tile cleared in paint, and every player
     * swap resets both. Cascades that follow one swap therefore add up. matchCount reaching
     * matchThreshold starts the combo banner, and comboCount reaching comboThreshold starts the
     * great banner.
     */
    private int comboCount;
    private int comboThreshold = 7;
    private int matchCount;
    private int matchThreshold = 4;
    /**
     * paintHud counts completed kinds into completedKinds on every paint. It compares the count
     * with lastCompletedKinds to detect that a kind has just reached its quota.
     */
    private int lastCompletedKinds;
    private int completedKinds;
    private int backdropIndex;
    /**
     * Tile kind whose clears score 20 instead of 10; resetBoard picks it at random and the HUD
     * shows it in the lower right.
     */
    private int targetTile;
    private int tileIconFrames = 7;
    /**
     * Normal tiles use ids 0 to tileKinds - 1 and -1 marks an empty cell. Ids of tileKinds and
     * above are bonus blocks, which are drawn from a separate strip and are never scored.
     */
    private int boardCols = 8;
    private int boardRows = 7;
    private int tileKinds = 7;
    /**
     * Board origin, set on the first paint from Screen.originX/originY. The cell positions in
     * cells[][][1..2] are derived from it.
     */
    private int boardX = 0;
    private int boardY = 0;
    // Per cell: [0] tile id (-1 empty), [1] x, [2] y, [3..6] pending slide offsets
    private int[][][] cells = new int[boardRows][boardCols][7];
    /**
     * cellSize + cellGap = 24 is the row pitch and the distance every slide offset starts from.
     * Columns are laid out at cellSize + cellGap - 1 = 23 pixels apart.
     */
    private int cellSize = 22;
    private int cellGap = 2;
    /**
     * Paint reduces a nonzero slide offset by this many pixels each frame, so a 24-pixel slide
     * finishes in 3 paints.
     */
    private int slideSpeed = 8;
    /**
     * Per cell: [0] is 0 for nothing, 1 for marked for clearing, or 2 while the clear animation
     * plays; [1] is the current frame of that animation.
     */
    private int[][][] cellFlags = new int[boardRows][boardCols][2];
    /**
     * Time of the last clear-animation frame step per cell; the frame advances when flashInterval
     * has passed since this time.
     */
    private long[][] flagTimes = new long[boardRows][boardCols];
    private int flashInterval = 100;
    private int flagFrameCount = 5;
    private int cursorCol;
    private int cursorRow;
    /**
     * Cursor animation: cursorFrame cycles 0 to cursorFrameCount - 1, advancing every
     * cursorFrameDelay ms, except while selecting, when it is held at selectFrame.
     */
    private int cursorFrame = 0;
    private int cursorFrameCount = 4;
    private int cursorFrameDelay = 250;
    private long cursorFrameTime;
    private boolean selecting;
    private int selectFrame = 2;
    /**
     * 0 means no swap is waiting. 1 means a player swap waits for the next match scan. 2 means the
     * scan found no run, so tick puts the two tiles back.
     */
    private int pendingSwap;
    /**
     * One row per swapped cell: row, column, the id it held before the swap, and the slide offset
     * slot that makes the tile slide back if the swap is reverted.
     */
    private int[][] swapRecord = new int[2][4];
    /**
     * Set by isBoardIdle whenever the board is not settled, and by setSubState(2); tick runs one
     * match scan once the board is idle again and then clears it.
     */
    private boolean needsMatchCheck;
    private int timerIconFrame;
    private int timerIconFrames = 6;
    private long timerIconTime;
    private int timerIconDelay = 150;
    private int buttonFrames = 2;
    private int menuEntryFrames = 8;
    private int hammerGlowFrames = 4;
    private int hintGlowFrames = 4;
    private int popupFrames = 4;
    private int blockFrames = 9;
    /**
     * Milliseconds after the last hasNoValidSwap call before tick tests the board for a dead
     * position and rerolls tiles.
     */
    private int idleLimit = 15000;
    private long lastIdleCheck;
    /**
     * Tiles cleared so far on this level per kind, indexed by tile id; the level ends when every
     * entry reaches level + 3.
     */
    private int[] clearCounts = new int[tileKinds];
    /**
     * Ping-pong frame order 0,1,2,3,2,1, shared by the hint glow (hintGlowIndex) and the hammer
     * area highlight (hammerGlowIndex).
     */
    private int[] animFrameSeq = {0, 1, 2, 3, 2, 1};
    /**
     * Each level starts with this many of each of the three items; resetBoard restores all three
     * counts.
     */
    private int itemStartCount = 2;
    private int hintCount = itemStartCount;
    /**
     * 1 on cells that hasNoValidSwap(false) found able to make a match by swapping with a
     * neighbour. Paint draws a glow on them until hintDuration has passed since hintStartTime,
     * then zeroes them.
     */
    private int[][] hintMarks = new int[boardRows][boardCols];
    private int hintGlowIndex;
    private int hintGlowDelay = 250;
    private int hintDuration = 3000;
    private long hintGlowTime;
    private long hintStartTime;
    /**
     * Hammer item: while hammerActive, paint highlights the 3x3 area around the cursor. When
     * hammerDuration ms have passed since hammerStartTime, paint clears that area.
     */
    private int hammerCount = itemStartCount;
    private boolean hammerActive = false;
    private int hammerGlowIndex;
    private int hammerGlowDelay = 250;
    private int hammerDuration = 10000;
    private long hammerGlowTime;
    private long hammerStartTime;
    private int timeItemCount = itemStartCount;
    /**
     * One animated sprite per cell, created in loadResources and nulled in unloadResources;
     * paintCell uses them for every normal tile drawn in the grid.
     */
    private AnimatedSprite[][] gemSprites = new AnimatedSprite[boardRows][boardCols];
    private int blinkInterval = 3000;
    /**
     * Every blinkInterval ms tick sets blinkRequested; paint consumes it after one pass over the
     * grid, during which paintCell may start idle gems blinking.
     */
    private long blinkTime;
    private boolean blinkRequested;
    /**
     * Per-cell gem animation state, read and updated only in paintCell.
     */
    private int[][][] gemStates = new int[boardRows][boardCols][1];
    /**
     * A bonus round spawns one bonus block after bonusDelay ms. Carrying it to the bottom row
     * records a flag in the save data. bonusDone keeps it from being collected twice.
     */
    private boolean bonusRound = false;
    private int bonusDelay = 10000;
    private long bonusStartTime;
    private int bonusTileId;
    private boolean bonusDone = false;
    /**
     * False until the first paint computes boardX/boardY and the cell coordinates.
     */
    private boolean layoutDone = false;
    private boolean comboBannerShowing = false;
    private long comboBannerTime;
    /**
     * Per step of the combo banner: the frame to show, the x offset from screen centre, and how
     * long to hold it. The banner moves in from -150 over three 20 ms steps, holds at the centre
     * for four 100 ms steps, then leaves toward +150.
     */
    private int[] comboBannerFrameSeq = {0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
    private int[] comboBannerOffsets = {-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
    private int[] comboBannerDelays = {20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
    private int comboBannerIndex;
    private boolean greatBannerShowing = false;
    private long greatBannerTime;
    private int[] greatBannerFrameSeq = {0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
    private int[] greatBannerOffsets = {-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
    private int[] greatBannerDelays = {20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
    private int greatBannerIndex;
    private boolean tipShowing = false;
    private long tipTime;
    private int tipFrameDelay = 50;
    /**
     * The tip popup plays this ping-pong sequence twice, one step per tipFrameDelay ms, and then
     * hides itself.
     */
    private int[] tipFrameSeq = {0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1};
    private int tipFrameIndex;
    private int tipImageIndex;
    private boolean effectShowing = false;
    private long effectTime;
    /**
     * The burst holds its first two frames 100 ms each and the last frame for five 10 ms steps
     * before it disappears.
     */
    private int[] effectFrameSeq = {0, 1, 2, 2, 2, 2, 2};
    private int[] effectDelays = {100, 100, 10, 10, 10, 10, 10};
    private int effectIndex;
    private int effectX;
    private int effectY;
    private boolean pulseShowing = false;
    private long pulseTime;
    private int[] pulseFrameSeq = {0, 1, 2};
    private int[] pulseDelays = {100, 100, 100};
    private int pulseIndex;
    private int pulseX;
    private int pulseY;
    private boolean hitShowing = false;
    private long hitTime;
    private int hitFrameCount = 8;
    /**
     * Downward offsets for the collected bonus block as it drops from its cell, one per
     * hitFrameDelay ms, over 8 steps.
     */
    private int[] hitYOffsets = {0, 2, 5, 9, 14, 20, 27, 35};
    private int hitFrameDelay = 10;
    private int hitIndex;
    private int hitX;
    private int hitY;
    private int hitId;
    /**
     * Time the level-cleared image stays on screen in state 3 before paint calls nextLevel.
     */
    private int levelClearedDelay = 2000;
    private long levelClearedTime;
    /**
     * Time the level intro (subState 1) stays up before paint starts play with subState 2.
     */
    private int introDelay = 2000;
    private long introTime;
    /**
     * Whole seconds of hammer time left, computed in paint; tick uses it to hold the hammer
     * countdown while the menu is open.
     */
    private int hammerSecondsLeft;

    /**
     * Starts at level 0, stores it in the save data, and opens dialog 1, whose answer chooses
     * subState 0 (a paged text box) or subState 1 (the level intro).
     */
    public final void startNewGame() {
        setState(1, true);
        level = 0;
        resetBoard();
        SaveData.getInstance().setLevel(level);
        GameState.dialog = 1;
    }

    public final void continueGame() {
        // One is subtracted because nextLevel increments first. A saved level of 7 therefore
        // resumes level 7, and a saved level of 45 or more leads straight to state 5.
        level = SaveData.getInstance().getLevel() - 1;
        nextLevel();
    }

    /**
     * Advances the level; the caller must have left level at the one just played.
     */
    private void nextLevel() {
        ++level;
        if (level >= levelCount) {
            setState(5, true);
            return;
        }
        setState(1, true);
        // subState 1 records introTime, so the intro image shows for introDelay ms before play
        // begins.
        setSubState(1, true);
        SaveData.getInstance().setLevel(level);
        resetBoard();
    }

    /**
     * When flag is false only the state number is stored. Returning from the menu uses this so
     * that GameState.menuCursor and menuPage keep their values.
     */
    private void setState(int i, boolean flag) {
        GameState.state = i;
        if (!flag) {
            return;
        }
        switch (i) {
            case 1:
                return;
            case 2:
                // Opening the menu always starts on the list (menuPage -1) with the first entry
                // selected.
                GameState.menuCursor = 0;
                GameState.menuPage = -1;
                return;
            case 3:
                // Starts the delay that paint waits out before calling nextLevel.
                levelClearedTime = GameCore.now;
                return;
            case 4:
            default:
                return;
        }
    }

    private void setSubState(int i, boolean flag) {
        GameState.subState = i;
        switch (i) {
            case 0:
            default:
                return;
            case 1:
                introTime = GameCore.now;
                return;
            case 2:
                // Makes the first tick of play scan the board once it has settled.
                needsMatchCheck = true;
                return;
        }
    }

    /**
     * Every cell becomes -1 here, and tick's refill then rebuilds the board from the top row, one
     * row per settle.
     */
    private void resetBoard() {
        GameState.dialog = -1;
        backdropIndex = GameCore.random(backdropImages.length);
        targetTile = GameCore.random(tileKinds);
        cursorCol = 0;
        cursorRow = 0;
        // Level 10, for example, starts with 80 seconds, which is also that level's cap.
        timeLeft = timeLimit - level;
        score = 0;
        int i = 0;
        while (i < clearCounts.length) {
            clearCounts[i] = 0;
            i++;
        }
        i = 0;
        while (i < boardRows) {
            int j = 0;
            while (j < boardCols) {
                cells[i][j][0] = -1;
                j++;
            }
            i++;
        }
        hintCount = itemStartCount;
        hammerCount = itemStartCount;
        timeItemCount = itemStartCount;
        matchCount = 0;
        comboCount = 0;
        lastCompletedKinds = 0;
        completedKinds = 0;
        bonusTileId = -1;
        // Levels 0, 5, 10 up to 40 are bonus rounds; bonusStartTime starts the wait before the
        // bonus block appears.
        if (level % 5 == 0) {
            bonusRound = true;
            bonusDone = false;
            bonusStartTime = GameCore.now;
            return;
        }
        bonusRound = false;
    }

    public final void beforeUpdate() {
        // An open dialog takes all input, so nothing behind it reacts to keys.
        switch (GameState.dialog) {
            // Dialog 0: key 0x8000 calls resumeGame, and key 0x10000 closes the dialog and returns
            // to the menu list.
            case 0:
                if (GameEngine.instance.consumePressed(0x8000)) {
                    BF_MIDlet.instance.resumeGame();
                    GameState.dialog = -1;
                    return;
                }
                if (GameEngine.instance.consumePressed(0x10000)) {
                    GameState.menuPage = -1;
                    GameState.dialog = -1;
                    return;
                }
                break;
            // Dialog 1 decides where level 0 begins: key 0x8000 goes to the text box (subState 0),
            // and key 0x10000 goes straight to the level intro.
            case 1:
                if (GameEngine.instance.consumePressed(0x8000)) {
                    setSubState(0, true);
                    GameState.dialog = -1;
                    return;
                }
                if (GameEngine.instance.consumePressed(0x10000)) {
                    setSubState(1, true);
                    GameState.dialog = -1;
                    return;
                }
                break;
            default:
                switch (GameState.state) {
                    case 1:
                        switch (GameState.subState) {
                            case 0:
                                if (GameEngine.instance.consumePressed(0x8000)) {
                                    // scroll returns true once the text cannot page further, and
                                    // only then does play move on to the intro.
                                    if (GameCore.textBox.scroll(0, 1)) {
                                        setSubState(1, true);
                                    }
                                    return;
                                } else if (GameEngine.instance.consumePressed(0x10000)) {
                                    setSubState(1, true);
                                    return;
                                } else {
                                    return;
                                }
                            case 1:
                            default:
                                return;
                            case 2:
                                // Key 0x10000 opens the menu during play. Each nested check below
                                // tests a pair of key codes, and the first pair held decides the
                                // action.
                                if (Screen.isKeyDown(0x10000)) {
                                    setState(2, true);
                                    return;
                                }
                                // Key 0x4000 or 32 handles selection. Key 1024 or 4 moves the
                                // cursor to the previous row, 0x800 or 256 to the next row, 0x1000
                                // or 16 to the previous column, and 0x2000 or 64 to the next
                                // column.
                                if (!Screen.isKeyDown(0x4000)
                                        && !Screen.isKeyDown(32)) {
                                    if (!Screen.isKeyDown(1024)
                                            && !Screen.isKeyDown(4)) {
                                        if (!Screen.isKeyDown(0x800)
                                                && !Screen.isKeyDown(256)) {
                                            if (!Screen.isKeyDown(0x1000)
                                                    && !Screen.isKeyDown(16)) {
                                                if (!Screen.isKeyDown(0x2000)
                                                        && !Screen.isKeyDown(64)) {
                                                    // The three item keys (2, 8 and 512) act only when
                                                    // no cell is empty or sliding.
                                                    if (Screen.isKeyDown(2)
                                                            && isBoardIdle()) {
                                                        if (hintCount > 0) {
                                                            hintCount--;
                                                            // Used for the hintMarks it writes, not for its
                                                            // return value. Setting both timers starts the glow
                                                            // animation and the hintDuration window.
                                                            hasNoValidSwap(false);
                                                            hintGlowTime = hintStartTime = GameCore.now;
                                                        }
                                                        return;
                                                    } else if (Screen.isKeyDown(8)
                                                            && isBoardIdle()) {
                                                        // Only one hammer can run at a time; the count is
                                                        // not spent while one is active.
                                                        if (hammerCount > 0 && !hammerActive && isBoardIdle()) {
                                                            hammerCount--;
                                                            hammerActive = true;
                                                            hammerGlowTime = hammerStartTime = GameCore.now;
                                                        }
                                                        return;
                                                    } else if (Screen.isKeyDown(512)
                                                            && isBoardIdle()) {
                                                        if (timeItemCount > 0) {
                                                            timeItemCount--;
                                                            // addTime clamps at the level's full time. On level
                                                            // 0 with 80 seconds left, the item therefore gives
                                                            // only 10 seconds.
                                                            addTime(20);
                                                        }
                                                        return;
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    swapCell(8192);
                                                    return;
                                                }
                                            }
                                            swapCell(4096);
                                            return;
                                        }
                                        swapCell(2048);
                                        return;
                                    }
                                    swapCell(1024);
                                    return;
                                }
                                if (hammerActive) {
                                    // A select press while the hammer runs ends its timer, so the
                                    // next paint sets it off at the cursor at once.
                                    hammerStartTime = 0;
                                    return;
                                }

                                // Selection can always be cancelled but starts only on a settled
                                // board. The following move key then performs the swap.
                                if (selecting || isBoardIdle()) {
                                    selecting = !selecting;
                                }
                                break;
                        }
                        return;
                    case 2:
                        // Menu pages: -1 is the list. Pages 0 and 3 take no input here. Page 1
                        // sets GameConfig.soundEnabled, and page 2 is a scrollable text page.
                        switch (GameState.menuPage) {
                            case 0:
                                return;
                            case 1:
                                if (Screen.isKeyDown(0x8000)) {
                                    // updateMusic copies this flag into midlet.musicOn and starts
                                    // or stops the music to match.
                                    GameConfig.soundEnabled = true;
                                    GameState.menuPage = -1;
                                    return;
                                }
                                if (Screen.isKeyDown(0x10000)) {
                                    GameConfig.soundEnabled = false;
                                    GameState.menuPage = -1;
                                    return;
                                }
                                return;
                            case 2:
                                if (Screen.isKeyDown(0x10000)) {
                                    GameState.menuPage = -1;
                                    return;
                                }
                                if (!Screen.isKeyDown(1024)
                                        && !Screen.isKeyDown(4)) {
                                    if (!Screen.isKeyDown(0x800)
                                            && !Screen.isKeyDown(256)) {
                                        return;
                                    }
                                    // Key 0x800 or 256 scrolls the text forward, and key 1024 or 4
                                    // scrolls it back.
                                    GameCore.textBox.scroll(0, 1);
                                    return;
                                } else {
                                    GameCore.textBox.scroll(0, -1);
                                    return;
                                }
                            case 3:
                                return;
                            default:
                                if (!Screen.isKeyDown(0x4000)
                                        && !Screen.isKeyDown(32)) {
                                    if (!Screen.isKeyDown(1024)
                                            && !Screen.isKeyDown(4)) {
                                        if (!Screen.isKeyDown(0x800)
                                                && !Screen.isKeyDown(256)) {
                                            return;
                                        }
                                        moveMenuCursor(1);
                                        return;
                                    }
                                    moveMenuCursor(-1);
                                    return;
                                }
                                // Select opens the page numbered by the cursor. Entry 0 returns to
                                // play and leaves menuPage at 0. Entry 3 opens dialog 0. Entries 1
                                // and 2 are handled as pages from the next call on.
                                int i = GameState.menuCursor;
                                GameState.menuPage = GameState.menuCursor;
                                if (i == 0) {
                                    setState(1, false);
                                    return;
                                }
                                if (i == 3) {
                                    GameState.dialog = 0;
                                    return;
                                }
                        }
                        return;
                    case 3:
                    default:
                        return;
                    case 4:
                        // On the time-up (4) and final (5) screens, key 0x10000 calls resumeGame.
                        if (Screen.isKeyDown(0x10000)) {
                            BF_MIDlet.instance.resumeGame();
                            return;
                        }
                        break;
                    case 5:
                        if (Screen.isKeyDown(0x10000)) {
                            BF_MIDlet.instance.resumeGame();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Wraps within 0 to 3: moving back from 0 gives 3, and moving on from 3 gives 0.
     */
    private static void moveMenuCursor(int i) {
        if ((GameState.menuCursor += i) < 0) {
            GameState.menuCursor = 3;
        }
        if (GameState.menuCursor > 3) {
            GameState.menuCursor = 0;
        }
    }

    /**
     * True only when no cell is empty and every slide offset is 0. A false result also sets
     * needsMatchCheck, so the board is always scanned after movement stops.
     */
    private boolean isBoardIdle() {
        int i = 0;
        while (i < boardRows) {
            int j = 0;
            while (j < boardCols) {
                if (cells[i][j][0] == -1 || cells[i][j][3] != 0
                        || cells[i][j][4] != 0 || cells[i][j][5] != 0
                        || cells[i][j][6] != 0) {
                    needsMatchCheck = true;
                    return false;
                }
                j++;
            }
            i++;
        }
        return true;
    }

    /**
     * Takes the key code of a direction and moves the cursor one cell, wrapping at the board
     * edges. A wrapped move never swaps. When selecting, the cell the cursor lands on trades ids
     * with the cell it left, and each cell gets a slide offset so its tile is drawn from the other
     * cell's position.
     */
    private void swapCell(int i) {
        switch (i) {
            // Moving to the previous row puts the lower tile into row cursorRow with offset [3]
            // (drawn 24 px lower and sliding up). The upper tile goes to row cursorRow + 1 with
            // offset [4] (drawn higher and sliding down).
            case 1024:
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = boardRows - 1;
                    break;
                } else {
                    if (selecting) {
                        pendingSwap = 1;
                        swapRecord[0][0] = cursorRow;
                        swapRecord[0][1] = cursorCol;
                        swapRecord[0][2] = cells[cursorRow][cursorCol][0];
                        swapRecord[0][3] = 3;
                        swapRecord[1][0] = cursorRow + 1;
                        swapRecord[1][1] = cursorCol;
                        swapRecord[1][2] = cells[cursorRow + 1][cursorCol][0];
                        swapRecord[1][3] = 4;
                        int j = cells[cursorRow][cursorCol][0];
                        cells[cursorRow][cursorCol][0] = cells[cursorRow + 1][cursorCol][0];
                        cells[cursorRow][cursorCol][3] = cellSize + cellGap;
                        cells[cursorRow + 1][cursorCol][0] = j;
                        cells[cursorRow + 1][cursorCol][4] = cellSize + cellGap;
                        // Every swap starts a new count for the combo and great banners.
                        matchCount = 0;
                        comboCount = 0;
                    }
                    break;
                }
            // Moving to the next row mirrors the case above: the tile arriving from above slides
            // down with [4], and the other slides up with [3].
            case 2048:
                cursorRow++;
                if (cursorRow >= boardRows) {
                    cursorRow = 0;
                    break;
                } else {
                    if (selecting) {
                        pendingSwap = 1;
                        swapRecord[0][0] = cursorRow;
                        swapRecord[0][1] = cursorCol;
                        swapRecord[0][2] = cells[cursorRow][cursorCol][0];
                        swapRecord[0][3] = 4;
                        swapRecord[1][0] = cursorRow - 1;
                        swapRecord[1][1] = cursorCol;
                        swapRecord[1][2] = cells[cursorRow - 1][cursorCol][0];
                        swapRecord[1][3] = 3;
                        int j = cells[cursorRow][cursorCol][0];
                        cells[cursorRow][cursorCol][0] = cells[cursorRow - 1][cursorCol][0];
                        cells[cursorRow][cursorCol][4] = cellSize + cellGap;
                        cells[cursorRow - 1][cursorCol][0] = j;
                        cells[cursorRow - 1][cursorCol][3] = cellSize + cellGap;
                        matchCount = 0;
                        comboCount = 0;
                    }
                    break;
                }
            // Moving to the previous column uses [5] (drawn to the right and sliding left) and [6]
            // (drawn to the left and sliding right).
            case 4096:
                cursorCol--;
                if (cursorCol >= 0) {
                    if (selecting) {
                        pendingSwap = 1;
                        swapRecord[0][0] = cursorRow;
                        swapRecord[0][1] = cursorCol;
                        swapRecord[0][2] = cells[cursorRow][cursorCol][0];
                        swapRecord[0][3] = 5;
                        swapRecord[1][0] = cursorRow;
                        swapRecord[1][1] = cursorCol + 1;
                        swapRecord[1][2] = cells[cursorRow][cursorCol + 1][0];
                        swapRecord[1][3] = 6;
                        int j = cells[cursorRow][cursorCol][0];
                        cells[cursorRow][cursorCol][0] = cells[cursorRow][cursorCol + 1][0];
                        cells[cursorRow][cursorCol][5] = cellSize + cellGap;
                        cells[cursorRow][cursorCol + 1][0] = j;
                        cells[cursorRow][cursorCol + 1][6] = cellSize + cellGap;
                        matchCount = 0;
                        comboCount = 0;
                    }
                    break;
                } else {
                    cursorCol = boardCols - 1;
                    break;
                }
            // Moving to the next column mirrors the previous case.
            case 8192:
                cursorCol++;
                if (cursorCol >= boardCols) {
                    cursorCol = 0;
                    break;
                } else {
                    if (selecting) {
                        pendingSwap = 1;
                        swapRecord[0][0] = cursorRow;
                        swapRecord[0][1] = cursorCol;
                        swapRecord[0][2] = cells[cursorRow][cursorCol][0];
                        swapRecord[0][3] = 6;
                        swapRecord[1][0] = cursorRow;
                        swapRecord[1][1] = cursorCol - 1;
                        swapRecord[1][2] = cells[cursorRow][cursorCol - 1][0];
                        swapRecord[1][3] = 5;
                        int j = cells[cursorRow][cursorCol][0];
                        cells[cursorRow][cursorCol][0] = cells[cursorRow][cursorCol - 1][0];
                        cells[cursorRow][cursorCol][6] = cellSize + cellGap;
                        cells[cursorRow][cursorCol - 1][0] = j;
                        cells[cursorRow][cursorCol - 1][5] = cellSize + cellGap;
                        matchCount = 0;
                        comboCount = 0;
                    }
                    break;
                }
        }
        // Any move, with or without a swap, ends selection, so each swap needs a fresh select
        // press.
        selecting = false;
    }

    /**
     * Does nothing while a dialog is open. During play the steps run in a fixed order: match scan,
     * dead-board reroll, bonus handling, swap revert, clock, level-complete test, banners, then
     * gravity.
     */
    public final void update() {
        // Keeps the music in step with the sound setting before the board's own step.
        BF_MIDlet.instance.processState();
        switch (GameState.dialog) {
            case 0:
                return;
            case 1:
                return;
            default:
                switch (GameState.state) {
                    case 1:
                        switch (GameState.subState) {
                            case 2:
                                // The scan runs only on a fully settled board, so empty cells (-1)
                                // never take part in a run.
                                if (isBoardIdle() && needsMatchCheck) {
                                    needsMatchCheck = false;
                                    int j = 0;
                                    while (j < boardRows) {
                                        int i1 = 0;
                                        // i1 stops at boardCols - 3, so i1 + 2 is at most the last
                                        // column; the vertical scan below uses the same bound for
                                        // rows.
                                        while (i1 < boardCols - 2) {
                                            if (cells[j][i1][0] == cells[j][i1 + 1][0] && cells[j][i1 + 1][0] == cells[j][i1 + 2][0]) {
                                                cellFlags[j][i1][0] = 1;
                                                cellFlags[j][i1 + 1][0] = 1;
                                                cellFlags[j][i1 + 2][0] = 1;
                                                // A run found anywhere on the board makes the
                                                // waiting swap count as valid.
                                                if (pendingSwap == 1) {
                                                    pendingSwap = 0;
                                                }
                                            }
                                            i1++;
                                        }
                                        j++;
                                    }
                                    for (j = 0; j < boardRows - 2; j++) {
                                        for (int j1 = 0; j1 < boardCols; j1++) {
                                            if (cells[j][j1][0] == cells[j + 1][j1][0] && cells[j + 1][j1][0] == cells[j + 2][j1][0]) {
                                                cellFlags[j][j1][0] = 1;
                                                cellFlags[j + 1][j1][0] = 1;
                                                cellFlags[j + 2][j1][0] = 1;
                                                if (pendingSwap == 1) {
                                                    pendingSwap = 0;
                                                }
                                            }
                                        }
                                    }
                                    // A swap that produced no match gets undone
                                    if (pendingSwap == 1) {
                                        pendingSwap = 2;
                                    }
                                }
                                // hasNoValidSwap is called only after idleLimit ms, and it resets
                                // lastIdleCheck itself. A dead board is therefore tested and
                                // rerolled at most once per idleLimit.
                                if (GameCore.now - lastIdleCheck >= idleLimit && hasNoValidSwap(true)) {
                                    for (int k = 0; k < boardRows; k++) {
                                        for (int k1 = 0; k1 < boardCols; k1++) {
                                            // Roughly one normal tile in three gets a new random
                                            // kind; bonus blocks and empty cells are left alone.
                                            if (GameCore.random(3) == 0 && cells[k][k1][0] >= 0 && cells[k][k1][0] < tileKinds) {
                                                cells[k][k1][0] = GameCore.random(tileKinds);
                                            }
                                        }
                                    }
                                    needsMatchCheck = true;
                                }
                                if (bonusRound) {
                                    if (!bonusDone) {
                                        for (int l = 0; l < boardCols; l++) {
                                            // Any bonus-range id in the bottom row is collected,
                                            // but only when no swap is waiting or being reverted.
                                            if (cells[boardRows - 1][l][0] >= tileKinds && pendingSwap == 0) {
                                                int[] ai = SaveData.getInstance().getBonusFlags();
                                                // The flag slot is the bonus round's number: level
                                                // 15 writes index 3.
                                                ai[level / 5] = 1;
                                                SaveData.getInstance().setBonusFlags(ai);
                                                if (!hitShowing) {
                                                    hitShowing = true;
                                                    hitX = cells[boardRows - 1][l][1];
                                                    hitY = cells[boardRows - 1][l][2];
                                                    hitId = cells[boardRows - 1][l][0];
                                                    hitTime = GameCore.now;
                                                }
                                                // Emptying the cell lets gravity pull the column
                                                // down, and the dropping copy is drawn by the hit
                                                // animation in paint.
                                                cells[boardRows - 1][l][0] = -1;
                                                bonusDone = true;
                                            }
                                        }
                                    }
                                    // Spawns the block once: bonusTileId stays -1 until bonusDelay
                                    // has passed. The id is tileKinds + level / 5, so level 10
                                    // gives 9. It overwrites whatever sits in a random top-row
                                    // cell.
                                    if (bonusTileId == -1 && GameCore.now - bonusStartTime >= bonusDelay) {
                                        bonusTileId = tileKinds + level / 5;
                                        cells[0][GameCore.random(boardCols)][0] = bonusTileId;
                                    }
                                }
                                if (pendingSwap == 2) {
                                    pendingSwap = 0;
                                    // Restores both recorded ids and sets the recorded offset
                                    // slots, so each tile slides back from where the swap had put
                                    // it.
                                    cells[swapRecord[0][0]][swapRecord[0][1]][0] = swapRecord[0][2];
                                    cells[swapRecord[0][0]][swapRecord[0][1]][swapRecord[0][3]] = cellSize + cellGap;
                                    cells[swapRecord[1][0]][swapRecord[1][1]][0] = swapRecord[1][2];
                                    cells[swapRecord[1][0]][swapRecord[1][1]][swapRecord[1][3]] = cellSize + cellGap;
                                }
                                if (GameCore.now - lastTimeStep >= timeStepMs) {
                                    lastTimeStep = GameCore.now;
                                    // One second per timeStepMs; reaching 0 inside addTime
                                    // switches to state 4.
                                    addTime(-1);
                                }
                                // Level is cleared once every tile kind reached its quota
                                int j2 = 0;
                                while (true) {
                                    if (j2 >= clearCounts.length) {
                                        setState(3, true);
                                        break;
                                    }
                                    // The quota rises with the level: 3 of each of the 7 kinds on
                                    // level 0, and 47 of each on level 44.
                                    if (clearCounts[j2] < level + 3) {
                                        break;
                                    }
                                    j2++;
                                }
                                // matchCount takes precedence. The great banner is considered only
                                // on a tick when the combo banner is showing or matchCount is
                                // below its threshold.
                                if (!comboBannerShowing && matchCount >= matchThreshold) {
                                    if (!comboBannerShowing) {
                                        comboBannerShowing = true;
                                        comboBannerTime = GameCore.now;
                                    }
                                    matchCount = 0;
                                } else if (comboCount >= comboThreshold) {
                                    if (!greatBannerShowing) {
                                        greatBannerShowing = true;
                                        greatBannerTime = GameCore.now;
                                    }
                                    comboCount = 0;
                                }
                                if (!blinkRequested && GameCore.now - blinkTime >= blinkInterval) {
                                    blinkTime = GameCore.now;
                                    blinkRequested = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // Drop tiles into empty cells and spawn new ones in the top row
                        for (int k3 = 0; k3 < boardRows; k3++) {
                            for (int j3 = 0; j3 < boardCols; j3++) {
                                // An empty top-row cell gets a random normal tile that starts 24
                                // px higher and slides down into place.
                                if (cells[k3][j3][0] == -1 && k3 == 0) {
                                    cells[k3][j3][0] = GameCore.random(tileKinds);
                                    cells[k3][j3][4] = cellSize + cellGap;
                                } else if (cells[k3][j3][0] == -1 && k3 != 0 && cells[k3 - 1][j3][0] != -1 && cells[k3 - 1][j3][4] == 0) {
                                    cells[k3][j3][0] = cells[k3 - 1][j3][0];
                                    cells[k3][j3][4] = cellSize + cellGap;
                                    cells[k3 - 1][j3][0] = -1;
                                } else if (cells[k3][j3][0] == -1 && k3 != 0 && cells[k3 - 1][j3][0] == -1) {
                                    break;
                                }
                            }

                        }
                        return;
                    case 2:
                        // While the menu is open, hammerStartTime is moved forward so that the
                        // remaining whole seconds stay at hammerSecondsLeft. With 3 left, for
                        // example, the start becomes now - 7000 and paint keeps computing 3.
                        if (hammerActive && hammerSecondsLeft > 0) {
                            hammerStartTime = GameCore.now - (hammerDuration - hammerSecondsLeft * 1000);
                        }
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Changes the clock and clamps it to the range 0 to timeLimit - level. Reaching 0 sets state
     * 4. On level 4, for example, 80 + 20 gives 86.
     */
    private void addTime(int i) {
        timeLeft += i;
        if (timeLeft <= 0) {
            timeLeft = 0;
            setState(4, true);
        }
        if (timeLeft >= timeLimit - level) {
            timeLeft = timeLimit - level;
        }
    }

    // Tries every neighbour swap; returns true when none of them forms a match
    private boolean hasNoValidSwap(boolean flag) {
        // Each trial swaps two ids in place, calls hasRun, and swaps them back, so cells are
        // unchanged on return. With flag false it also rewrites hintMarks, marking every cell that
        // has at least one matching neighbour swap.
        boolean flag1 = true;
        lastIdleCheck = GameCore.now;
        for (int i = 0; i < boardRows; i++) {
            for (int j = 0; j < boardCols; j++) {
                if (!flag) {
                    hintMarks[i][j] = 0;
                }
                if (i - 1 >= 0) {
                    int k = cells[i - 1][j][0];
                    cells[i - 1][j][0] = cells[i][j][0];
                    cells[i][j][0] = k;
                    if (hasRun(cells)) {
                        if (!flag) {
                            hintMarks[i][j] = 1;
                        }
                        flag1 = false;
                    }
                    int l = cells[i - 1][j][0];
                    cells[i - 1][j][0] = cells[i][j][0];
                    cells[i][j][0] = l;
                }
                if (j - 1 >= 0) {
                    int i1 = cells[i][j - 1][0];
                    cells[i][j - 1][0] = cells[i][j][0];
                    cells[i][j][0] = i1;
                    if (hasRun(cells)) {
                        if (!flag) {
                            hintMarks[i][j] = 1;
                        }
                        flag1 = false;
                    }
                    int j1 = cells[i][j - 1][0];
                    cells[i][j - 1][0] = cells[i][j][0];
                    cells[i][j][0] = j1;
                }
                if (i + 1 < boardRows) {
                    int k1 = cells[i + 1][j][0];
                    cells[i + 1][j][0] = cells[i][j][0];
                    cells[i][j][0] = k1;
                    if (hasRun(cells)) {
                        if (!flag) {
                            hintMarks[i][j] = 1;
                        }
                        flag1 = false;
                    }
                    int l1 = cells[i + 1][j][0];
                    cells[i + 1][j][0] = cells[i][j][0];
                    cells[i][j][0] = l1;
                }
                if (j + 1 < boardCols) {
                    int i2 = cells[i][j + 1][0];
                    cells[i][j + 1][0] = cells[i][j][0];
                    cells[i][j][0] = i2;
                    if (hasRun(cells)) {
                        if (!flag) {
                            hintMarks[i][j] = 1;
                        }
                        flag1 = false;
                    }
                    int j2 = cells[i][j + 1][0];
                    cells[i][j + 1][0] = cells[i][j][0];
                    cells[i][j][0] = j2;
                }
            }
        }

        // Checks whether every cell got a mark.
        if (!flag) {
            boolean flag3 = true;
            int k2 = 0;
            do {
                if (k2 >= boardRows) {
                    break;
                }
                for (int k = 0; k < boardCols; k++) {
                    if (hintMarks[k2][k] != 0) {
                        continue;
                    }
                    flag3 = false;
                    break;
                }

                if (!flag3) {
                    break;
                }
                k2++;
            } while (true);
            // Marking every cell would be no hint at all
            if (flag3) {
                for (int l2 = 0; l2 < boardRows; l2++) {
                    for (int l3 = 0; l3 < boardCols; l3++) {
                        hintMarks[l2][l3] = 0;
                    }

                }

            }
        }
        return flag1;
    }

    /**
     * Scans the whole board, not just the swapped pair: true when any cell equals both horizontal
     * neighbours or both vertical neighbours.
     */
    private static boolean hasRun(int[][][] ai) {
        for (int i = 0; i < ai.length; i++) {
            for (int j = 0; j < ai[i].length; j++) {
                if (j > 0 && j < ai[i].length - 1 && ai[i][j][0] == ai[i][j - 1][0] && ai[i][j][0] == ai[i][j + 1][0]) {
                    return true;
                }
                if (i > 0 && i < ai.length - 1 && ai[i][j][0] == ai[i - 1][j][0] && ai[i][j][0] == ai[i + 1][j][0]) {
                    return true;
                }
            }

        }

        return false;
    }

    public final void paint(Graphics graphics) {
        // Runs once: it fixes each cell's screen position and empties the grid. The cell in row 2,
        // column 3, for example, sits at boardX + 69, boardY + 48.
        if (!layoutDone) {
            layoutDone = true;
            boardX = Screen.originX + 22;
            boardY = Screen.originY + 150;
            for (int i = 0; i < boardRows; i++) {
                for (int j = 0; j < boardCols; j++) {
                    cells[i][j][0] = -1;
                    cells[i][j][1] = boardX + j * (cellSize + cellGap - 1);
                    cells[i][j][2] = boardY + i * (cellSize + cellGap);
                }

            }

        }
        GameCore.clearScreen(graphics);
        ImageDraw.drawImage(graphics, ImageStore.images[backdropImages[backdropIndex]], Screen.originX, Screen.originY, 20);
        ImageDraw.drawImage(graphics, ImageStore.images[26], Screen.originX, Screen.originY + Screen.areaHeight, 36);
        // hintGlowIndex and hammerGlowIndex step through animFrameSeq once every hintGlowDelay and
        // hammerGlowDelay ms and wrap back to 0 at its end; they give the hint glow and the hammer
        // highlight their frames.
        if (GameCore.now - hintGlowTime >= hintGlowDelay) {
            hintGlowTime = GameCore.now;
            hintGlowIndex++;
            if (hintGlowIndex >= animFrameSeq.length) {
                hintGlowIndex = 0;
            }
        }
        if (GameCore.now - hammerGlowTime >= hammerGlowDelay) {
            hammerGlowTime = GameCore.now;
            hammerGlowIndex++;
            if (hammerGlowIndex >= animFrameSeq.length) {
                hammerGlowIndex = 0;
            }
        }
        for (int i = 0; i < boardRows; i++) {
            for (int j = 0; j < boardCols; j++) {
                // A cell draws at most one slide per paint, checked in the order [4], [3], [5],
                // [6]. The tile is drawn displaced by the offset, and the offset then shrinks by
                // slideSpeed, stopping at 0.
                if (cells[i][j][0] != -1 && cells[i][j][4] != 0) {
                    paintCell(graphics, cells[i][j][1], cells[i][j][2] - cells[i][j][4], cells[i][j][0], i, j);
                    cells[i][j][4] -= slideSpeed;
                    if (cells[i][j][4] < 0) {
                        cells[i][j][4] = 0;
                    }
                } else if (cells[i][j][3] != 0) {
                    paintCell(graphics, cells[i][j][1], cells[i][j][2] + cells[i][j][3], cells[i][j][0], i, j);
                    cells[i][j][3] -= slideSpeed;
                    if (cells[i][j][3] < 0) {
                        cells[i][j][3] = 0;
                    }
                } else if (cells[i][j][5] != 0) {
                    paintCell(graphics, cells[i][j][1] + cells[i][j][5], cells[i][j][2], cells[i][j][0], i, j);
                    cells[i][j][5] -= slideSpeed;
                    if (cells[i][j][5] < 0) {
                        cells[i][j][5] = 0;
                    }
                } else if (cells[i][j][6] != 0) {
                    paintCell(graphics, cells[i][j][1] - cells[i][j][6], cells[i][j][2], cells[i][j][0], i, j);
                    cells[i][j][6] -= slideSpeed;
                    if (cells[i][j][6] < 0) {
                        cells[i][j][6] = 0;
                    }
                } else if (cells[i][j][0] != -1 && cells[i][j][4] == 0) {
                    paintCell(graphics, cells[i][j][1], cells[i][j][2], cells[i][j][0], i, j);
                }
                // All marks vanish once hintDuration has passed since the hint item was used.
                if (GameCore.now - hintStartTime >= hintDuration) {
                    hintMarks[i][j] = 0;
                } else if (hintMarks[i][j] == 1) {
                    GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[58], cells[i][j][1], cells[i][j][2] - 1, animFrameSeq[hintGlowIndex], hintGlowFrames, 3);
                }
                // Clearing happens here, not in tick: normal tiles marked 1 score 20 for
                // targetTile and 10 otherwise, add a second, count toward the quota, become -1,
                // and switch to the clear animation. A mark on a bonus block is dropped, so no
                // tile that later enters the cell is cleared by it. A mark on an empty cell stays
                // and clears the tile that drops in.
                if (cellFlags[i][j][0] == 1 && cells[i][j][0] >= 0 && cells[i][j][0] < tileKinds) {
                    if (cells[i][j][0] == targetTile) {
                        score += 20;
                    } else {
                        score += 10;
                    }
                    matchCount++;
                    comboCount++;
                    addTime(1);
                    clearCounts[cells[i][j][0]]++;
                    cells[i][j][0] = -1;
                    cellFlags[i][j][0] = 2;
                } else if (cellFlags[i][j][0] == 1 && cells[i][j][0] >= tileKinds) {
                    cellFlags[i][j][0] = 0;
                }
                // Plays the clear animation at the cell, one frame per flashInterval, and returns
                // the flag to 0 after flagFrameCount frames.
                if (cellFlags[i][j][0] == 2) {
                    GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[35], cells[i][j][1], cells[i][j][2], cellFlags[i][j][1], flagFrameCount, 3);
                    GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[38], 10, cells[i][j][1] - cellSize / 2, cells[i][j][2] - cellSize / 2, 0, 20);
                    if (GameCore.now - flagTimes[i][j] >= flashInterval) {
                        flagTimes[i][j] = GameCore.now;
                        cellFlags[i][j][1]++;
                        if (cellFlags[i][j][1] >= flagFrameCount) {
                            cellFlags[i][j][1] = 0;
                            cellFlags[i][j][0] = 0;
                        }
                    }
                }
                // Highlights the cursor cell and its eight neighbours while the hammer timer runs.
                if (GameCore.now - hammerStartTime < hammerDuration && hammerActive) {
                    if ((i + 1 == cursorRow && j + 1 == cursorCol) || (i - 1 == cursorRow && j - 1 == cursorCol) || (i == cursorRow && j == cursorCol) || (i + 1 == cursorRow && j - 1 == cursorCol) || (i == cursorRow && j + 1 == cursorCol) || (i == cursorRow && j - 1 == cursorCol) || (i + 1 == cursorRow && j == cursorCol) || (i - 1 == cursorRow && j == cursorCol) || (i - 1 == cursorRow && j + 1 == cursorCol)) {
                        GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[42], cells[i][j][1], cells[i][j][2], animFrameSeq[hammerGlowIndex], hammerGlowFrames, 3);
                    }
                } else if (hammerActive) {
                    // Hammer time is up: clear the cursor cell and its eight neighbours
                    hammerActive = false;
                    // This branch runs only once per hammer because hammerActive is cleared first.
                    // The cells marked here are scored by the clearing step above, in this paint
                    // for cells later in the loop and in the next paint for earlier ones. Burst
                    // and pulse start only if they are not already playing.
                    cellFlags[cursorRow][cursorCol][0] = 1;
                    if (!effectShowing) {
                        effectShowing = true;
                        effectX = cells[cursorRow][cursorCol][1];
                        effectY = cells[cursorRow][cursorCol][2];
                        effectTime = GameCore.now;
                    }
                    if (!pulseShowing) {
                        pulseShowing = true;
                        pulseX = cells[cursorRow][cursorCol][1];
                        pulseY = cells[cursorRow][cursorCol][2];
                        pulseTime = GameCore.now;
                    }
                    if (cursorRow + 1 < boardRows && cursorCol + 1 < boardCols) {
                        cellFlags[cursorRow + 1][cursorCol + 1][0] = 1;
                    }
                    if (cursorRow - 1 >= 0 && cursorCol - 1 >= 0) {
                        cellFlags[cursorRow - 1][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow + 1 < boardRows && cursorCol - 1 >= 0) {
                        cellFlags[cursorRow + 1][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow - 1 >= 0 && cursorCol + 1 < boardCols) {
                        cellFlags[cursorRow - 1][cursorCol + 1][0] = 1;
                    }
                    if (cursorCol + 1 < boardCols) {
                        cellFlags[cursorRow][cursorCol + 1][0] = 1;
                    }
                    if (cursorCol - 1 >= 0) {
                        cellFlags[cursorRow][cursorCol - 1][0] = 1;
                    }
                    if (cursorRow + 1 < boardRows) {
                        cellFlags[cursorRow + 1][cursorCol][0] = 1;
                    }
                    if (cursorRow - 1 >= 0) {
                        cellFlags[cursorRow - 1][cursorCol][0] = 1;
                    }
                }
            }

        }

        // blinkRequested is consumed once the grid has been drawn.
        blinkRequested = false;
        if (hammerActive) {
            ImageDraw.drawImage(graphics, ImageStore.images[41], cells[cursorRow][cursorCol][1], cells[cursorRow][cursorCol][2], 3);
            // Whole seconds left, rounded down: 6500 ms remaining gives 6.
            hammerSecondsLeft = (int) ((hammerDuration - (GameCore.now - hammerStartTime)) / 1000L);
            GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[38], hammerSecondsLeft, cells[cursorRow][cursorCol][1], cells[cursorRow][cursorCol][2], 0, 20);
            // Keeps selection off for as long as the hammer is active, so move keys do not swap.
            selecting = false;
        } else {
            // The normal cursor, like the hammer, is drawn at its cell's position.
            GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[27], cells[cursorRow][cursorCol][1], cells[cursorRow][cursorCol][2], cursorFrame, cursorFrameCount, 3);
            if (selecting) {
                cursorFrame = selectFrame;
            } else if (GameCore.now - cursorFrameTime >= cursorFrameDelay) {
                cursorFrameTime = GameCore.now;
                cursorFrame++;
                if (cursorFrame >= cursorFrameCount) {
                    cursorFrame = 0;
                }
            }
        }
        // The tip popup plays its sequence once through and then hides itself.
        if (tipShowing) {
            GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[tipImages[tipImageIndex]], Screen.screenWidth / 2 - 45, Screen.screenHeight / 2 - 90, tipFrameSeq[tipFrameIndex], popupFrames, 3);
            if (GameCore.now - tipTime >= tipFrameDelay) {
                tipTime = GameCore.now;
                tipFrameIndex++;
                if (tipFrameIndex >= tipFrameSeq.length) {
                    tipFrameIndex = 0;
                    tipShowing = false;
                }
            }
        }
        paintHud(graphics);
        int i1;
        if (pulseShowing) {
            ImageDraw.drawImage(graphics, ImageStore.images[pulseFrames[pulseFrameSeq[pulseIndex]]], pulseX, pulseY, 6);
            // drawRegion with transform 2 (Sprite.TRANS_MIRROR) draws a horizontally mirrored
            // copy, anchored by its right edge (VCENTER|RIGHT = 10) at pulseX.
            graphics.drawRegion(ImageStore.images[pulseFrames[pulseFrameSeq[pulseIndex]]], 0, 0, ImageStore.images[pulseFrames[pulseFrameSeq[pulseIndex]]].getWidth(), ImageStore.images[pulseFrames[pulseFrameSeq[pulseIndex]]].getHeight(), 2, pulseX, pulseY, 10);
            if (GameCore.now - pulseTime >= pulseDelays[pulseIndex]) {
                pulseTime = GameCore.now;
                pulseIndex++;
                if (pulseIndex >= pulseFrameSeq.length) {
                    pulseIndex = 0;
                    pulseShowing = false;
                }
            }
        }
        if (effectShowing) {
            // While the hammer burst plays, both banners are cancelled and their remaining steps
            // are dropped.
            comboBannerShowing = false;
            greatBannerShowing = false;
            ImageDraw.drawImage(graphics, ImageStore.images[effectFrames[effectFrameSeq[effectIndex]]], effectX, effectY, 3);
            if (GameCore.now - effectTime >= effectDelays[effectIndex]) {
                effectTime = GameCore.now;
                effectIndex++;
                if (effectIndex >= effectFrameSeq.length) {
                    effectIndex = 0;
                    effectShowing = false;
                }
            }
        }
        if (comboBannerShowing) {
            // The two banners share the same centre point, so when both are up they get different
            // anchors rather than the same one.
            if (greatBannerShowing) {
                i1 = 33;
            } else {
                i1 = 3;
            }
            ImageDraw.drawImage(graphics, ImageStore.images[comboBannerFrames[comboBannerFrameSeq[comboBannerIndex]]], Screen.screenWidth / 2 + comboBannerOffsets[comboBannerIndex], Screen.screenHeight / 2 - 50, i1);
            if (GameCore.now - comboBannerTime >= comboBannerDelays[comboBannerIndex]) {
                comboBannerTime = GameCore.now;
                comboBannerIndex++;
                if (comboBannerIndex >= comboBannerFrameSeq.length) {
                    comboBannerIndex = 0;
                    comboBannerShowing = false;
                }
            }
        }
        if (greatBannerShowing) {
            if (comboBannerShowing) {
                i1 = 17;
            } else {
                i1 = 3;
            }
            ImageDraw.drawImage(graphics, ImageStore.images[greatBannerFrames[greatBannerFrameSeq[greatBannerIndex]]], Screen.screenWidth / 2 + greatBannerOffsets[greatBannerIndex], Screen.screenHeight / 2 - 50, i1);
            if (GameCore.now - greatBannerTime >= greatBannerDelays[greatBannerIndex]) {
                greatBannerTime = GameCore.now;
                greatBannerIndex++;
                if (greatBannerIndex >= greatBannerFrameSeq.length) {
                    greatBannerIndex = 0;
                    greatBannerShowing = false;
                }
            }
        }
        if (hitShowing) {
            // Row and column -1 are safe here because hitId is always a bonus id, and paintCell
            // never touches gemSprites for those.
            paintCell(graphics, hitX, hitY + hitYOffsets[hitIndex], hitId, -1, -1);
            if (GameCore.now - hitTime >= hitFrameDelay) {
                hitTime = GameCore.now;
                hitIndex++;
                if (hitIndex >= hitFrameCount) {
                    hitIndex = 0;
                    hitShowing = false;
                }
            }
        }
        // State overlays are drawn on top of the board.
        switch (GameState.state) {
            case 1:
                switch (GameState.subState) {
                    // Paged text box over the board; key 0x8000 pages it and key 0x10000 skips it,
                    // as beforeUpdate handles.
                    case 0:
                        paintBackground(graphics);
                        ImageDraw.drawImage(graphics, ImageStore.images[33], Screen.originX - 10, Screen.originY + Screen.areaHeight, 36);
                        graphics.setColor(0xfffbc1);
                        graphics.fillRect(Screen.originX + 95, Screen.originY + 230, 140, 70);
                        graphics.setColor(0x82270f);
                        graphics.drawRect(Screen.originX + 94, Screen.originY + 229, 142, 72);
                        graphics.setColor(0x4d0505);
                        graphics.drawRect(Screen.originX + 95, Screen.originY + 230, 140, 70);
                        graphics.setColor(0x82270f);
                        GameCore.textBox.drawText(graphics, "\u4F60\u4EEC\u597D\uFF01\u6211\u662F\u6599\u7406\u5929\u624D\u8309\u8389\uFF0C\u4E0B\u9762\u5C31\u7531\u6211\u6765\u4ECB\u7ECD\u4E00\u4E0B\u6E38\u620F\u7684\u57FA\u672C\u64CD\u4F5C\u5427*\u6CE8\u610F\u5230\u6E38\u620F\u4E0A\u65B9\u7684\u8FDB\u5EA6\u6761\u4E86\u4E48?\u90A3\u53EF\u662F\u975E\u5E38\u91CD\u8981\u7684,\u662F\u6211\u4EEC\u7684\u65F6\u95F4\u8868.\u5728\u6E38\u620F\u4E2D\u6211\u4EEC\u8981\u8D76\u5728\u65F6\u95F4\u7528\u5B8C\u4E4B\u524D\u5B8C\u6210\u6240\u6709\u7684\u5305\u5B50\u6D88\u9664.*\u5DE6\u4E0A\u89D2\u7684\u7B49\u7EA7\u4EE3\u8868\u7740\u6211\u4EEC\u5F53\u524D\u6240\u5728\u7684\u5173\u5361.*\u53F3\u4E0A\u89D2\u5219\u662F\u6211\u4EEC\u6E38\u620F\u4E2D\u7684\u8BA1\u5206\u680F,\u8BB0\u5F55\u7740\u6211\u4EEC\u83B7\u5F97\u7684\u5206\u6570.*\u6CE8\u610F\u5230\u6211\u4EEC\u7684\u4EFB\u52A1\u680F\u4E86\u4E48?\u5B83\u63D0\u793A\u6BCF\u5173\u9700\u8981\u5B8C\u6210\u7684\u6D88\u9664\u5305\u5B50\u7684\u6570\u91CF,\u6BCF\u5B8C\u6210\u4E00\u4E2A\u4EFB\u52A1,\u4E0A\u9762\u7684\u5305\u5B50\u4F1A\u53D8\u6210\u5F69\u8272\u7684!*\u63A5\u4E0B\u6765\u8FDB\u5165\u6211\u4EEC\u7684\u5305\u5B50\u4F5C\u574A\u4E86,\u6211\u4EEC\u5728\u5305\u5B50\u4F5C\u574A\u91CC\u627E\u51FA\u76F8\u540C\u7684\u5305\u5B50\u5E76\u8BA9\u5B83\u4EEC\u4E09\u4E2A\u76F8\u8FDE\u6216\u8005\u66F4\u591A,\u8FDE\u5F97\u8D8A\u591A,\u6211\u4EEC\u7684\u5F97\u5206\u4E5F\u5C31\u8D8A\u9AD8!*\u770B\u770B\u6211\u4EEC\u5305\u5B50\u4F5C\u574A\u7684\u53F3\u8FB9,\u770B\u5230\u4E86\u4E48?\u90A3\u662F\u5E2E\u52A9\u680F,\u4E3A\u6211\u4EEC\u63D0\u4F9B\u4E86\u4E09\u79CD\u5E2E\u52A9\u9053\u5177,\u53EF\u522B\u5C0F\u770B\u5B83\u4EEC\u54E6,\u5173\u952E\u65F6\u523B\u5B83\u4EEC\u53EF\u80FD\u4F1A\u5E2E\u4F60\u5927\u5FD9\u7684!\u653E\u5927\u955C\u4F1A\u63D0\u793A\u6211\u4EEC\u76EE\u524D\u8F6E\u76D8\u91CC\u53EF\u76F8\u4E92\u79FB\u52A8\u7684\u5305\u5B50\u30101\u53F7\u952E\u3011,\u5927\u9524\u5B50!\u8FD9\u53EF\u662F\u5A01\u529B\u5F3A\u5927\u6536\u83B7\u9053\u5177,\u76F8\u4FE1\u4F60\u4EEC\u4E5F\u4F1A\u975E\u5E38\u7684\u559C\u6B22,\u5B83\u53EF\u4EE5\u5E2E\u52A9\u6211\u4EEC\u4E00\u6B21\u83B7\u53D6\u66F4\u591A\u7684\u5305\u5B50,\u7528\u8D77\u6765\u4E5F\u662F\u5341\u5206\u7684\u723D\u5FEB,\u5475\u5475\u30103\u53F7\u952E\u3011,\u6700\u540E\u4E00\u4E2A\u662F\u65F6\u95F4\u8F6C\u6362\u5668,\u8865\u5145\u65F6\u95F4\u7528\u7684,\u8FD9\u53EF\u662F\u6551\u547D\u7684\u54E6,\u4E0D\u5230\u4E07\u4E0D\u5F97\u5DF2,\u6211\u60F3\u4F60\u4EEC\u662F\u4E0D\u4F1A\u4E71\u7528\u7684\u30109\u53F7\u952E\u3011.\u6700\u540E\u63D0\u9192\u5927\u5BB6\u7684\u662F\u8FD9\u4E9B\u9053\u5177\u7684\u6570\u76EE\u6709\u9650,\u671B\u5927\u5BB6\u5C0F\u5FC3\u4F7F\u7528\u54E6.*\u6700\u53F3\u4E0B\u89D2\u7684\u662F\u5E78\u8FD0\u5305\u5B50,\u5B83\u4EEC\u6BCF\u5173\u90FD\u662F\u4E0D\u540C\u7684\u54E6,\u8FD9\u79CD\u5305\u5B50\u88AB\u6D88\u9664\u540E,\u6211\u4EEC\u7684\u65F6\u95F4\u4F1A\u63D0\u5347,\u4ECE\u800C\u5EF6\u957F\u6211\u4EEC\u7684\u6E38\u620F\u65F6\u95F4,\u633A\u4E0D\u9519\u7684,\u5475\u5475!*\u597D\u4E86,\u4E0D\u591A\u8BF4\u4E86\uFF0C\u53BB\u4F53\u9A8C\u6E38\u620F\u7684\u4E50\u8DA3\u5427!", Screen.originX + 100, Screen.originY + 233, 130, 63, 0, 0);
                        GameCore.outlineText.draw(graphics, "\u4E0B\u4E00\u6B65", 5, Screen.screenHeight, 36, ColorPalette.highlightColor, ColorPalette.accentColor);
                        GameCore.outlineText.draw(graphics, "\u8DF3\u8FC7", Screen.screenWidth - 5, Screen.screenHeight, 40, ColorPalette.highlightColor, ColorPalette.accentColor);
                        break;
                    case 1:
                        paintBackground(graphics);
                        // The intro shows level + 1 and hands over to play after introDelay.
                        if (GameCore.now - introTime >= introDelay) {
                            setSubState(2, true);
                        }
                        ImageDraw.drawImage(graphics, ImageStore.images[2], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                        GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[36], level + 1, Screen.screenWidth / 2, Screen.screenHeight / 2 - 16, 2, 17);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                paintMenu(graphics);
                break;
            case 3:
                paintBackground(graphics);
                // After levelClearedDelay, paint itself advances to the next level.
                if (GameCore.now - levelClearedTime >= levelClearedDelay) {
                    nextLevel();
                }
                ImageDraw.drawImage(graphics, ImageStore.images[28], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                break;
            case 4:
                paintBackground(graphics);
                ImageDraw.drawImage(graphics, ImageStore.images[34], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[10], Screen.originX + Screen.areaWidth - 35, Screen.originY + Screen.areaHeight - 20, 1, buttonFrames, 3);
                break;
            case 5:
                paintBackground(graphics);
                ImageDraw.drawImage(graphics, ImageStore.images[29], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[10], Screen.originX + Screen.areaWidth - 35, Screen.originY + Screen.areaHeight - 20, 1, buttonFrames, 3);
                break;
            default:
                break;
        }
        // Dialogs wipe the frame and draw two button labels; the question text is added by the
        // switch below.
        switch (GameState.dialog) {
            case 0:
            case 1:
                GameCore.clearScreen(graphics);
                GameCore.outlineText.draw(graphics, DialogText.buttonLabels[0], 5, Screen.screenHeight - 5, 36, ColorPalette.shadowColor, ColorPalette.highlightColor);
                GameCore.outlineText.draw(graphics, DialogText.buttonLabels[1], Screen.screenWidth - 5, Screen.screenHeight - 5, 40, ColorPalette.shadowColor, ColorPalette.highlightColor);
                break;
            default:
                break;
        }
        switch (GameState.dialog) {
            case 0:
                GameCore.outlineText.draw(graphics, "\u8fd4\u56de\u4e3b\u83dc\u5355?", Screen.screenWidth / 2, Screen.screenHeight / 2, 33, ColorPalette.shadowColor, ColorPalette.highlightColor);
                return;
            case 1:
                GameCore.outlineText.draw(graphics, "\u8fdb\u5165\u65b0\u624b\u6559\u7a0b?", Screen.screenWidth / 2, Screen.screenHeight / 2, 33, ColorPalette.shadowColor, ColorPalette.highlightColor);
                break;
            default:
                break;
        }
    }

    /**
     * Pages 0 and 3 draw nothing here. Page -1 falls through to the list.
     */
    private void paintMenu(Graphics graphics) {
        switch (GameState.menuPage) {
            case 0:
                return;
            case 1:
                TiledBackground.drawButtons(graphics, true);
                return;
            case 2:
                ImageDraw.drawImage(graphics, ImageStore.images[5], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[32], Screen.screenWidth / 2, Screen.originY + 20, 2, menuEntryFrames, 3);
                GameCore.textBox.drawColoredText(graphics, "\u63a7\u5236\u952e:5(\u9009\u62e9)2(\u4e0a)4(\u5de6)6(\u53f3)8(\u4e0b).\u6e38\u620f\u4e2d\u53f3\u8f6f\u952e\u8fdb\u5165\u83dc\u5355\u754c\u9762;*\u9053\u5177\u952e:1(\u63d0\u793a),3(\u9524\u5b50),9(\u65f6\u95f4);*\u89c4\u5219:\u9009\u4e2d\u4e24\u4e2a\u76f8\u90bb\u7684\u5305\u5b50,\u5b83\u4eec\u7684\u4f4d\u7f6e\u4e92\u6362\u540e\u5982\u679c\u6a2a\u6392\u6216\u7ad6\u6392\u67093\u4e2a\u4ee5\u4e0a\u76f8\u540c\u7684\u5305\u5b50,\u5219\u53ef\u4ee5\u6d88\u53bb\u8be5\u7ec4\u5305\u5b50,\u5e76\u5f97\u5206.", Screen.originX + 15, Screen.originY + 60, Screen.areaWidth - 30, Screen.areaHeight - 100, GameConfig.backgroundColor, GameConfig.textColor, 2, 0);
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[10], Screen.originX + Screen.areaWidth - 35, Screen.originY + Screen.areaHeight - 15, 0, buttonFrames, 3);
                return;
            case 3:
                return;
        }
        paintBackground(graphics);
        ImageDraw.drawImage(graphics, ImageStore.images[31], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
        // The four entries sit at the centre minus 30, minus 5, plus 20 and plus 45 pixels. The
        // selected entry uses frames 0 to 3 of the strip, and the others use frames 4 to 7.
        for (int i = 4; i < 8; i++) {
            if (GameState.menuCursor + 4 == i) {
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[32], Screen.screenWidth / 2, Screen.screenHeight / 2 - 55 + (i - 3) * 25, i - 4, menuEntryFrames, 3);
            } else {
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[32], Screen.screenWidth / 2, Screen.screenHeight / 2 - 55 + (i - 3) * 25, i, menuEntryFrames, 3);
            }
        }

    }

    private static void paintBackground(Graphics graphics) {
        TiledBackground.instance.drawTiled(graphics, 2, ImageStore.images[40], Screen.originX, Screen.originY, Screen.areaWidth, Screen.areaHeight);
    }

    /**
     * Parameters are screen x and y, tile id, and the cell's row and column. Normal ids use that
     * cell's sprite, and bonus ids draw frame id - tileKinds from their own strip.
     */
    private void paintCell(Graphics graphics, int i, int j, int k, int l, int i1) {
        if (k < tileKinds) {
            // 0 idle, 1 under cursor, 2 blinking
            if (gemStates[l][i1][0] == 0 || gemStates[l][i1][0] == 1) {
                if (cursorCol == i1 && cursorRow == l) {
                    gemStates[l][i1][0] = 1;
                } else {
                    gemStates[l][i1][0] = 0;
                }
            }
            // A blink lasts until the sprite reaches its last frame.
            if (gemStates[l][i1][0] == 2 && gemSprites[l][i1].getFrameCount() - 1 == gemSprites[l][i1].getFrame()) {
                gemStates[l][i1][0] = 0;
            }
            // Each idle gem has a one-in-three chance to start blinking on a paint with
            // blinkRequested set.
            if (blinkRequested && gemStates[l][i1][0] == 0) {
                if (GameCore.random(3) == 0) {
                    gemStates[l][i1][0] = 2;
                }
            }
            // Each kind owns three animations in state order: kind 4 while blinking uses animation
            // 14.
            gemSprites[l][i1].setAnimation(k * 3 + gemStates[l][i1][0]);
            gemSprites[l][i1].paint(graphics, i, j);
            gemSprites[l][i1].update();
            return;
        }
        GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[30], i, j, k - tileKinds, blockFrames, 3);
    }

    /**
     * Draws the item counts, the level, the target tile, the quota, the per-kind progress, the
     * score and the time bar. It also starts the tip popup and advances the displayed score and
     * the timer icon.
     */
    private void paintHud(Graphics graphics) {
        GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[38], hammerCount, Screen.originX + 230, Screen.originY + 190, 0, 20);
        GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[38], hintCount, Screen.originX + 230, Screen.originY + 221, 0, 20);
        GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[38], timeItemCount, Screen.originX + 230, Screen.originY + 257, 0, 20);
        ImageDraw.drawImage(graphics, ImageStore.images[59], Screen.originX, Screen.originY + 62, 6);
        GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[39], level + 1, Screen.originX + 40, Screen.originY + 62, 2, 6);
        GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[53], Screen.originX + 225, Screen.originY + 292, targetTile, tileIconFrames, 3);
        // The quota shown is level + 3, the same test tick uses to finish the level.
        GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[37], level + 3, Screen.originX + 30, Screen.originY + 105, 2, 0);
        completedKinds = 0;
        for (int i = 0; i < clearCounts.length; i++) {
            if (clearCounts[i] >= level + 3) {
                // A completed kind shows its tile frame above its count; columns are 24 px apart,
                // at 71 + 24 * i.
                GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[53], Screen.originX + 71 + i * 24, Screen.originY + 97, i, tileIconFrames, 3);
                completedKinds++;
            }
            GameCore.frameDrawer.drawNumber(graphics, ImageStore.images[38], clearCounts[i], Screen.originX + 72 + i * 24, Screen.originY + 115, 2, 3);
        }

        // Any change in the number of completed kinds, including back to 0 on a new board, starts
        // a tip if none is showing.
        if (lastCompletedKinds != completedKinds) {
            lastCompletedKinds = completedKinds;
            if (!tipShowing) {
                tipShowing = true;
                tipImageIndex = GameCore.random(tipImages.length);
                tipTime = GameCore.now;
            }
        }
        // The shown score climbs by one per paint toward score, alternating two images as it
        // counts. It drops at once when score is lower, as after resetBoard.
        if (shownScore > score) {
            shownScore = score;
        } else if (shownScore < score) {
            shownScore++;
            if (shownScore % 2 == 0) {
                ImageDraw.drawImage(graphics, ImageStore.images[23], Screen.originX + 180, Screen.originY + 60, 3);
            } else {
                ImageDraw.drawImage(graphics, ImageStore.images[24], Screen.originX + 180, Screen.originY + 60, 3);
            }
        }
        ImageDraw.drawImage(graphics, ImageStore.images[62], Screen.originX + 155, Screen.originY + 60, 3);
        GameCore.frameDrawer.drawFixedNumber(graphics, ImageStore.images[39], shownScore, Screen.originX + 170, Screen.originY + 60, -1, 5, 6);
        ImageDraw.drawImage(graphics, ImageStore.images[21], Screen.screenWidth / 2, Screen.originY, 17);
        ImageDraw.drawImage(graphics, ImageStore.images[63], Screen.screenWidth / 2 - 100, Screen.originY, 17);
        // Time bar: clip away the part of the bar already used up
        int i1 = Screen.originX + (Screen.areaWidth - ImageStore.images[20].getWidth()) / 2 + 1;
        int j = Screen.originY + 5;
        int j1 = ImageStore.images[20].getWidth();
        int k1 = ImageStore.images[20].getHeight();
        // With timeLimit - level = 90 and 60 seconds left, l1 is one third of the bar width, so
        // the left third is clipped away and the icon sits at that edge.
        int l1 = j1 * (timeLimit - level - timeLeft) / (timeLimit - level);
        graphics.setClip(i1 + l1, j, j1 - l1, k1);
        ImageDraw.drawImage(graphics, ImageStore.images[20], Screen.screenWidth / 2 + 1, j, 17);
        // Resetting the clip to the whole screen keeps the narrowed clip from cutting off later
        // drawing.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        GameCore.frameDrawer.drawFrame(graphics, ImageStore.images[22], i1 + l1, j + 4, timerIconFrame, timerIconFrames, 3);
        if (GameCore.now - timerIconTime >= timerIconDelay) {
            timerIconTime = GameCore.now;
            timerIconFrame++;
            if (timerIconFrame >= timerIconFrames) {
                timerIconFrame = 0;
            }
        }
    }

    /**
     * Opens the menu only during play (subState 2), not from the text box or the intro.
     */
    public final void pauseGame() {
        if (GameState.state == 1 && GameState.subState != 0 && GameState.subState != 1) {
            setState(2, true);
        }
    }

    public final void unloadResources() {
        ImageStore.unload(idList);
        for (int i = 0; i < gemSprites.length; i++) {
            for (int j = 0; j < gemSprites[i].length; j++) {
                // Nulling the sprites makes loadResources build fresh ones next time.
                gemSprites[i][j] = null;
            }
        }

    }

    public final void loadResources() {
        // A hammer never survives reloading resources.
        hammerActive = false;
        if (idList.size() != imageIds.length) {
            idList.removeAllElements();
            for (int i = 0; i < imageIds.length; i++) {
                idList.addElement(new Integer(imageIds[i]));
            }
        }
        ImageStore.load(idList);
        for (int j = 0; j < gemSprites.length; j++) {
            for (int k = 0; k < gemSprites[j].length; k++) {
                if (gemSprites[j][k] == null) {
                    // Only missing sprites are created, so a repeated load keeps the existing
                    // ones.
                    gemSprites[j][k] = new AnimatedSprite("/spx/gem.sprite", ImageStore.images[55]);
                    gemSprites[j][k].setFrameDelay(20);
                }
            }
        }

    }

    public final void onPause() {
        // AppFlags.pauseOnHide decides whether hiding the screen opens the menu.
        if (AppFlags.pauseOnHide) {
            pauseGame();
        }
    }

    /**
     * Music runs only in state 1 and follows GameConfig.soundEnabled; midlet.musicOn remembers the
     * last applied value, so play and stop are issued only when the setting changes.
     */
    public final void updateMusic() {
        BF_MIDlet midlet = BF_MIDlet.instance;
        if (GameState.state == 1) {
            if (midlet.musicOn != GameConfig.soundEnabled) {
                midlet.musicOn = GameConfig.soundEnabled;
                if (midlet.musicOn) {
                    SoundManager.getInstance().getMusic().play(0, 100);
                } else {
                    SoundManager.getInstance().getMusic().stop();
                }
            }
            // While music is on and the player has stopped at the end, it is told to play again.
            if (midlet.musicOn && SoundManager.getInstance().getMusic().getState() == Player.PREFETCHED) {
                SoundManager.getInstance().getMusic().play(0, 100);
                return;
            }
        } else if (midlet.musicOn) {
            midlet.musicOn = false;
            SoundManager.getInstance().getMusic().stop();
        }
    }

}
