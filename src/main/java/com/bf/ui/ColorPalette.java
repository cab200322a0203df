/*
 * Holds three public colours, each an int array of red, green and blue values in 0 to 255,
 * assigned once by the static initializer when the class is first used.
 */
package com.bf.ui;

public final class ColorPalette {
    public static int[] shadowColor;
    public static int[] highlightColor;
    public static int[] accentColor;

    static {
        int[][] gradientColors = {
            {228, 255, 150},
            {228, 255, 150},
            {220, 225, 119},
            {220, 225, 119},
            {213, 255, 89},
            {213, 255, 89},
            {209, 255, 74},
            {209, 255, 74},
            {203, 255, 45}
        };
        int[] goldColor = {79, 68, 68};
        int[] textColor = {255, 201, 38};
        int[] lightTextColor = {255, 225, 146};
        int[] dimTextColor = {225, 198, 61};
        int[] darkRedColor = {126, 29, 20};
        int[] creamColor = {225, 225, 146};
        int[] darkRed2 = {126, 29, 20};
        int[] lightColor = {255, 238, 170};
        int[] dimColor2 = {225, 198, 61};
        int[] darkRed3 = {126, 29, 20};
        int[] brightYellow = {255, 255, 146};
        int[] darkRed4 = {126, 29, 20};
        int[] greenColor = {115, 139, 113};
        int[] darkGreen = {38, 90, 13};
        int[] grayBlueColor = {51, 114, 128};

        // The arrays are public and not final, so a caller may swap a reference or edit an
        // element, and every later reader then sees the changed colour.
        shadowColor = new int[]{0, 0, 0};
        highlightColor = new int[]{255, 255, 255};
        accentColor = new int[]{0, 82, 130};
    }
}
