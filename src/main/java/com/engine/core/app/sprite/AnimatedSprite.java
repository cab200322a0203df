/*
 * A sprite whose frames are regions of one sheet image and whose animations are lists of those
 * frames. The sprite file holds big-endian shorts: the frame count, then x, y, width and height
 * of each frame in the sheet; the animation count, then for each animation its length and its
 * frame numbers.
 */
package com.engine.core.app.sprite;

import com.engine.core.app.GameCore;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {
    private Image sheet;
    // Per frame: x, y, width, height in the sheet
    private short[][] frames;
    private short[][] animations;
    private int animation;
    private int frame;
    private int frameDelay;
    private long frameTime;

    public AnimatedSprite(String path, Image sheet) {
        this.sheet = sheet;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            frames = new short[in.readShort()][4];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 4; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            animations = new short[in.readShort()][];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new short[in.readShort()];
                for (int j = 0; j < animations[i].length; j++) {
                    animations[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Milliseconds each frame shows before update moves on.
     */
    public final void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    /**
     * Switches to another animation from its first frame; the current one keeps its frame.
     */
    public final void setAnimation(int index) {
        if (index != animation) {
            animation = index;
            frame = 0;
            frameTime = GameCore.now;
        }
    }

    /**
     * The position in the current animation.
     */
    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return animations[animation].length;
    }

    /**
     * Draws the current frame centred on x, y.
     */
    public final void paint(Graphics g, int x, int y) {
        short[] f = frames[animations[animation][frame]];
        g.drawRegion(sheet, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Moves to the next frame, back to the first after the last, once frameDelay has passed.
     */
    public final void update() {
        if (GameCore.now - frameTime >= frameDelay) {
            frameTime = GameCore.now;
            frame = (frame + 1) % getFrameCount();
        }
    }
}
