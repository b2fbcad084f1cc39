package com.dorvivia.clean.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public final class PreferenceMigrator {

    /**
     * One-time copy of the typed keys from the "configuration" file into PreferenceHelper.
     * Synchronized, so concurrent callers cannot both copy.
     */
    public static synchronized void migrate(Context context) {
        SharedPreferences localSharedPreferences = context.getSharedPreferences("configuration", 0);

        if (!localSharedPreferences.getBoolean("HAS_MIGRATE_DATA", false)) {
            Map localMap = localSharedPreferences.getAll();
            if (localMap.size() > 0) {
                PreferenceHelper localSharedPrefUtils = PreferenceHelper.getInstance();
                Field[] arrayOfField = SPConstant.class.getDeclaredFields();
                if (arrayOfField != null && arrayOfField.length > 0) {
                    for (int i = 0; i < arrayOfField.length; i++) {
                        Field localField = arrayOfField[i];
                        try {
                            if (localField.isAnnotationPresent(SharedPrefKey.class)) {
                                // The field is static, so the argument to get() is ignored; the
                                // field must hold a String key.
                                String str = (String) localField.get(SPConstant.class);
                                // Only keys present in the old file are copied, and absent keys
                                // are not written.
                                if (localMap.containsKey(str)) {
                                    SharedPrefKey localDefaultValue = localField.getAnnotation(SharedPrefKey.class);
                                    // The cast must match the stored type; a mismatch throws, is
                                    // caught below and skips only this field.
                                    switch (localDefaultValue.type()) {
                                        case INTEGER:
                                            localSharedPrefUtils.putInt(str, ((Integer) localMap.get(str)).intValue());
                                            break;
                                        case LONG:
                                            localSharedPrefUtils.putLong(str, ((Long) localMap.get(str)).longValue());
                                            break;
                                        case FLOAT:
                                            // FLOAT and STRING_SET are written straight through
                                            // preferences, committing synchronously.
                                            localSharedPrefUtils.preferences.edit().putFloat(str, ((Float) localMap.get(str)).floatValue()).commit();
                                            break;
                                        case BOOLEAN:
                                            localSharedPrefUtils.putBoolean(str, ((Boolean) localMap.get(str)).booleanValue());
                                            break;
                                        case STRING:
                                            localSharedPrefUtils.putString(str, (String) localMap.get(str));
                                            break;
                                        case STRING_SET:
                                            localSharedPrefUtils.preferences.edit().putStringSet(str, (Set) localMap.get(str)).commit();
                                    }
                                }
                            }
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }
            }
            // Set even when the old file was empty or some fields failed, so the copy never runs
            // again.
            localSharedPreferences.edit().putBoolean("HAS_MIGRATE_DATA", true).commit();
        }
    }
}
