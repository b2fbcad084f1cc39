package com.dorvivia.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动广播接受器
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Takes no action; receiving the broadcast only brings the app process up.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
