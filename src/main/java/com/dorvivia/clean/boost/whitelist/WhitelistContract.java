/*
 * Builds the pieces for queries on the name column of the whitelist tables: both selections are
 * name=?, and toContentValues makes a one-column row.
 */
package com.dorvivia.clean.boost.whitelist;

import android.content.ContentValues;

/**
 * 白名单信息对应数据库表
 */

public final class WhitelistContract {

    public static final String NAME_SELECTION = String.format("%s=?",
            "name");

    public static final String NAME_SELECTION_ALT = String.format("%s=?",
            "name");

    public static ContentValues toContentValues(String value) {
        ContentValues values = new ContentValues();
        values.put("name", value);
        return values;
    }
}
