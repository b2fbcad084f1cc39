/*
 * Builds and drives a PreferenceManager through reflection. newPreferenceManager calls its
 * non-public (Activity, int) constructor. The other methods pass a method name and exact parameter
 * types to call, which looks the method up on PreferenceManager, opens access and invokes it. Any
 * failure is printed and becomes null, which inflate and getPreferenceScreen pass on and
 * setPreferenceScreen reads as false.
 */
package com.dorvivia.clean.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reaches the PreferenceManager members that the platform keeps hidden, so a support Fragment can
 * host a preference screen. A failed call gives null or false.
 */
public final class PreferenceUtils {

    /**
     * The lookup matches the name and the exact parameter types, so primitives must be given as
     * int.class and not Integer.class. getDeclaredMethod sees only methods declared on
     * PreferenceManager itself. Any exception, including one thrown inside the invoked method, is
     * printed and yields null, and a void method also yields null.
     */
    private static Object call(PreferenceManager manager, String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(manager, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the constructor is missing or throws; firstRequestCode goes to the constructor
     * unchanged.
     */
    public static PreferenceManager newPreferenceManager(Activity activity, int firstRequestCode) {
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class
                    .getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, firstRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PreferenceScreen inflate(PreferenceManager manager, Context context, int xmlResId,
                                           PreferenceScreen root) {
        return (PreferenceScreen) call(manager, "inflateFromResource",
                new Class<?>[]{Context.class, int.class, PreferenceScreen.class}, context, xmlResId, root);
    }

    public static PreferenceScreen getPreferenceScreen(PreferenceManager manager) {
        return (PreferenceScreen) call(manager, "getPreferenceScreen", new Class<?>[0]);
    }

    /**
     * True when the screen was replaced.
     */
    public static boolean setPreferenceScreen(PreferenceManager manager, PreferenceScreen screen) {
        // Boolean.TRUE.equals turns a null from a failed call into false instead of an unboxing
        // error.
        return Boolean.TRUE.equals(call(manager, "setPreferences", new Class<?>[]{PreferenceScreen.class}, screen));
    }

    public static void dispatchActivityDestroy(PreferenceManager manager) {
        call(manager, "dispatchActivityDestroy", new Class<?>[0]);
    }
}
