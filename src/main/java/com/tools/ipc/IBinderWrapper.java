package com.tools.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a binder inside an Intent's extras.
 */
public final class IBinderWrapper implements Parcelable {
    public IBinder binder;

    public IBinderWrapper(IInterface stub) {
        this.binder = stub.asBinder();
    }

    private IBinderWrapper(Parcel in) {
        this.binder = in.readStrongBinder();
    }

    public static final Creator<IBinderWrapper> CREATOR = new Creator<IBinderWrapper>() {
        @Override
        public IBinderWrapper createFromParcel(Parcel in) {
            return new IBinderWrapper(in);
        }

        @Override
        public IBinderWrapper[] newArray(int size) {
            return new IBinderWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }
}
