/*
 * Lets code in the same package forward a key event to a Preference's onKey method, which is
 * looked up and made accessible by reflection on every call.
 */
package com.dorvivia.clean.preference;

import android.preference.Preference;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Method;

public final class PreferenceKeyHelper {
    // Calls the non-public Preference.onKey through reflection; returns false on any failure.
    static boolean invokeOnKey(Preference preference, View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            Method method = Preference.class.getDeclaredMethod("onKey", new Class[]{View.class, int.class, KeyEvent.class});
            method.setAccessible(true);
            // The key code is boxed to fit the reflective call, and the boxed boolean result is
            // unboxed.
            handled = (boolean) method.invoke(preference, new Object[]{view, Integer.valueOf(keyCode), event});
        } catch (Exception e) {
            Log.w("prefhelper", "Couldn't call Preference.onKey by reflection", e);
        }
        return handled;
    }
}
