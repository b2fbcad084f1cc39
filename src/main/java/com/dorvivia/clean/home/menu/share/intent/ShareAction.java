/*
 * A share operation: the caller fills the activity and texts, then execute() returns a status
 * code.
 */
package com.dorvivia.clean.home.menu.share.intent;

import android.app.Activity;

public abstract class ShareAction {
    public Activity activity;
    public String text;
    public String subject;
    public String title;

    public abstract int execute();
}
