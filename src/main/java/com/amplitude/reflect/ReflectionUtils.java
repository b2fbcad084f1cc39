package com.amplitude.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectionUtils {
    /**
     * Searches the runtime class first, then each superclass, so a private method declared in a
     * parent is still found. The returned method is made accessible.
     */
    public static Method findMethod(final Object target, final String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> superClass = target.getClass();
        while (superClass != null) {
            try {
                Method foundMethod = superClass.getDeclaredMethod(methodName, parameterTypes);
                if (!foundMethod.isAccessible()) {
                    foundMethod.setAccessible(true);
                }
                return foundMethod;
            } catch (NoSuchMethodException e1) {
                superClass = superClass.getSuperclass();
            }
        }
        // Reached only after Object itself has been searched without a match.
        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) +
                " not found in " + target.getClass());
    }

    /**
     * Same walk as findMethod: the nearest declaration wins, so a subclass field hides a parent
     * field with the same name.
     */
    public static Field findField(final Object target, final String fieldName) throws NoSuchFieldException {
        Class<?> superClass = target.getClass();
        while (superClass != null) {
            try {
                Field foundField = superClass.getDeclaredField(fieldName);
                if (!foundField.isAccessible()) {
                    foundField.setAccessible(true);
                }
                return foundField;
            } catch (NoSuchFieldException e) {
                superClass = superClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in "
            + target.getClass());
    }
}
