package com.dorvivia.clean.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * BroadcastReceiver 抽象类：通过 {@link #register(Context)} 注册广播，
 * 子类在 {@link #getIntentFilter()} 中填写需要的 Filter 参数
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    public final void register(Context ctx) {
        // Subclasses supply the filter. The same context must be used to unregister.
        ctx.registerReceiver(this, getIntentFilter());
    }

    protected abstract IntentFilter getIntentFilter();
}
