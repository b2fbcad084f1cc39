/*
 * Receives a task result Bundle holding a task id, a scene, a message and a data list, and passes
 * the four values on to CleanEventBus.dispatch.
 */
package com.dorvivia.clean.cleaner.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;

import java.util.List;

public class CleanResultReceiver extends ResultReceiver {
    public CleanResultReceiver() {
        // With no Handler, ResultReceiver runs onReceiveResult on the thread that sends the
        // result.
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // The class loader must be set before getParcelable so that CleanScene and CleanMessage
        // can be rebuilt.
        resultData.setClassLoader(getClass().getClassLoader());
        int intValue = resultData.getInt("cleanTaskId");
        CleanScene cleanScene = (CleanScene) resultData.getParcelable("cleanScene");
        CleanMessage cleanMessage = (CleanMessage) resultData.getParcelable("cleanMessage");
        List list = (List) resultData.getSerializable("datas");
        CleanEventBus.dispatch(intValue, cleanMessage, cleanScene, list);
    }
}
