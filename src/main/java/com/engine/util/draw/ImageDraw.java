/*
 * Draws a whole image by passing it straight to Graphics.drawImage with the caller's anchor.
 */
package com.engine.util.draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws whole images.
 */
public final class ImageDraw {
    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
