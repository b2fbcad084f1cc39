/*
 * Wraps the default SharedPreferences in a lazily created singleton. The constructor fills a
 * defaults map from a DefaultsProvider and registers the helper for changes, which it passes on to
 * its listeners as PreferenceChange objects. The one-argument getters look the key up in that map
 * and fall back to false, 0 or null when there is no usable default. The put methods write with
 * apply.
 */
package com.dorvivia.clean.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvivia.clean.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's settings store. The one-argument getters fall back to the defaults that
 * PreferenceDefaults fills in; listeners hear of every change, on the main thread.
 */
public final class PreferenceHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface PreferenceListener {
        void onPreferenceChanged(PreferenceChange<?> change);
    }

    public interface DefaultsProvider {
        void fillDefaults(Map<String, Object> defaults);
    }

    /**
     * Holds the key together with the value read when the change was reported; value is null when
     * the key was removed.
     */
    public static final class PreferenceChange<T> {
        public final String key;
        public final T value;

        PreferenceChange(String key, T value) {
            this.key = key;
            this.value = value;
        }

        public boolean isKeyChanged(String name) {
            return TextUtils.equals(key, name);
        }
    }

    /**
     * Set by init, or on the first getInstance call; both methods hold the class lock.
     */
    private static PreferenceHelper instance;
    public final SharedPreferences preferences;
    /**
     * Filled once in the constructor and only read after that.
     */
    private final Map<String, Object> defaults = new HashMap<>();
    /**
     * CopyOnWriteArrayList lets a listener register or unregister during dispatch without breaking
     * the loop in onSharedPreferenceChanged.
     */
    private final List<PreferenceListener> listeners = new CopyOnWriteArrayList<>();

    private PreferenceHelper(Context context, DefaultsProvider provider) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        provider.fillDefaults(defaults);
        // SharedPreferences keeps registered listeners only weakly, so the static instance field
        // is what keeps this registration alive.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Opens the store with PreferenceDefaults' defaults; App.onCreate calls it.
     */
    public static synchronized void init(Context context) {
        // Each call builds a fresh instance and reads the defaults again.
        instance = new PreferenceHelper(context, new PreferenceDefaults.DefaultValuesFiller());
    }

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            // Opens the store with the application instance if init has not run yet.
            init(App.getInstance());
        }
        return instance;
    }

    public static SharedPreferences getPrefs() {
        return getInstance().preferences;
    }

    private Number defaultNumber(String key) {
        Object value = defaults.get(key);
        // A missing or non-numeric default becomes 0; for example, a String default read with
        // getInt gives 0.
        return value instanceof Number ? (Number) value : 0;
    }

    public boolean getBoolean(String key) {
        // Only a default stored as Boolean.TRUE gives true; a missing or non-boolean default gives
        // false.
        return getBoolean(key, Boolean.TRUE.equals(defaults.get(key)));
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A stored value of another type makes SharedPreferences throw ClassCastException.
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, defaultNumber(key).intValue());
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, defaultNumber(key).longValue());
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        // A non-String or missing default gives null.
        return getString(key, value instanceof String ? (String) value : null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background; registered listeners
        // are told of the change.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void registerListener(PreferenceListener listener) {
        // contains uses equals, so registering the same listener again adds it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(PreferenceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getAll avoids a typed getter, so the value arrives in its stored type, or as null when
        // the key was removed.
        PreferenceChange<Object> change = new PreferenceChange<>(key, sharedPreferences.getAll().get(key));
        for (PreferenceListener listener : listeners) {
            listener.onPreferenceChanged(change);
        }
    }
}
