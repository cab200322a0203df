package com.engine.core.app.res;

import com.engine.core.app.Engine;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The game's images by index; image i is the file i.png of the resource table.
 */
public final class ImageStore {
    public static Image[] images;
    /**
     * Indices that preload loads and that LoadingTask.reset keeps.
     */
    public static int[] preloadIndices;

    /**
     * Loads the images of the Integer indices in ids.
     */
    public static void load(Vector ids) {
        for (int i = 0; i < ids.size(); i++) {
            loadImage(((Integer) ids.elementAt(i)).intValue());
        }
    }

    public static void unload(Vector ids) {
        for (int i = 0; i < ids.size(); i++) {
            images[((Integer) ids.elementAt(i)).intValue()] = null;
        }
    }

    public static void preload() {
        for (int i = 0; i < preloadIndices.length; i++) {
            loadImage(preloadIndices[i]);
        }
    }

    public static String fileName(int index) {
        return index + ".png";
    }

    /**
     * Reads image index through the resource table unless it is loaded; a failed read leaves the
     * slot empty.
     */
    public static void loadImage(int index) {
        if (images[index] != null) {
            return;
        }
        try {
            byte[] data = Engine.resources.read(fileName(index));
            images[index] = Image.createImage(data, 0, data.length);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
