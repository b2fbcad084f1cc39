package com.taltevel.ads.internal.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A click made behind a secure keyguard keeps its URL in pendingUrl; the receiver opens it when
 * the user unlocks (USER_PRESENT).
 */
public final class ReSendClickHelper {
    public static volatile String pendingUrl;
    public static ResendReceiver resendReceiver;

    public static final class ResendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = pendingUrl;
            pendingUrl = null;
            if (url != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
