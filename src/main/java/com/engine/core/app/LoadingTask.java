package com.engine.core.app;

import com.engine.core.app.res.ImageStore;

/**
 * Loads or releases the images of ImageStore as a whole.
 */
public final class LoadingTask {
    /**
     * Releases every image but those of ImageStore.preloadIndices.
     */
    public final void reset() {
        for (int i = 0; i < ImageStore.images.length; i++) {
            if (!isPreloaded(i)) {
                ImageStore.images[i] = null;
            }
        }
    }

    /**
     * Loads every image the resource table names.
     */
    public final void execute() {
        for (int i = 0; i < ImageStore.images.length; i++) {
            if (Engine.resources.contains(ImageStore.fileName(i))) {
                ImageStore.loadImage(i);
            }
        }
    }

    private static boolean isPreloaded(int index) {
        for (int i = 0; i < ImageStore.preloadIndices.length; i++) {
            if (ImageStore.preloadIndices[i] == index) {
                return true;
            }
        }
        return false;
    }
}
