package com.engine.core.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws frames of horizontal strips of equal frames, and numbers from strips of the ten digits 0
 * to 9.
 */
public final class FrameDrawer {
    /**
     * Draws frame number frame of a strip of frameCount frames, placed by anchor at x, y.
     */
    public final void drawFrame(Graphics g, Image strip, int x, int y, int frame, int frameCount, int anchor) {
        int width = strip.getWidth() / frameCount;
        g.drawRegion(strip, frame * width, 0, width, strip.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }

    /**
     * Draws the decimal digits of value with gap pixels between them; anchor places the whole
     * number at x, y.
     */
    public final void drawNumber(Graphics g, Image digits, int value, int x, int y, int gap, int anchor) {
        drawDigits(g, digits, String.valueOf(value), x, y, gap, anchor);
    }

    /**
     * Like drawNumber, with leading zeros up to length digits: 42 with length 5 shows 00042.
     */
    public final void drawFixedNumber(Graphics g, Image digits, int value, int x, int y, int gap, int length, int anchor) {
        StringBuffer text = new StringBuffer(String.valueOf(value));
        while (text.length() < length) {
            text.insert(0, '0');
        }
        drawDigits(g, digits, text.toString(), x, y, gap, anchor);
    }

    private void drawDigits(Graphics g, Image digits, String text, int x, int y, int gap, int anchor) {
        int digitWidth = digits.getWidth() / 10;
        int height = digits.getHeight();
        int width = text.length() * (digitWidth + gap) - gap;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length(); i++) {
            drawFrame(g, digits, x + i * (digitWidth + gap), y, text.charAt(i) - '0', 10, Graphics.TOP | Graphics.LEFT);
        }
    }
}
