package com.dorvivia.clean.applock.base.model;

import com.dorvivia.clean.applock.impl.model.ForegroundWatcher;

/**
 * Makes the model of the app lock: the foreground-app watcher.
 */
public final class ModelFactory {
    private static final ModelFactory instance = new ModelFactory();

    public static ModelFactory getInstance() {
        return instance;
    }

    public static BaseModel createModel() {
        return new ForegroundWatcher((byte) 0);
    }
}
