package com.engine.core.app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text wrapped to a box, one box of lines at a time; '*' in a text breaks the line. Each
 * numbered box remembers the text it shows and which page of it, and a new text starts at its
 * first page. scroll pages through the text drawn last.
 */
public final class TextBox {
    private static final int BOXES = 4;

    private String[] texts = new String[BOXES];
    private Vector[] lines = new Vector[BOXES];
    private int[] pages = new int[BOXES];
    private int[] linesPerPage = new int[BOXES];

    /**
     * Draws the current page of text in the graphics' current colour; gap is the space between
     * lines.
     */
    public final void drawText(Graphics g, String text, int x, int y, int width, int height, int gap, int box) {
        Font font = g.getFont();
        if (text != texts[box]) {
            texts[box] = text;
            lines[box] = wrap(font, text, width);
            pages[box] = 0;
        }
        int lineHeight = font.getHeight() + gap;
        linesPerPage[box] = Math.max(1, height / lineHeight);
        int first = pages[box] * linesPerPage[box];
        for (int i = 0; i < linesPerPage[box] && first + i < lines[box].size(); i++) {
            g.drawString((String) lines[box].elementAt(first + i), x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills the box with background and draws the text on it in foreground; colours are
     * {r, g, b}.
     */
    public final void drawColoredText(Graphics g, String text, int x, int y, int width, int height, int[] background, int[] foreground, int gap, int box) {
        g.setColor(background[0], background[1], background[2]);
        g.fillRect(x, y, width, height);
        g.setColor(foreground[0], foreground[1], foreground[2]);
        drawText(g, text, x, y, width, height, gap, box);
    }

    /**
     * Moves the box pages pages on (back when negative, stopping at the first). Returns true,
     * without moving, when the text ends before that page.
     */
    public final boolean scroll(int box, int pages) {
        int page = this.pages[box] + pages;
        if (lines[box] == null || page * linesPerPage[box] >= lines[box].size()) {
            return true;
        }
        this.pages[box] = Math.max(0, page);
        return false;
    }

    private static Vector wrap(Font font, String text, int width) {
        Vector result = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*') {
                result.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                result.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            result.addElement(line.toString());
        }
        return result;
    }
}
