package com.dorvivia.clean.home.menu.share.intent;

import android.app.Activity;
import android.content.pm.ResolveInfo;

public interface ShareActionFactory {
    /**
     * After resolveInfo the arguments are url, subject, text, title, in the order
     * ShareIntentAction.ShareIntentFactory reads them.
     */
    ShareAction createShareAction(Activity activity, ResolveInfo resolveInfo, String url, String subject, String text, String title);
}
