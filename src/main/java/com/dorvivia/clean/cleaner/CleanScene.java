package com.dorvivia.clean.cleaner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a clean task was started. Pre_* scenes run in-process without a result receiver.
 */
public enum CleanScene implements Parcelable {
    General(true),
    Home_Background(true),
    Notification(true),
    InstallApp(false),
    UnInstallApp(false),
    Pre_Schedule(true),
    Pre_InstallApp(false),
    Pre_UnInstallApp(false);

    /**
     * Background scenes scan every package, not one app, and record their scan times.
     */
    private final boolean background;

    CleanScene(boolean background) {
        this.background = background;
    }

    public boolean isBackground() {
        return background;
    }

    public static final Parcelable.Creator<CleanScene> CREATOR = new Parcelable.Creator<CleanScene>() {
        @Override
        public CleanScene createFromParcel(Parcel in) {
            return CleanScene.valueOf(in.readString());
        }

        @Override
        public CleanScene[] newArray(int size) {
            return new CleanScene[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
