/*
 * Base of every screen the engine runs. The statics describe the back buffer and the play area
 * centred in it; the hooks are called by GameEngine's loops in the order beforeUpdate, update,
 * afterUpdate on the logic thread and onRender on the paint thread.
 */
package com.engine.core.app.screen;

import com.bf.engine.GameEngine;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    /**
     * Size of the back buffer.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The play area: the size given to GameEngine.setScreenMode, centred in the back buffer.
     */
    public static int originX;
    public static int originY;
    public static int areaWidth;
    public static int areaHeight;

    /**
     * Called by the canvas once its buffer exists; the play area is centred in it.
     */
    public static void setBufferSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        areaWidth = GameEngine.getScreenWidth();
        areaHeight = GameEngine.getScreenHeight();
        originX = (width - areaWidth) / 2;
        originY = (height - areaHeight) / 2;
    }

    /**
     * True when a key of the mask was pressed since the last tick; see GameEngine.consumePressed.
     */
    public static boolean isKeyDown(int keyMask) {
        return GameEngine.instance.consumePressed(keyMask);
    }

    /**
     * Makes this screen the engine's current one.
     */
    public void onEnter() {
        GameEngine.instance.switchScreen(this);
    }

    public void beforeUpdate() {
    }

    public void update() {
    }

    /**
     * Paints the frame into the engine's buffer and shows it. This runs on the logic thread,
     * because painting may change the screen's state.
     */
    public void afterUpdate() {
        paint(GameEngine.instance.getGraphics());
        GameEngine.instance.repaintCanvas();
    }

    public void onRender() {
    }

    public abstract void paint(Graphics g);

    public void onPause() {
    }

    public void pointerPressed(int x, int y) {
    }
}
