/*
 * Keeps queued event JSON in an SQLite file with two tables of the same shape, events and buffer,
 * plus a key/value table. addEvent writes the category into the JSON and appends a row. A reader
 * pages through rows with getEvents, starting after the last id it handled, then calls
 * removeEvents with the highest id it has finished with. Every public method is synchronized on
 * the single instance that getInstance returns, so reads, writes and deletes from different
 * threads don't interleave.
 */
package com.amplitude.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the events AdClient uploads, and of a few key values. Reads, counts and
 * removals may name a second table of the same shape (the buffer); addEvent writes to the first.
 */
public final class EventStore extends SQLiteOpenHelper {
    /**
     * Replaced whenever a caller passes a context whose application context differs from the one
     * held.
     */
    private static EventStore instance;
    private final Context context;

    private EventStore(Context context) {
        // Schema version 1, and onUpgrade does nothing, so the tables are created only when
        // onCreate runs on a fresh file.
        super(context, "ad_events.db", null, 1);
        this.context = context;
    }

    /**
     * One store per application (a test may start a new one).
     */
    public static synchronized EventStore getInstance(Context context) {
        // The check compares by identity with the application context. Callers passing any
        // activity or service context of one application therefore share a store, while a new
        // application object gets a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)");
        db.execSQL("CREATE TABLE buffer (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)");
        db.execSQL("CREATE TABLE store (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String table(boolean buffer) {
        return buffer ? "buffer" : "events";
    }

    /**
     * Adds an event under its category; returns its id.
     */
    public synchronized long addEvent(String category, JSONObject event) {
        try {
            // Changes the caller's JSONObject, adding or overwriting its category key. A
            // JSONException gives -1, the same value SQLiteDatabase.insert returns on failure, so
            // callers test for one value.
            event.put("category", category);
        } catch (JSONException e) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("event", event.toString());
        return getWritableDatabase().insert(table(false), null, values);
    }

    /**
     * Events with an id above afterId, oldest first, each with its id as "event_id".
     */
    public synchronized List<JSONObject> getEvents(long afterId, boolean buffer) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        // Keyset paging returns at most 100 rows with an id above afterId, ordered by id. With ids
        // 1..250, afterId 0 gives 1..100, and passing 100 as the next afterId gives 101..200.
        Cursor cursor = getReadableDatabase().query(table(buffer), new String[]{"id", "event"},
                "id > ?", new String[]{String.valueOf(afterId)}, null, null, "id", "100");
        try {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject(cursor.getString(1));
                // The row id is added so the caller can pass the last one to removeEvents or to
                // the next getEvents. Text that isn't valid JSON makes the method throw, and the
                // finally block still closes the cursor.
                event.put("event_id", cursor.getLong(0));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public synchronized void removeEvents(long maxId, boolean buffer) {
        // Deletes every row up to and including maxId, so rows inserted after a page was read are
        // kept.
        getWritableDatabase().delete(table(buffer), "id <= ?", new String[]{String.valueOf(maxId)});
    }

    public synchronized long getEventCount(boolean buffer) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table(buffer), null);
        try {
            // COUNT(*) always yields one row, so the 0 fallback covers only an empty cursor.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void putValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE on the key primary key makes this an upsert: a second put for the same
        // key replaces the stored value.
        getWritableDatabase().insertWithOnConflict("store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized Long getLongValue(String key) {
        Cursor cursor = getReadableDatabase().query("store", new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            // Returns null when the key is absent. A stored value that isn't a decimal long makes
            // Long.valueOf throw NumberFormatException.
            return cursor.moveToFirst() ? Long.valueOf(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
