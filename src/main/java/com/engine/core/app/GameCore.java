/*
 * Static services shared by the screens: the time of the current tick, random numbers, clearing
 * the buffer, and the text and frame drawing helpers.
 */
package com.engine.core.app;

import com.engine.core.app.screen.Screen;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameCore {
    /**
     * Start time of the current logic tick in milliseconds, set by GameEngine's logic loop.
     */
    public static long now;
    public static boolean fullScreen;

    public static final TextBox textBox = new TextBox();
    public static final FrameDrawer frameDrawer = new FrameDrawer();
    public static final OutlineText outlineText = new OutlineText();

    private static final Random random = new Random();

    /**
     * A random number from 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Fills the whole back buffer with black.
     */
    public static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    }
}
