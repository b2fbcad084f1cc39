/*
 * Turns package add and remove broadcasts for other apps into cleanup scans and prompt activities.
 * A removal is not acted on at once: the package goes into pendingPackages and a message is posted
 * to the shared handler with a 2000 ms delay. If an add for the same package arrives first, the
 * worker thread treats it as a reinstall, drops the pending entry and cancels that message.
 * Otherwise the handler runs the uninstall pre-scan, opens the uninstall prompt and unlocks the
 * package. Every launch goes through startActivitySafely, which can re-enable a disabled target
 * and retry.
 */
package com.dorvivia.clean.cleaner.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.task.CleanTaskFactory;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageStatusReceiver extends BroadcastReceiver{
    /**
     * Packages removed within the last delay window. It is written from the broadcast thread and
     * the worker thread and read by the handler, so it uses a synchronized wrapper.
     */
    private static Set<String> pendingPackages = Collections.synchronizedSet(new HashSet<String>());
    private static int removeMessageWhat = 1;

    /**
     * Runs when a removal's delay ends without a matching install having cancelled the message, so
     * the package stayed removed.
     */
    private static Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            String packageName = (String) msg.getData().get("package");
            new StringBuilder("经分析：").append(packageName).append("为普通卸载 ...");
            // Cleared first so that a later install of this package counts as a fresh install, not
            // a reinstall.
            pendingPackages.remove(packageName);

            // A failing scan is ignored so that the prompt below still opens.
            try {
                CleanTaskFactory.createPreUnInstallAppTask(packageName).scan();
            } catch (Exception e) {
            }
            Intent intent = new Intent("com.dorvivia.clean.App.UnInstall");
            intent.putExtra("packager_action", 2);
            // Uninstall prompts carry action 2 and size -1. Install prompts carry action 1 and a
            // measured positive size.
            intent.putExtra("packager_rubbish_size", -1L);
            intent.putExtra("packager_app_name", packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivitySafely(intent);
            } catch (ActivityNotFoundException e) {
            }

            // Drops the lock record of the removed package, but only when one exists.
            if (LockManager.isLocked(packageName)) {
                LockManager.unlockPackage(packageName);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName;
        // Package broadcasts carry a package: URI. If the data URI is missing, this throws and the
        // broadcast is ignored.
        try {
            packageName = intent.getData().getSchemeSpecificPart();
        } catch (Exception e) {
            return;
        }
        // Events about this app itself are skipped.
        if (TextUtils.equals(packageName, context.getPackageName())) {
            return;
        }
        switch (intent.getAction()) {
            case "android.intent.action.PACKAGE_ADDED":
                new StringBuilder("收到App安装后广播，appname =").append(packageName).append(",receiver = ").append(hashCode());
                handlePackageEvent(intent.getAction(), packageName);
                break;
            case "android.intent.action.PACKAGE_REMOVED":
                new StringBuilder("收到App卸载后广播，appname =").append(packageName).append(",receiver = ").append(hashCode());
                handlePackageEvent(intent.getAction(), packageName);
                break;
            // Replacements start no scan here; a reinstall is instead detected from the remove and
            // add pair in handlePackageEvent.
            case "android.intent.action.PACKAGE_REPLACED":
                new StringBuilder("收到App重装后广播，appname =").append(packageName).append(",receiver = ").append(hashCode());
                break;
        }
    }

    /**
     * The task and size work run on a new thread so they stay off the broadcast callback.
     */
    private static void handlePackageEvent(final String action, final String packageName) {
        if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            // Marks the package as possibly reinstalling until the delayed message runs or an
            // install claims it.
            pendingPackages.add(packageName);
            Message message = Message.obtain();
            message.what = removeMessageWhat;
            message.getData().putString("package", packageName);
            // Handler.removeMessages matches obj by identity, so both sides use the interned
            // string to get the same object. An equal but distinct String would not cancel the
            // message.
            message.obj = packageName.intern();
            // The 2000 ms delay is the window in which an add counts as a reinstall. For example,
            // a remove at t=0 followed by an add at t=1.5 s cancels the uninstall handling, while
            // an add at t=3 s arrives after that handling has already run.
            handler.sendMessageDelayed(message, 2000);
            return;
        }
        // Only PACKAGE_ADDED does work on this thread; for any other action the thread exits at
        // once.
        new Thread() {
            @Override
            public final void run() {
                if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                    if (pendingPackages.contains(packageName)) {
                        new StringBuilder("经分析：").append(packageName).append("发生了重装 ...");
                        pendingPackages.remove(packageName);
                        // Cancels the delayed uninstall handling, so a reinstall gets no uninstall
                        // scan or prompt.
                        handler.removeMessages(removeMessageWhat, packageName.intern());

                        try {
                            CleanTaskFactory.createPreInstallAppTask(packageName).scan();
                        } catch (Exception e) {
                        }
                        // A size of zero or less means no prompt; only a positive size is passed
                        // as the junk size extra.
                        long pkgSize = CleanUtils.getPackageSize(packageName);
                        if (pkgSize > 0L) {
                            Intent intent = new Intent("com.dorvivia.clean.App.Install");
                            intent.putExtra("packager_action", 1);
                            intent.putExtra("packager_rubbish_size", pkgSize);
                            intent.putExtra("packager_app_name", packageName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivitySafely(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        } else {
                            new StringBuilder().append(packageName).append("无法获取安装包大小，不予清理");
                        }
                    } else {
                        // No removal preceded this add, so it is a first install; the steps below
                        // match the reinstall branch.
                        new StringBuilder("经分析：").append(packageName).append("为普通安装 ...");
                        try {
                            CleanTaskFactory.createPreInstallAppTask(packageName).scan();
                        } catch (Exception e) {
                        }
                        long pkgSize = CleanUtils.getPackageSize(packageName);
                        if (pkgSize > 0L) {
                            Intent intent = new Intent("com.dorvivia.clean.App.Install");
                            intent.putExtra("packager_action", 1);
                            intent.putExtra("packager_rubbish_size", pkgSize);
                            intent.putExtra("packager_app_name", packageName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivitySafely(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        } else {
                            new StringBuilder().append(packageName).append("无法获取安装包大小，不予清理");
                        }
                    }
                }
            }
        }.start();
    }

    // Starts the activity; if its component was disabled, re-enables it and tries again
    private static void startActivitySafely(Intent intent) throws ActivityNotFoundException {
        try {
            App.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ComponentName component = intent.getComponent();
            // An implicit intent has no component whose state could be checked. It is therefore
            // resolved with disabled activities included, and the first match is made explicit.
            if (component == null) {
                List<ResolveInfo> infos = App.getInstance().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS);
                if (infos == null || infos.isEmpty()) {
                    // Nothing can handle the intent, even counting disabled activities, so the
                    // original exception goes back to the caller.
                    throw e;
                }
                component = new ComponentName(infos.get(0).activityInfo.packageName, infos.get(0).activityInfo.name);
                intent.setComponent(component);
            }
            try {
                AppPackageManager packageHelper = new AppPackageManager(App.getInstance());
                // Only a component that is explicitly disabled gets re-enabled and logged.
                // DONT_KILL_APP keeps this app's process running through the change.
                if (packageHelper.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    packageHelper.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    EventLogger.logComponentDisabled(component.getPackageName(), component.getClassName());
                }
                App.getInstance().startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                // A second failure is logged and swallowed, as is any other error. Callers
                // therefore only ever see the exception rethrown above.
                EventLogger.logComponentStartFailedAgain(component.getPackageName(), component.getClassName());
            } catch (Exception e1) {
            }
        }
    }
}
