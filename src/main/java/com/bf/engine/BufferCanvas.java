/*
 * Provides the engine's canvas, which keeps an offscreen image that screens draw into and copies
 * it to the display on each paint. Key press and release events go to GameEngine as raw codes, and
 * pointer presses and hide events go to the current screen.
 */
package com.bf.engine;

import com.engine.core.app.screen.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BufferCanvas extends Canvas {
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    private int width;
    private int height;

    private GameEngine owner;

    /**
     * The buffer is at least the canvas size and at least the size given to setScreenMode.
     * Example: a canvas of 240x320 with a request of 240x400 gives a 240x400 buffer.
     */
    BufferCanvas(GameEngine owner) {
        this.owner = owner;
        setFullScreenMode(true);
        repaint();
        width = getWidth();
        height = getHeight();
        if (width < GameEngine.getStoredWidth()) {
            width = GameEngine.getStoredWidth();
        }
        if (height < GameEngine.getStoredHeight()) {
            height = GameEngine.getStoredHeight();
        }

        offscreenImage = Image.createImage(width, height);
        Screen.setBufferSize(width, height);
        offscreenGraphics = offscreenImage.getGraphics();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        offscreenGraphics.setFont(font);
    }

    /**
     * Clears the whole canvas to black and then draws the buffer at the top-left corner. Any part
     * of the canvas the buffer does not cover stays black.
     */
    protected final void paint(Graphics g) {
        if (offscreenImage != null) {
           g.setColor(0, 0, 0);
           g.fillRect(0, 0, getWidth(), getHeight());
           g.drawImage(offscreenImage, GameEngine.bufferOffsetX(owner), GameEngine.bufferOffsetY(owner), 0);
        }
    }

    public final Graphics getBufferGraphics() {
        return offscreenGraphics;
    }

    protected final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }

    protected final void keyPressed(int keyCode) {
        GameEngine.pressKey(owner, keyCode);
    }

    protected final void keyReleased(int keyCode) {
        GameEngine.releaseKey(owner, keyCode);
    }

    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Passes the press straight to the current screen, so a screen must be current. Drags and
     * releases are ignored.
     */
    protected final void pointerPressed(int x, int y) {
        GameEngine.getCurrentScreen(owner).pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
    }

    protected final void hideNotify() {
        GameEngine.pauseScreen(owner);
    }

    protected final void showNotify() {
    }
}
