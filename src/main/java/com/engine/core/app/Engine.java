package com.engine.core.app;

import com.engine.core.app.res.ResourceTable;

/**
 * The engine's resource table and the task that loads or releases the images it names.
 */
public final class Engine {
    public static boolean enabled;
    public static final ResourceTable resources = new ResourceTable();
    public static final LoadingTask loadingTask = new LoadingTask();
}
