package com.bf.ui;

public final class MenuLayout {
    /**
     * Each entry indexes buttonPositions, which has nine {x, y} pairs; slot 1 is drawn last.
     */
    public static final int[] drawOrder = { 0, 2, 3, 4, 5, 6, 7, 8, 1 };

    public static int[][] buttonPositions = {
        {15, 63},
        {87, 60},
        {155, 65},
        {9, 146},
        {76, 145},
        {151, 143},
        {9, 220},
        {85, 218},
        {154, 218}
    };
}
