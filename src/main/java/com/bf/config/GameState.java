package com.bf.config;

/**
 * The board's shared state. dialog -1 is none open; state 0 is no round, 1 play, 2 menu, 3 level
 * cleared, 4 time up, 5 final screen; subState 0 the tutorial text, 1 the level intro, 2 play;
 * menuPage -1 is the menu list.
 */
public final class GameState {
    public static int dialog = -1;
    public static int state;
    public static int subState;
    public static int menuCursor;
    public static int menuPage = -1;
}
