package com.dorvivia.clean.cleaner.ignore;

import android.content.Context;
import android.support.v4.content.a_2;

import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;

public final class IgnoreListLoader extends a_2 {
    public IgnoreListLoader(Context context) {
        super(context);
    }

    @Override
    public final Object d() {
        // Returns all ignore groups from IgnoreDao as the loader result.
        return IgnoreDao.getAllIgnoreGroups();
    }
}
