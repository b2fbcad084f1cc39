package com.dorvivia.clean.home.menu.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dorvivia.clean.base2.BasePresenter;
import com.dorvivia.clean.utils.Preconditions;

import java.util.List;

final class SharePresenter extends BasePresenter<ShareContract.View> implements LoaderManager.LoaderCallbacks, ShareContract.Presenter {

    private Context activityContext;
    private PackageManager packageManager;
    private Intent shareIntent;

    SharePresenter(Context c, PackageManager pm, LoaderManager manager, ShareContract.View v) {
        activityContext = Preconditions.checkNotNull(c);
        packageManager = Preconditions.checkNotNull(pm);
        loaderManager = Preconditions.checkNotNull(manager);
        attachView(v);
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
    }

    @Override
    public Loader<List<ResolveInfo>> onCreateLoader(int id, Bundle args) {
        return new ShareAppLoader(activityContext, packageManager, shareIntent);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<ResolveInfo> apps = (List<ResolveInfo>) data;
        view.showAppList(apps);
    }

    @Override
    public void load() {
        // initLoader reuses an existing loader with this id. forceLoad is needed because
        // ShareAppLoader does not override onStartLoading, so being started alone does not run
        // loadInBackground.
        loaderManager.initLoader(4113, null, this).forceLoad();
    }

    @Override
    public void release() {
        loaderManager.destroyLoader(4113);
        loaderManager.destroyLoader(4114);
        activityContext = null;
        detachView();
    }
}
