/*
 * Starts the core service and then the cleaning service for any broadcast this receiver gets,
 * without checking the intent's action.
 */
package com.dorvivia.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.clean.service.DroidCleanService;

/**
 * 开机启动广播接受器
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Starts the core service after boot.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DroidCleanService.startCleaning(context);
    }
}
