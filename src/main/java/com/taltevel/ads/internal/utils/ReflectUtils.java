package com.taltevel.ads.internal.utils;

import java.lang.reflect.Method;

public final class ReflectUtils {
    /**
     * Finds a declared method of the named class and makes it accessible.
     */
    public static Method getMethod(String className, String methodName, Class<?>... parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }
}
