package com.tools.ipc;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Binders registered by name inside this process, so a caller can reach a service's stub without
 * binding to it.
 */
public final class BinderCache {
    private static BinderCache instance = null;
    private final Map<String, IBinder> binders = new HashMap<>();

    public static synchronized BinderCache getInstance() {
        if (instance == null) {
            instance = new BinderCache();
        }
        return instance;
    }

    public synchronized void register(String name, IBinder binder) {
        binders.put(name, binder);
    }

    public synchronized IBinder lookup(String name) {
        return binders.get(name);
    }
}
