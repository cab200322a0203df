/*
 * Draws screen backgrounds: drawTiled repeats one image across a rectangle under a temporary clip,
 * and drawButtons places four stored images around the screen centre and bottom corners. A single
 * shared instance is kept in a static field, and drawTiled reuses the instance's fields as scratch
 * space for its tile counts.
 */
package com.bf.ui;

import com.engine.core.app.res.ImageStore;
import com.engine.core.app.screen.Screen;
import com.engine.util.draw.ImageDraw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledBackground {
    public static TiledBackground instance = new TiledBackground();
    private int tileWidth;
    private int tileHeight;
    private int tilesDown;
    private int tilesAcross;
    private int[] savedClip = new int[4];

    public TiledBackground() {
        int[][] buttonSizes = {
            {50, 6},
            {30, 4},
            {10, 2},
            {0, 0}
        };
        int[] bounds = {1, -1, 1};

        // Each new object replaces the shared instance.
        instance = this;
    }

    // Fills the rectangle with copies of the tile, clipped to the rectangle
    public final void drawTiled(Graphics g, int flags, Image tile, int x, int y, int width, int height) {
        for (int pass = 0; pass < 2; pass++) {
            // Saves the caller's clip so it can be restored after drawing.
            savedClip[0] = g.getClipX();
            savedClip[1] = g.getClipY();
            savedClip[2] = g.getClipWidth();
            savedClip[3] = g.getClipHeight();

            // Clipping to the rectangle cuts off the parts of the last column and row of tiles
            // that overhang its edges.
            g.setClip(x, y, width, height);
            tileWidth = tile.getWidth();
            tileHeight = tile.getHeight();
            tilesAcross = width / tileWidth;
            tilesDown = height / tileHeight;

            // Rounds up so the rectangle is fully covered, for example width 100 with a 30-pixel
            // tile gives 100/30 = 3 plus one for the remainder 10, so 4 tiles span 120 pixels and
            // the extra 20 are clipped; a zero-width tile makes the division throw
            // ArithmeticException.
            if (width % tileWidth != 0) tilesAcross++;
            if (height % tileHeight != 0) tilesDown++;

            for (int row = 0; row < tilesDown; row++) {
                for (int col = 0; col < tilesAcross; col++) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each tile's top-left corner
                    // sits on its grid point.
                    ImageDraw.drawImage(g, tile,
                        x + col * tileWidth,
                        y + row * tileHeight,
                        20);
                }
            }

            g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    public static void drawButtons(Graphics g, boolean pressed) {
        int centerX = Screen.screenWidth / 2;
        int centerY = Screen.screenHeight / 2;

        // Anchor 3 centres images 5 and 8 on the screen, with 8 raised 30 pixels; 36 is BOTTOM |
        // LEFT and 40 is BOTTOM | RIGHT, placing images 11 and 12 five pixels in from the bottom
        // corners.
        ImageDraw.drawImage(g, ImageStore.images[5], centerX, centerY, 3);
        ImageDraw.drawImage(g, ImageStore.images[8], centerX, centerY - 30, 3);
        ImageDraw.drawImage(g, ImageStore.images[11], Screen.originX + 5, Screen.screenHeight - 5, 36);
        ImageDraw.drawImage(g, ImageStore.images[12], Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    }
}
