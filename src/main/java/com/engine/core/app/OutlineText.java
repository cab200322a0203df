package com.engine.core.app;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a string in one colour over a one-pixel outline of another; colours are {r, g, b}.
 */
public final class OutlineText {
    public final void draw(Graphics g, String text, int x, int y, int anchor, int[] outline, int[] fill) {
        g.setColor(outline[0], outline[1], outline[2]);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fill[0], fill[1], fill[2]);
        g.drawString(text, x, y, anchor);
    }
}
