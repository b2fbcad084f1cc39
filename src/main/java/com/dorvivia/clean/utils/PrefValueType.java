package com.dorvivia.clean.utils;

public enum  PrefValueType {

    /**
     * Integer type enum.
     */
    INTEGER(1),

    /**
     * Long type enum.
     */
    LONG(2),

    /**
     * Float type enum.
     */
    FLOAT(3),

    /**
     * Boolean type enum.
     */
    BOOLEAN(4),

    /**
     * String type enum.
     */
    STRING(5),

    /**
     * String set type enum
     */
    STRING_SET(6);

    /**
     * Enum value of current value type.
     *
     * * 1=Integer, 2=Long, 3=Float, 4=Boolean, 5=String, 6=String set
     */
    final int value;

    /**
     * The numbers 1 to 6 follow the declaration order. The migrator switches on the constants, not
     * on this value.
     */
    PrefValueType(int valueType) {
        this.value = valueType;
    }
}
