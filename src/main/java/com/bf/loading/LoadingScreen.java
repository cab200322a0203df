/*
 * Shows a progress bar while the game loads and then moves on to the stage chosen by the static
 * stage field. update raises targetProgress in timed steps while loading continues and sets it to
 * the maximum once loading ends. paint moves the displayed progress toward the target. The
 * transition happens only after loading has ended and the displayed value has reached 100.
 */
package com.bf.loading;

import com.bf.midlet.BF_MIDlet;
import com.engine.core.app.GameCore;
import com.engine.core.app.screen.Screen;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Screen {
    /**
     * The constructor resets this to 0, so callers must set it after building the screen. A value
     * other than 1, 2 or 3 leaves the game on this screen.
     */
    public static int stage;

    private int targetProgress = 0;
    private int progress = 0;
    private int maxProgress = 100;

    private int stepInterval = 500;
    private long lastStepTime;
    private long currentTime;

    public LoadingScreen() {
        stage = 0;
    }

    @Override
    public final void paint(Graphics g) {
        GameCore.clearScreen(g);

        // Steps of 10, 5 or 1 are taken only while the gap is at least that large, so progress
        // never passes the target. Example: at 87 toward 100 the value goes 97, 98, 99, 100.
        if (progress < targetProgress) {
            if (targetProgress - progress >= 10) {
                progress += 10;
            } else if (targetProgress - progress >= 5) {
                progress += 5;
            } else {
                progress++;
            }
        }

        g.setColor(0xFFFFFF);
        g.fillRect(screenWidth / 2 - 100, screenHeight / 2 - 5, 200, 10);
        g.setColor(0xC3, 0xDF, 0x4F);
        // The fill grows with progress inside a 1-pixel border. At 50, its width is 198 * 50 / 100
        // = 99.
        g.fillRect(screenWidth / 2 - 99, screenHeight / 2 - 4,
                198 * progress / 100, 8);

        g.drawString("读取中... ",
                screenWidth / 2, screenHeight / 2 - 10, 33);
        g.drawString(progress + " % ",
                screenWidth / 2, screenHeight / 2 + 10, 17);
    }

    @Override
    public final void onEnter() {
        targetProgress = 0;
        progress = 0;
        super.onEnter();
    }

    @Override
    public final void beforeUpdate() {
    }

    @Override
    public final void update() {
        // The transition is checked before the target is changed, so the stage is entered on a
        // later tick than the one that sets the target to the maximum.
        if (!BF_MIDlet.instance.busy && progress == maxProgress) {
            switch (stage) {
                case 1:
                    BF_MIDlet.instance.menuScreen.onEnter();
                    break;
                case 2:
                    BF_MIDlet.instance.menuScreen.onEnter();
                    break;
                case 3:
                    BF_MIDlet.instance.gameScreen.onEnter();
                    break;
            }
        }

        if (!BF_MIDlet.instance.busy) {
            targetProgress = maxProgress;
            return;
        }

        // While loading continues, the target grows by 9 plus GameCore.random(2) at most once
        // every 500 ms, and stops growing once it is above 90.
        if (targetProgress <= maxProgress - 10) {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastStepTime >= stepInterval) {
                lastStepTime = currentTime;
                targetProgress += GameCore.random(2) + 9;
            }
        }
    }

    @Override
    public final void onRender() {
    }
}
