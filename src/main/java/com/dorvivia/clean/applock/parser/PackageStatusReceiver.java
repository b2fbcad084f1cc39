/*
 * Receives broadcasts for package installs, removals and replacements and hands the changed
 * package's name to PackageScanner as a PROCESS_CHANGE message. Events with no package name, and
 * events for this app itself, are ignored.
 */
package com.dorvivia.clean.applock.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

public class PackageStatusReceiver extends BroadcastReceiver {

    PackageStatusReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String schemeSpecificPart;
        // For a broadcast without data, getData returns null; the catch turns the resulting
        // exception into an early return.
        try {
            schemeSpecificPart = intent.getData().getSchemeSpecificPart();
        } catch (Exception e) {
            return;
        }
        if (TextUtils.isEmpty(schemeSpecificPart) || TextUtils.equals
                (schemeSpecificPart, context.getPackageName())) {
            return;
        }
        // Only the three actions PackageScanner registers for are handled, and any other action
        // falls through with no effect.
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_REPLACED:
                PackageScanner instance;
                (instance = PackageScanner.getInstance()).ensureHandler();
                // The package name is then handled as PROCESS_CHANGE on the scanner's background
                // thread.
                instance.state = PackageScanner.FINISHED_SCAN;
                Message message = instance.handler.obtainMessage
                        (PackageScanner.PROCESS_CHANGE);
                message.obj = schemeSpecificPart;
                message.sendToTarget();
                break;
        }
    }
}
