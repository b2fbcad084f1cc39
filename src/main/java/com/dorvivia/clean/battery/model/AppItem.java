/*
 * One app row in a scan result. Type 0 items start selected and others unselected. power starts at
 * 0 and is filled in later by PowerEstimator, which shares this package and so can write the
 * package-private field.
 */
package com.dorvivia.clean.battery.model;

import android.content.pm.ApplicationInfo;

import com.dorvivia.clean.boost.model.AppTaskInfo;

public final class AppItem {
    public boolean selected = false;
    public AppTaskInfo taskInfo;
    private int type = 0;
    float power;

    public AppItem() {
    }

    public AppItem(int type, ApplicationInfo applicationInfo) {
        this.type = type;
        // The task info is built from uid and package name, with an empty third argument.
        this.taskInfo = new AppTaskInfo(applicationInfo.uid, applicationInfo.packageName, "");
        if (type == 0) {
            this.selected = true;
        } else {
            this.selected = false;
        }
        this.power = 0.0f;
    }

    public AppItem(int type, AppTaskInfo appTaskInfo) {
        this.type = type;
        this.taskInfo = appTaskInfo;
        if (type == 0) {
            this.selected = true;
        } else {
            this.selected = false;
        }
        this.power = 0.0f;
    }
}
