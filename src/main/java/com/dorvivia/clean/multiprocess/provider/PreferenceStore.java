/*
 * Stores and reads typed preference values in the provider's table through a ContentResolver, so
 * any process with a Context sees the same data. Each value is saved as a string plus a type tag:
 * putValue derives both from the runtime class and parseValue turns them back. Rows are keyed by
 * the pair of name and key, and putValue queries first, then updates an existing row or inserts a
 * new one. Failures are caught and come back as null, false or a null map rather than as
 * exceptions.
 */
package com.dorvivia.clean.multiprocess.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class PreferenceStore {

  private static PreferenceStore instance;

  /**
   * Creates the single instance on first call; synchronized so concurrent first calls share one
   * object, though every operation is static and the instance holds no state.
   */
  public static synchronized PreferenceStore getInstance() {
    if (instance == null) {
      instance = new PreferenceStore();
    }
    return instance;
  }

  private PreferenceStore() {
  }

  public static Object getValue(Context context, String spName, String key) {
    Cursor cursor = null;
    try {
      // concatenateWhere wraps each part in parentheses and joins them with AND, giving "(sp_name
      // = ? ) AND (sp_key= ?)".
      String selections = android.support.v4.database.DatabaseUtilsCompat.concatenateWhere(MultiProcessDataProvider.DbContract.nameColumn + " = ? ",
          MultiProcessDataProvider.DbContract.keyColumn + "= ?");
      cursor = context.getContentResolver().query(MultiProcessDataProvider.DbContract.contentUri, MultiProcessDataProvider.DbContract.projection,
          selections, new String[]{spName, key}, null);
      // Only the first matching row is read; no row, or any failure, gives null.
      if (cursor != null && cursor.moveToNext()) {
        // Indexes follow DbContract.projection: 1 is the value and 2 is the tag.
        String value = cursor.getString(1);
        String tag = cursor.getString(2);
        return parseValue(value, tag);
      }
    } catch (Exception | OutOfMemoryError e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
        }
      }
    }

    return null;
  }

  public static boolean containsValue(Context context, String spName, String key) {
    Cursor cursor = null;
    try {
      String selections = android.support.v4.database.DatabaseUtilsCompat.concatenateWhere(MultiProcessDataProvider.DbContract.nameColumn + " = ? ", MultiProcessDataProvider.DbContract.keyColumn
          + "= ?");
      cursor = context.getContentResolver().query(MultiProcessDataProvider.DbContract.contentUri, MultiProcessDataProvider.DbContract.projection,
          selections, new String[]{spName, key}, null);
      // Existence of a row is enough; the stored value is never parsed, so a row whose value
      // cannot be parsed still counts.
      if (cursor != null && cursor.moveToNext()) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
        }
      }
    }
    return false;
  }

  private static Object parseValue(String value, String tag) {
    // Tags pick the conversion: ("1", "tag_boolean") gives true and any other integer gives false;
    // ("0.5", "tag_float") gives 0.5f. A NumberFormatException propagates to the caller's catch
    // block.
    switch (ValueType.fromTag(tag)) {
      case TAG_BOOLEAN:
        return Integer.valueOf(value) == 1;
      case TAG_FLOAT:
        return Float.valueOf(value);
      case TAG_INTEGER:
        return Integer.valueOf(value);
      case TAG_LONG:
        return Long.valueOf(value);
      case TAG_SET:
        try {
          JSONArray jsonArray = new JSONArray(value);
          Set<String> set = new HashSet<>();
          for (int i = 0; i < jsonArray.length(); ++i) {
            // Each element is cast to String, matching the string sets that putValue writes.
            set.add((String) jsonArray.get(i));
          }
          return set;
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Invalid JSON leaves the switch and the method returns null.
        break;
      case TAG_STRING:
        return String.valueOf(value);
    }
    return null;
  }

  public static boolean putValue(Context context, String spName, String key, Object value) {
    Cursor cursor = null;
    boolean success = false;
    try {
      ValueType valueType;
      // Class checks choose the tag; any unlisted type, for example a Double 1.5, is stored as
      // "1.5" with tag_string and read back as a String.
      if (value instanceof Integer) {
        valueType = ValueType.TAG_INTEGER;
      } else if (value instanceof String) {
        valueType = ValueType.TAG_STRING;
      } else if (value instanceof Float) {
        valueType = ValueType.TAG_FLOAT;
      } else if (value instanceof Long) {
        valueType = ValueType.TAG_LONG;
      } else if (value instanceof Set) {
        valueType = ValueType.TAG_SET;
      } else if (value instanceof Boolean) {
        valueType = ValueType.TAG_BOOLEAN;
      } else {
        valueType = ValueType.TAG_STRING;
      }

      String valueString;
      if (value instanceof Set) {
        @SuppressWarnings("unchecked") Set<String> set = (Set<String>) value;
        // A set such as {"a","b"} becomes the JSON text ["a","b"], in the set's iteration order.
        JSONArray jsonArray = new JSONArray(new ArrayList<>(set));
        valueString = jsonArray.toString();
      } else if (value instanceof Boolean) {
        // Booleans are stored as "1" or "0", which parseValue reads back through Integer.valueOf.
        valueString = ((Boolean) value) ? "1" : "0";
      } else {
        valueString = String.valueOf(value);
      }

      String selections = android.support.v4.database.DatabaseUtilsCompat.concatenateWhere(MultiProcessDataProvider.DbContract.nameColumn + " = ? ", MultiProcessDataProvider.DbContract.keyColumn
          + "= ?");
      ContentValues contentValues = new ContentValues();
      contentValues.put(MultiProcessDataProvider.DbContract.keyColumn, key);
      contentValues.put(MultiProcessDataProvider.DbContract.valueColumn, valueString);
      contentValues.put(MultiProcessDataProvider.DbContract.tagColumn, valueType.tagValue);
      contentValues.put(MultiProcessDataProvider.DbContract.nameColumn, spName);
      ContentResolver contentResolver = context.getContentResolver();
      cursor = contentResolver.query(MultiProcessDataProvider.DbContract.contentUri, MultiProcessDataProvider.DbContract.projection,
          selections, new String[]{spName, key}, null);
      // An existing row for name and key is updated; otherwise a new row is inserted. The URI
      // carries name and key for change notifications, while the selection does the filtering.
      if (cursor != null && cursor.moveToNext()) {
        Uri uri = buildUri(spName, key);
        // Every row matching name and key is updated, and success needs at least one changed row.
        int affectRows = contentResolver.update(uri, contentValues, selections, new String[]{spName, key});
        if (affectRows > 0) {
          success = true;
        }
      } else {
        Uri uri = buildUri(spName, key);
        Uri insertUri = contentResolver.insert(uri, contentValues);
        if (insertUri != null) {
          success = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
        }
      }
    }

    return success;
  }

  /**
   * Reads every row for one name into a map of keys to parsed values.
   */
  public static Map<String, Object> getAll(Context context, String spName) {
    Map<String, Object> resultMap = null;
    Cursor cursor = null;
    try {
      String selection = MultiProcessDataProvider.DbContract.nameColumn + " = ? ";

      cursor = context.getContentResolver().query(MultiProcessDataProvider.DbContract.contentUri, MultiProcessDataProvider.DbContract.projection,
          selection, new String[]{spName}, null);
      while (cursor != null && cursor.moveToNext()) {
        String key = cursor.getString(0);
        String value = cursor.getString(1);
        String tag = cursor.getString(2);
        // The map is made only when a row exists, so a name with no rows, or a failed query,
        // returns null rather than an empty map.
        if (resultMap == null) {
          resultMap = new HashMap<>();
        }
        // Rows sharing a key overwrite each other, so the last row the cursor returns wins.
        resultMap.put(key, parseValue(value, tag));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
    }
    return resultMap;
  }

  public static boolean removeValue(Context context, String spName, String key) {
    try {
      String selections = android.support.v4.database.DatabaseUtilsCompat.concatenateWhere(MultiProcessDataProvider.DbContract.nameColumn + " = ? ", MultiProcessDataProvider.DbContract.keyColumn
          + "= ?");
      ContentResolver contentResolver = context.getContentResolver();
      // Deletes every row for the name and key; exceptions are swallowed without logging, and
      // false means nothing was deleted.
      int affectRows = contentResolver.delete(buildUri(spName, key), selections, new String[]{spName, key});
      if (affectRows > 0) {
        return true;
      }
    } catch (Exception ignored) {
    }
    return false;
  }

  public static boolean removeByName(Context context, String spName) {
    boolean success = false;
    try {
      String selections = MultiProcessDataProvider.DbContract.nameColumn + " = ? ";
      ContentResolver contentResolver = context.getContentResolver();
      // Uses the base URI, so observers are notified on .../sp rather than on each key's URI.
      int affectRows = contentResolver.delete(MultiProcessDataProvider.DbContract.contentUri, selections, new String[]{spName});
      if (affectRows > 0) {
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  /**
   * appendPath escapes the strings, so a key such as "a/b" stays a single path segment.
   */
  private static Uri buildUri(String spName, String key) {
    Uri baseUri = MultiProcessDataProvider.DbContract.contentUri;
    return baseUri.buildUpon().appendPath(spName).appendPath(key).build();
  }

  /**
   * Tag strings are persisted in sp_tag, so renaming one leaves rows already stored with the old
   * text read back as strings.
   */
  enum ValueType {
    TAG_INTEGER("tag_integer"),
    TAG_SET("tag_set"),
    TAG_BOOLEAN("tag_boolean"),
    TAG_LONG("tag_long"),
    TAG_FLOAT("tag_float"),
    TAG_STRING("tag_string");

    String tagValue;

    ValueType(String tagValue) {
      this.tagValue = tagValue;
    }

    public static ValueType fromTag(String tagValue) {
      // Any unrecognised tag falls back to TAG_STRING, so such rows are returned as plain strings.
      switch (tagValue) {
        case "tag_integer":
          return TAG_INTEGER;
        case "tag_set":
          return TAG_SET;
        case "tag_boolean":
          return TAG_BOOLEAN;
        case "tag_long":
          return TAG_LONG;
        case "tag_float":
          return TAG_FLOAT;
        case "tag_string":
          return TAG_STRING;
      }
      return TAG_STRING;
    }
  }

}
