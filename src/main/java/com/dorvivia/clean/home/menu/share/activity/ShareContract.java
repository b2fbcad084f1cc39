/*
 * Contract between the share screen, which receives the app list, and the presenter that loads it.
 */
package com.dorvivia.clean.home.menu.share.activity;

import android.content.pm.ResolveInfo;

import java.util.List;

final class ShareContract {

    interface View {
        void showAppList(List<ResolveInfo> apps);
    }

    interface Presenter {
        void load();

        void release();
    }
}
