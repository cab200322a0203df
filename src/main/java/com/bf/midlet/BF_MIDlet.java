/*
 * Serves as the application's MIDlet: the constructor configures the engine, registers the image
 * table and creates the loading, board, menu and state screens. startApp, resumeGame and
 * restartGame each set busy, write a load stage into LoadingScreen.stage, show the loading screen
 * and start a thread. That thread's task calls runStateLogic and then clears busy. processState
 * maps the state code to session calls, and the exit paths end the app through destroyApp.
 */
package com.bf.midlet;

import com.bf.config.DeviceSettings;
import com.bf.config.GameConfig;
import com.bf.engine.GameEngine;
import com.engine.core.app.Engine;
import com.engine.core.app.res.ImageStore;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BF_MIDlet extends MIDlet {
    public static BF_MIDlet instance;
    private com.bf.screen.StateController stateController;
    public com.bf.screen.MenuScreen menuScreen;
    public com.bf.board.BoardScreen gameScreen;
    private com.bf.loading.LoadingScreen splashScreen;
    /**
     * True from the moment a load thread is started until its task has finished runStateLogic.
     */
    public boolean busy = false;
    /**
     * processState acts on 1, 2 or 3; any other value is reset to 0.
     */
    public int state = 0;
    private Runnable startTask = new LaunchTask(this);
    private Runnable continueTask = new ContinueTask(this);
    private Runnable restartTask = new RestartTask(this);
    private boolean paused;
    public boolean musicOn;

    public BF_MIDlet() {
        new InitTask(this);
        this.paused = false;
        this.musicOn = false;

        // A key profile override other than 1 wins over GameConfig; then any value other than -1
        // is pushed to the engine's key profile.
        if (DeviceSettings.keyProfileOverride != 1) {
            GameConfig.keyProfile = DeviceSettings.keyProfileOverride;
        }
        if (GameConfig.keyProfile != -1) {
            GameEngine.instance.keyProfile = GameConfig.keyProfile;
        }

        Engine.enabled = false;
        ImageStore.images = new Image[66];
        ImageStore.preloadIndices = GameConfig.spriteIds;
        // Registers the file and number pairs before setScreenMode, which runs with fullScreen
        // forced to false.
        Engine.resources.load(2, GameConfig.imageTable);
        GameConfig.fullScreen = false;
        GameEngine.instance.setScreenMode(
            GameConfig.screenWidth,
            GameConfig.screenHeight,
            GameConfig.keyProfile,
            GameConfig.fullScreen);
        GameEngine.instance.createCanvas();
        GameEngine.instance.start(this);
        GameEngine.instance.setFrameInterval(15);

        // Set only after the engine has started, so anything reading BF_MIDlet.instance during the
        // calls above on first construction sees null.
        instance = this;

        // Each screen is created only if absent; the first check reads the field through this and
        // the rest through instance, which is the same object at this point.
        if (splashScreen == null) {
            instance.splashScreen = new com.bf.loading.LoadingScreen();
        }
        if (instance.gameScreen == null) {
            instance.gameScreen = new com.bf.board.BoardScreen();
        }
        if (instance.menuScreen == null) {
            instance.menuScreen = new com.bf.screen.MenuScreen();
        }
        if (instance.stateController == null) {
            instance.stateController = new com.bf.screen.StateController();
        }
    }

    public final void processState() {
        // Codes 1 and 2 both close the session, and 1 also resets the service manager; code 3
        // closes a restart instead; refresh runs for every code, including after a reset to 0.
        switch (state) {
            case 1:
                stateController.closeSession();
                com.bf.service.ServiceManager.getInstance().reset();
                break;

            case 2:
                stateController.closeSession();
                break;

            case 3:
                stateController.closeRestart();
                break;

            default:
                state = 0;
                break;
        }

        instance.stateController.refresh();
    }

    private static void prepareScreen() {
        instance.splashScreen.onEnter();
    }

    /**
     * Runs on a worker thread using the stage its caller set. Stage 1 preloads images, loads the
     * menu and loads the state controller. Stage 2 skips the preload, loads the state controller,
     * unloads the board and loads the menu's continue data. Stage 3 preloads, loads the menu and
     * calls loadRestart instead of load.
     */
    static void runStateLogic(BF_MIDlet midlet) {
        int stage = com.bf.loading.LoadingScreen.stage;

        Engine.loadingTask.reset();

        if (stage != 2) {
            ImageStore.preload();
            instance.menuScreen.load();
        }

        if (stage != 3) {
            instance.stateController.load();
        }

        switch (stage) {
            case 1:
                break;

            case 2:
                instance.gameScreen.unloadResources();
                instance.menuScreen.loadContinue();
                break;

            case 3:
                instance.stateController.loadRestart();
                break;
        }
    }

    public static void exitApp() {
        try {
            // Goes through destroyApp so the display is cleared before notifyDestroyed; a thrown
            // exception is only printed.
            instance.destroyApp(true);
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Display.getDisplay(BF_MIDlet.instance).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
        // Once set, startApp no longer starts the launch load, so a return from pause does not
        // rerun startup.
        paused = true;
        instance.stateController.pause();
    }

    protected void startApp() {
        if (!paused) {
            busy = true;
            com.bf.loading.LoadingScreen.stage = 1;
            prepareScreen();
            new Thread(instance.startTask).start();
        }
    }

    public final void resumeGame() {
        busy = true;
        com.bf.loading.LoadingScreen.stage = 2;
        prepareScreen();
        new Thread(instance.continueTask).start();
    }

    public final void restartGame() {
        busy = true;
        com.bf.loading.LoadingScreen.stage = 3;
        prepareScreen();
        new Thread(instance.restartTask).start();
    }

    private static Thread urlThread;
    private static Thread exitThread;

    /**
     * Each call starts a new URL thread, but the two-second exit thread starts at most once; the
     * app exits when the platform request returns or when the timer ends, whichever comes first.
     */
    public final void launchPromotion() {
        urlThread = new Thread(new OpenUrlTask(this));
        urlThread.start();

        if (exitThread == null) {
            exitThread = new Thread(new SplashExitTask(this));
            exitThread.start();
        }
    }
}
