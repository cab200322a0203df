/*
 * Runs the game through one shared engine. setScreenMode stores the requested size and key
 * profile, createCanvas builds the back-buffered canvas, and start attaches to the display and
 * launches a logic thread and a paint thread. Both loops read the current Screen, which
 * switchScreen replaces. Key callbacks from the canvas turn raw key codes into bit flags in three
 * masks. The logic loop reads and clears those masks once per tick. Each loop sleeps for whatever
 * is left of frameInterval after its own work.
 */
package com.bf.engine;

import com.engine.core.app.GameCore;
import com.engine.core.app.screen.Screen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {
    /**
     * The private constructor assigns this field again, so it refers to the engine being built
     * even while static initialisation is still running.
     */
    public static GameEngine instance = new GameEngine();

    /**
     * Requested screen size. BufferCanvas treats it as the minimum size of its back buffer, which
     * can make the buffer larger than the real canvas.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Chooses the key table used by mapKey. At -1 no table matches, so every key maps to 0 and
     * input is ignored until setScreenMode picks a profile from 0 to 5.
     */
    public int keyProfile = -1;
    /**
     * Period of both loops in milliseconds. It stays 50 until setFrameInterval is called, which
     * makes it 66.
     */
    private int frameInterval = 50;

    private BufferCanvas canvas;
    private Display display;

    private Thread renderThread;
    private Thread logicThread;

    private Screen currentScreen;
    private String title;

    private int backgroundColor = 0xFFFFFF;

    /**
     * Each mask holds one bit per logical key from mapKey. heldKeys reflects the keys that are
     * down now. pendingKeys collects presses and releasedKeys collects releases since the logic
     * loop last cleared them. The key callbacks and the logic loop change them only while they
     * hold the engine's lock.
     */
    private int heldKeys;
    private int pendingKeys;
    private int releasedKeys;

    /**
     * Timings of the last paint, update and whole logic tick, in milliseconds.
     */
    private long paintStart;
    private long paintTime;
    private long updateTime;
    private long frameTime;

    private int padding1 = 0;
    private int padding2 = 0;

    private GameEngine() {
        title = "";
        instance = this;
    }

    /**
     * Must be called before createCanvas, because the BufferCanvas constructor reads the stored
     * width and height to size its buffer.
     */
    public final void setScreenMode(int width, int height, int keyCfg, boolean fullScreen) {
        screenWidth = width;
        screenHeight = height;
        keyProfile = keyCfg;
        GameCore.fullScreen = fullScreen;
    }

    public final void createCanvas() {
        canvas = new BufferCanvas(this);
    }

    public final void setFrameInterval(int interval) {
        // The requested interval is ignored; the frame interval is fixed at 66 ms.
        this.frameInterval = 66;
    }

    /**
     * Must be called before switchScreen, which needs the display stored here. The null checks
     * mean a repeated call starts no extra threads.
     */
    public final void start(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        if (renderThread == null) {
            renderThread = new RenderThread(this);
            // The paint thread gets priority 10, the Java maximum, and the logic thread gets
            // normal priority 5.
            renderThread.setPriority(Thread.MAX_PRIORITY);
            renderThread.start();
        }
        if (logicThread == null) {
            logicThread = new LogicThread(this);
            logicThread.setPriority(Thread.NORM_PRIORITY);
            logicThread.start();
        }
    }

    /**
     * Returns true if any bit of the keyCode mask is pending, and then clears every pending bit,
     * not only the matched ones. Example: pendingKeys 5 (bits 1 and 4) and consumePressed(4) give
     * true. After that, consumePressed(1) gives false in the same tick.
     */
    public final synchronized boolean consumePressed(int keyCode) {
        boolean pressed = (pendingKeys & keyCode) != 0;
        if (pressed) {
            pendingKeys = 0;
        }
        return pressed;
    }

    /**
     * Turns a raw key code into a single-bit flag for the active profile, or 0 if the code is not
     * listed. In profiles 0, 1, 2 and 5 the digits 48 to 57 map to bits 1 through 512. Codes with
     * no case break out of the inner switch and reach the final return 0.
     */
    private int mapKey(int keyCode) {
        switch (keyProfile) {
            case 0:
                switch (keyCode) {
                    case 48:  return 1;
                    case 49:  return 2;
                    case 50:  return 4;
                    case 51:  return 8;
                    case 52:  return 16;
                    case 53:  return 32;
                    case 54:  return 64;
                    case 55:  return 128;
                    case 56:  return 256;
                    case 57:  return 512;
                    case 42:  return 262144;
                    case 35:  return 524288;
                    case -11: return 2097152;
                    case -10: return 1048576;
                    case -8:  return 131072;
                    case 1:   return 1024;
                    case 2:   return 4096;
                    case 5:   return 8192;
                    case 6:   return 2048;
                    case 8:   return 16384;
                    case 9:   return 32768;
                    case 10:  return 65536;
                }
                break;
            case 1:
                switch (keyCode) {
                    case 48:   return 1;
                    case 49:   return 2;
                    case 50:   return 4;
                    case 51:   return 8;
                    case 52:   return 16;
                    case 53:   return 32;
                    case 54:   return 64;
                    case 55:   return 128;
                    case 56:   return 256;
                    case 57:   return 512;
                    case 42:   return 262144;
                    case 35:   return 524288;
                    case -11:  return 2097152;
                    case -10:  return 1048576;
                    case -8:   return 131072;
                    case -1:   return 1024;
                    case -2:   return 2048;
                    case -3:   return 4096;
                    case -4:   return 8192;
                    case -5:   return 16384;
                    // In this profile two raw codes share each of the bits 32768 and 65536.
                    case -6:
                    case -21:  return 32768;
                    case -7:
                    case -22:  return 65536;
                }
                break;
            case 2:
                switch (keyCode) {
                    case 48:   return 1;
                    case 49:   return 2;
                    case 50:   return 4;
                    case 51:   return 8;
                    case 52:   return 16;
                    case 53:   return 32;
                    case 54:   return 64;
                    case 55:   return 128;
                    case 56:   return 256;
                    case 57:   return 512;
                    case 42:   return 262144;
                    case 35:   return 524288;
                    case -11:  return 2097152;
                    case -10:  return 1048576;
                    case -8:   return 131072;
                    case -1:   return 1024;
                    case -2:   return 4096;
                    case -5:   return 8192;
                    case -20:  return 16384;
                    case -21:  return 32768;
                    case -6:   return 2048;
                    case -22:  return 65536;
                }
                break;
            // This profile maps only a few positive codes, and they land on low digit bits instead
            // of the digit layout of the other profiles.
            case 3:
                switch (keyCode) {
                    case 42:   return 4;
                    case 35:   return 8;
                    case 57:   return 2;
                    case 55:   return 1;
                    case -1:   return 1024;
                    case -2:   return 2048;
                    case -3:   return 4096;
                    case -4:   return 8192;
                    case -5:   return 16384;
                    case -6:   return 32768;
                    case -7:   return 65536;
                }
                break;
            // This profile maps a separate set of positive codes onto the digit bits and onto
            // 262144 and 524288.
            case 4:
                switch (keyCode) {
                    case 109:  return 1;
                    case 114:  return 2;
                    case 116:  return 4;
                    case 121:  return 8;
                    case 102:  return 16;
                    case 103:  return 32;
                    case 104:  return 64;
                    case 118:  return 128;
                    case 98:   return 256;
                    case 110:  return 512;
                    case -1:   return 1024;
                    case -2:   return 2048;
                    case -3:   return 4096;
                    case -4:   return 8192;
                    case -5:   return 16384;
                    case -6:   return 32768;
                    case -7:   return 65536;
                    case -8:   return 131072;
                    case -10:  return 1048576;
                    case -11:  return 2097152;
                    case 106:  return 524288;
                    case 117:  return 262144;
                }
                break;
            case 5:
                switch (keyCode) {
                    case 48:   return 1;
                    case 49:   return 2;
                    case 50:   return 4;
                    case 51:   return 8;
                    case 52:   return 16;
                    case 53:   return 32;
                    case 54:   return 64;
                    case 55:   return 128;
                    case 56:   return 256;
                    case 57:   return 512;
                    case 42:   return 262144;
                    case 35:   return 524288;
                    case -11:  return 2097152;
                    case -10:  return 1048576;
                    case -8:   return 131072;
                    case 20:   return 16384;
                    case 21:   return 32768;
                    case 22:   return 65536;
                    case 1:    return 1024;
                    case 2:    return 4096;
                    case 5:    return 8192;
                    case 6:    return 2048;
                }
                break;
            default:
                return 0;
        }
        return 0;
    }

    public final synchronized void clearKeys() {
        heldKeys = pendingKeys = releasedKeys = 0;
    }

    /**
     * Does nothing if the screen is already current. Otherwise it shows the canvas and drops held
     * and pending keys, so a press made on the old screen does not fire on the new one.
     * releasedKeys is left as it is.
     */
    public final void switchScreen(Screen screen) {
        if (currentScreen != screen) {
            currentScreen = screen;
            display.setCurrent(canvas);
            synchronized (this) {
                pendingKeys = heldKeys = 0;
            }
        }
    }

    /**
     * serviceRepaints blocks until the queued repaint has been painted, so the buffer is on screen
     * when this returns.
     */
    public final void repaintCanvas() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public final Graphics getGraphics() {
        return canvas.getBufferGraphics();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Returns the real canvas size, which can differ from the size requested in setScreenMode.
     */
    public final int getCanvasWidth() {
        return canvas.getWidth();
    }

    public final int getCanvasHeight() {
        return canvas.getHeight();
    }

    static int getStoredWidth() { return screenWidth; }
    static int getStoredHeight() { return screenHeight; }
    // Horizontal offset of the back buffer on screen; always 0.
    static int bufferOffsetX(GameEngine e) { return 0; }
    // Vertical offset of the back buffer on screen; always 0.
    static int bufferOffsetY(GameEngine e) { return 0; }
    static Screen getCurrentScreen(GameEngine e) { return e.currentScreen; }

    /**
     * Called from the canvas key callback. Keys are ignored while no screen is current. For
     * example, in profile 0 the code 53 maps to 32, which is ORed into both heldKeys and
     * pendingKeys. An unmapped code ORs 0 and changes nothing.
     */
    static void pressKey(GameEngine e, int raw) {
        if (e.currentScreen != null) {
            int mapped = e.mapKey(raw);
            synchronized (e) {
                e.heldKeys |= mapped;
                e.pendingKeys |= mapped;
            }
        }
    }

    /**
     * Clears the key's held bit and records it in releasedKeys, both only while a screen is
     * current.
     */
    static void releaseKey(GameEngine e, int raw) {
        if (e.currentScreen != null) {
            synchronized (e) {
                e.heldKeys &= ~e.mapKey(raw);
                e.releasedKeys |= e.mapKey(raw);
            }
        }
    }

    /**
     * Forwards a hide notification from the canvas to the active screen as onPause.
     */
    static void pauseScreen(GameEngine e) {
        if (e.currentScreen != null) {
            e.currentScreen.onPause();
        }
    }

    /**
     * Body of the logic thread. GameCore.now marks the start of each tick. Time spent in
     * beforeUpdate and update counts against the frame.
     */
    static void runLogicLoop(GameEngine e) {
        try {
            while (true) {
                GameCore.now = System.currentTimeMillis();
                if (e.currentScreen != null) {
                    e.currentScreen.beforeUpdate();
                    // Input gathered since the previous tick can be seen only by beforeUpdate.
                    // Both masks are cleared before update, so update sees only presses that
                    // arrive while it runs.
                    synchronized (e) {
                        e.pendingKeys = e.releasedKeys = 0;
                    }
                    e.currentScreen.update();
                    e.currentScreen.afterUpdate();
                }
                e.updateTime = System.currentTimeMillis() - GameCore.now;
                // Sleeps for what remains of the frame and never less than 1 ms, so the other
                // threads get to run. Example: an interval of 66 and an update time of 20 give 46
                // ms. An update time of 80 gives 1 ms.
                Thread.sleep(Math.max(1, e.frameInterval - e.updateTime));
                e.frameTime = System.currentTimeMillis() - GameCore.now;
            }
        } catch (Exception ex) {
            // Any exception ends the loop for good. The thread then repaints once and exits
            // without starting again.
            ex.printStackTrace();
            e.repaintCanvas();
        }
    }

    /**
     * Body of the paint thread. It calls the screen's onRender at the same frameInterval pace as
     * the logic loop, but with its own timing, so the two loops do not run in step.
     */
    static void runPaintLoop(GameEngine e) {
        try {
            while (true) {
                e.paintStart = System.currentTimeMillis();
                if (e.currentScreen != null) {
                    e.currentScreen.onRender();
                }
                e.paintTime = System.currentTimeMillis() - e.paintStart;
                Thread.sleep(Math.max(1, e.frameInterval - e.paintTime));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            e.repaintCanvas();
        }
    }
}
