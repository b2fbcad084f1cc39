/*
 * Copies values once from the old "configuration" preferences file into PreferenceHelper. The keys
 * come from SPConstant's fields that carry a SharedPrefKey annotation: each field's string value
 * is the key, and the annotation's type picks the cast and the setter. After the loop,
 * HAS_MIGRATE_DATA is written to the old file, so later calls skip the work even if some keys
 * failed or the file was empty.
 */
package com.dorvivia.clean.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public final class PreferenceMigrator {

    /**
     * Synchronized on the class, so two concurrent calls cannot both copy before the flag is
     * committed.
     */
    public static synchronized void migrate(Context context) {
        SharedPreferences oldPreferences = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);

        if (!oldPreferences.getBoolean("HAS_MIGRATE_DATA", false)) {
            Map oldValues = oldPreferences.getAll();
            if (oldValues.size() > 0) {
                PreferenceHelper helper = PreferenceHelper.getInstance();
                Field[] fields = SPConstant.class.getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (int i = 0; i < fields.length; i++) {
                        Field field = fields[i];
                        try {
                            if (field.isAnnotationPresent(SharedPrefKey.class)) {
                                // For a static field, the argument to get() is ignored.
                                String key = (String) field.get(SPConstant.class);
                                if (oldValues.containsKey(key)) {
                                    SharedPrefKey keyInfo = field.getAnnotation(SharedPrefKey.class);
                                    // A stored value whose class differs from the annotated type
                                    // throws ClassCastException. The catch below logs it and moves
                                    // on to the next field.
                                    switch (keyInfo.type()) {
                                        case INTEGER:
                                            helper.putInt(key, ((Integer) oldValues.get(key)).intValue());
                                            break;
                                        case LONG:
                                            helper.putLong(key, ((Long) oldValues.get(key)).longValue());
                                            break;
                                        case FLOAT:
                                            // FLOAT and STRING_SET are written through
                                            // helper.preferences directly with commit(); the other
                                            // types go through the helper's put methods.
                                            helper.preferences.edit().putFloat(key, ((Float) oldValues.get(key)).floatValue()).commit();
                                            break;
                                        case BOOLEAN:
                                            helper.putBoolean(key, ((Boolean) oldValues.get(key)).booleanValue());
                                            break;
                                        case STRING:
                                            helper.putString(key, (String) oldValues.get(key));
                                            break;
                                        case STRING_SET:
                                            helper.preferences.edit().putStringSet(key, (Set) oldValues.get(key)).commit();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            oldPreferences.edit().putBoolean("HAS_MIGRATE_DATA", true).commit();
        }
    }
}
