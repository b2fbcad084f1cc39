/*
 * Shares an image file with one chosen app. The factory turns a file path into a file URI and
 * builds an explicit ACTION_SEND intent aimed at the app's activity. execute() starts it only when
 * title, subject and text are all non-null and the activity is neither finishing nor destroyed. It
 * returns 0 on launch, -4 when no activity can handle the intent and -3 when the checks fail.
 */
package com.dorvivia.clean.home.menu.share.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public final class ShareIntentAction extends ShareAction {
    protected Intent intent;

    @Override
    public final int execute() {
        boolean statBoo = title != null && subject != null && text != null;
        if (statBoo) {
            boolean busyState;
            // Activity.isDestroyed() exists only from API 17, so older devices check isFinishing()
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                busyState = activity != null && !activity.isFinishing() && !activity.isDestroyed();
            } else {
                busyState = activity != null && !activity.isFinishing();
            }
            statBoo = busyState;
        }
        if (statBoo) {
            try {
                activity.startActivity(intent);
                return 0;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return -4;
            }
        }
        return -3;
    }

    public final static class ShareIntentFactory implements ShareActionFactory {
        @Override
        public final ShareAction createShareAction(Activity activity, ResolveInfo app, String url, String subject, String text, String title) {
            ShareIntentAction share = new ShareIntentAction();
            share.subject = subject;
            share.text = text;
            share.title = title;
            share.activity = activity;
            // url is treated as a local file path, and the stream URI uses the file scheme.
            File file = new File(url);
            Uri uri = Uri.fromFile(file);
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                if (text != null || title != null) {
                    // Text and title are joined with no separator into one extra.
                    intent.putExtra(Intent.EXTRA_TEXT, text + title);
                }
                intent.setPackage(app.activityInfo.packageName);
                // Setting the exact component sends the intent straight to that app's activity,
                // with no chooser.
                intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                share.intent = intent;
            }
            return share;
        }
    }
}
