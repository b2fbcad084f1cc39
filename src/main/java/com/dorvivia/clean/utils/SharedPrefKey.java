/*
 * Runtime-retained field annotation whose type() tells PreferenceMigrator, through reflection, how
 * to cast and store each key's old value.
 */
package com.dorvivia.clean.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SharedPrefKey {
    PrefValueType type();
}
