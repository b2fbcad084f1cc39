/*
 * Names the steps of a scan or recycle run and sends each one to the ResultReceiver that
 * CleanTaskFactory holds for the task, along with the task id, the scene and extra data. The enum
 * is Parcelable by name, so it can travel inside the Bundle and be rebuilt with valueOf on the
 * receiving side.
 */
package com.dorvivia.clean.cleaner;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.dorvivia.clean.cleaner.task.CleanTaskFactory;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Progress events of a scan or recycle, delivered to the ResultReceiver registered for the task
 * (CleanResultReceiver reads the same bundle keys).
 */
public enum CleanMessage implements Parcelable {
    TotalScanStart,
    CleanTypeScanStart,
    JunkTypeScanStart,
    ItemScanStart,
    JunkTypeScanComplete,
    CleanTypeScanComplete,
    TotalScanComplete,
    TotalRecyStart,
    CleanTypeRecyStart,
    JunkTypeRecyStart,
    ItemRecyStart,
    JunkTypeRecyComplete,
    CleanTypeRecyComplete,
    TotalRecyComplete,
    MemoryReleaseComplete;

    /**
     * Tasks without a receiver (the Pre_* scenes) send nothing.
     */
    public void send(int taskId, CleanScene scene, Object... datas) {
        // A task id with no registered receiver makes this call do nothing.
        ResultReceiver receiver = CleanTaskFactory.getReceiver(taskId);
        if (receiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("cleanTaskId", taskId);
        bundle.putParcelable("cleanScene", scene);
        bundle.putParcelable("cleanMessage", this);
        // The varargs are copied into an ArrayList so they can go into the bundle as one
        // Serializable. If the bundle is parceled, every data object has to be Serializable too.
        bundle.putSerializable("datas", new ArrayList<Object>(Arrays.asList(datas)));
        // The result code is always 0; the kind of message travels in the bundle.
        receiver.send(0, bundle);
    }

    public void post(int taskId, CleanScene scene, Object... datas) {
        // Does exactly what send does; when the receiver runs depends on the ResultReceiver's own
        // handler.
        send(taskId, scene, datas);
    }

    public static final Parcelable.Creator<CleanMessage> CREATOR = new Parcelable.Creator<CleanMessage>() {
        @Override
        public CleanMessage createFromParcel(Parcel in) {
            // Read back by constant name, so an unknown or renamed name makes valueOf throw
            // IllegalArgumentException.
            return CleanMessage.valueOf(in.readString());
        }

        @Override
        public CleanMessage[] newArray(int size) {
            return new CleanMessage[size];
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
