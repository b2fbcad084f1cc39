/*
 * Implements SharedPreferences on top of the PreferenceStore singleton, so every read and write
 * goes to the store for one preferences name instead of to an in-process map. Reads call the store
 * directly under this object's monitor. Writes are buffered in a MultiProcessEditor and pushed to
 * the store only on commit or apply. Change notices arrive through a ContentObserver on the
 * provider URI for this name and are passed to the registered listeners with the changed key. The
 * listener set is the one piece of shared mutable state and is guarded by this object's lock.
 */
package com.dorvivia.clean.multiprocess;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dorvivia.clean.multiprocess.provider.MultiProcessDataProvider;
import com.dorvivia.clean.multiprocess.provider.PreferenceStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class MultiProcessPreferences implements SharedPreferences {

    /**
     * Used as a weak set: the value is always PRESENT_MARKER, and a listener that nothing else
     * references can be dropped, so callers must keep their own reference to keep getting
     * callbacks.
     */
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap<>();
    private static final Object PRESENT_MARKER = new Object();
    private Context context;
    private String prefsName;

    /**
     * new Handler() binds to the Looper of the thread running the constructor, so an instance must
     * be created on a thread that has one, and onChange is delivered on that thread.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange, final Uri deltaUri) {
            super.onChange(selfChange, deltaUri);
            // The changed key is taken as the last path segment of the notified URI.
            final String changedKey = deltaUri.getLastPathSegment();
            // Listeners are copied under the lock and called outside it, so a listener can
            // register or unregister from its own callback without a
            // ConcurrentModificationException.
            final Set<OnSharedPreferenceChangeListener> keySetCopy;
            synchronized (MultiProcessPreferences.this) {
                keySetCopy = new HashSet<>(listeners.keySet());
            }
            for (final OnSharedPreferenceChangeListener listener : keySetCopy) {
                if (listener != null)
                    listener.onSharedPreferenceChanged(MultiProcessPreferences.this, changedKey);
            }
        }
    };

    public MultiProcessPreferences(Context context, String prefsName){
        this.context = context;
        this.prefsName = prefsName;

        /* Subscribe to the changes of the datastore for only this preference file */
        final Uri notifyUri = MultiProcessDataProvider.DbContract.contentUri.buildUpon().appendPath(this.prefsName).build();
        // notifyForDescendants is true, so changes notified on any URI below this name's path also
        // reach the observer.
        this.context.getContentResolver().registerContentObserver(notifyUri, true, contentObserver);
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        synchronized (this) {
            listeners.put(listener, PRESENT_MARKER);
        }
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    @Override
    public final Map<String, ?> getAll() {
        synchronized (this) {
            return PreferenceStore.getInstance().getAll(context, this.prefsName);
        }
    }

    @Override
    public final String getString(final String key, final String defaultValue) {
        synchronized (this) {
            final Object v = readValue(key);
            return v != null ? (String) v : defaultValue;
        }
    }

    @Override
    public final Set<String> getStringSet(final String key, final Set<String> defaultValue) {
        synchronized (this) {
            try {
                final Object v = this.readValue(key);
                // Here a stored value that is not a Set throws ClassCastException inside the try,
                // which is printed and turns into defaultValue.
                return v == null ? defaultValue : (Set<String>) v;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return defaultValue;
        }
    }

    @Override
    public final int getInt(final String key, final int defaultValue) {
        synchronized (this) {
            final Object v = readValue(key);
            // A stored value of another type makes the cast throw ClassCastException to the
            // caller, as in the other typed getters except getStringSet; for example getInt on a
            // key holding a Long throws instead of returning the default.
            return v != null ? (Integer) v : defaultValue;
        }
    }

    @Override
    public final long getLong(final String key, final long defaultValue) {
        synchronized (this) {
            final Object v = readValue(key);
            return v != null ? (Long) v : defaultValue;
        }
    }

    @Override
    public final float getFloat(final String key, final float defaultValue) {
        synchronized (this) {
            final Object v = readValue(key);
            return v != null ? (Float) v : defaultValue;
        }
    }

    @Override
    public final boolean getBoolean(final String key, final boolean defaultValue) {
        synchronized (this) {
            final Object v = readValue(key);
            return v != null ? (Boolean) v : defaultValue;
        }
    }

    @Override
    public final boolean contains(final String key) {
        // Asks the store directly, outside this object's lock.
        return PreferenceStore.getInstance().containsValue(context, this.prefsName, key);
    }

    private Object readValue(String key) {
        return PreferenceStore.getInstance().getValue(context, this.prefsName, key);
    }

    @Override
    public final Editor edit() {
        return new MultiProcessEditor();
    }

    public final class MultiProcessEditor implements Editor {

        /**
         * Edits collected since this editor was created, keyed by preference key; the last put for
         * a key wins.
         */
        private final Map<String, Object> pendingEdits = new HashMap<>();
        private boolean clearRequested = false;

        @Override
        public final Editor putString(final String key, final String value) {
            this.pendingEdits.put(key, value);
            return this;
        }

        @Override
        public final Editor putStringSet(final String key, final Set<String> values) {
            this.pendingEdits.put(key, values);
            return this;
        }

        @Override
        public final Editor putInt(final String key, final int value) {
            this.pendingEdits.put(key, value);
            return this;
        }

        @Override
        public final Editor putLong(final String key, final long value) {
            this.pendingEdits.put(key, value);
            return this;
        }

        @Override
        public final Editor putFloat(final String key, final float value) {
            this.pendingEdits.put(key, value);
            return this;
        }

        @Override
        public final Editor putBoolean(final String key, final boolean value) {
            this.pendingEdits.put(key, value);
            return this;
        }

        @Override
        public final Editor remove(final String key) {
            // the editor itself marks a key for removal
            this.pendingEdits.put(key, this);
            return this;
        }

        @Override
        public final Editor clear() {
            this.clearRequested = true;
            return this;
        }

        /**
         * Errors are printed, not thrown, and the return value is false when a store write fails.
         */
        @Override
        public final boolean commit() {
            try {
                return this.commitChanges();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public final void apply() {
            // Runs the same synchronous store writes as commit on the calling thread and drops the
            // result.
            this.commit();
        }

        private boolean commitChanges() {
            boolean result = false;
            // Locks the editor, not the preferences object, so reads on the preferences can
            // interleave with these writes. pendingEdits is not emptied afterwards, so committing
            // the same editor again writes the same entries again.
            synchronized (this) {
                try {
                    // A requested clear runs before the pending entries are processed, so puts
                    // made in the same edit survive it.
                    if (this.clearRequested) {
                        PreferenceStore.getInstance().removeByName(context, prefsName);
                        // Reset only after removeByName returns, so a clear that throws is
                        // attempted again on the next commit.
                        this.clearRequested = false;
                    }
                    // HashMap iteration, so the keys are written to the store in no fixed order.
                    for (final Map.Entry<String, Object> entry : this.pendingEdits.entrySet()) {
                        final String k = entry.getKey();
                        final Object v = entry.getValue();
                        // A null value is treated like the editor marker, so putString(key, null)
                        // removes the key just as remove(key) does.
                        if (v == this || v == null) {
                            PreferenceStore.getInstance().removeValue(context, prefsName, k);
                        } else {
                            PreferenceStore.getInstance().putValue(context, prefsName, k, v);
                        }
                    }
                    // If a store call throws partway, the writes already made stay in the store
                    // and false is returned.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
