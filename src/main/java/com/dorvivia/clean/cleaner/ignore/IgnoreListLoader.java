/*
 * Loads all ignore groups from IgnoreDao on a background thread for IgnoreListFragment, which
 * calls forceLoad to start it.
 */
package com.dorvivia.clean.cleaner.ignore;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;

import java.util.List;

public final class IgnoreListLoader extends AsyncTaskLoader<List<IgnoreRecord>> {
    public IgnoreListLoader(Context context) {
        super(context);
    }

    @Override
    public final List<IgnoreRecord> loadInBackground() {
        return IgnoreDao.getAllIgnoreGroups();
    }
}
