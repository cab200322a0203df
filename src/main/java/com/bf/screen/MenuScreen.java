package com.bf.screen;

import com.bf.midlet.BF_MIDlet;
import com.bf.ui.ColorPalette;
import com.bf.ui.TiledBackground;
import com.engine.core.app.GameCore;
import com.engine.core.app.res.ImageStore;
import com.engine.core.app.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu: new game, continue, more games and exit, drawn as outlined text on the tiled
 * background. Up and down move the cursor, select or the left soft key choose.
 */
public final class MenuScreen extends Screen {
    private static final String[] entries = {
        "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"
    };
    // Image indices the menu draws
    private static final int[] imageIds = {40};

    private Vector idList = new Vector();
    private int cursor;

    public MenuScreen() {
        for (int i = 0; i < imageIds.length; i++) {
            idList.addElement(new Integer(imageIds[i]));
        }
    }

    /**
     * Loads the menu's images and puts the cursor on the first entry.
     */
    public final void load() {
        ImageStore.load(idList);
        cursor = 0;
    }

    /**
     * Loads the menu's images and puts the cursor on continue.
     */
    public final void loadContinue() {
        load();
        cursor = 1;
    }

    public final void beforeUpdate() {
        if (isKeyDown(1024) || isKeyDown(4)) {
            cursor = (cursor + entries.length - 1) % entries.length;
        } else if (isKeyDown(0x800) || isKeyDown(256)) {
            cursor = (cursor + 1) % entries.length;
        } else if (isKeyDown(0x4000) || isKeyDown(32) || isKeyDown(0x8000)) {
            choose();
        }
    }

    private void choose() {
        BF_MIDlet midlet = BF_MIDlet.instance;
        switch (cursor) {
            case 0:
                midlet.gameScreen.startNewGame();
                midlet.restartGame();
                break;
            case 1:
                midlet.gameScreen.continueGame();
                midlet.restartGame();
                break;
            case 2:
                midlet.launchPromotion();
                break;
            default:
                BF_MIDlet.exitApp();
                break;
        }
    }

    public final void paint(Graphics g) {
        GameCore.clearScreen(g);
        TiledBackground.instance.drawTiled(g, 2, ImageStore.images[40], originX, originY, areaWidth, areaHeight);
        // The selected entry is drawn like the board's soft key labels, the others white on black.
        for (int i = 0; i < entries.length; i++) {
            int y = screenHeight / 2 - 45 + i * 30;
            if (i == cursor) {
                GameCore.outlineText.draw(g, entries[i], screenWidth / 2, y, 17, ColorPalette.highlightColor, ColorPalette.accentColor);
            } else {
                GameCore.outlineText.draw(g, entries[i], screenWidth / 2, y, 17, ColorPalette.shadowColor, ColorPalette.highlightColor);
            }
        }
    }
}
