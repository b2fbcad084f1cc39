/*
 * Hosts the folded-notification fragment under the notifications title. It remembers the launching
 * intent's "source" extra. On finish it stores "lockscreen_set_page" as 1 when the source is
 * "default" and 2 otherwise.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;
import com.dorvivia.clean.utils.PreferenceHelper;

public class NotificationFoldDetailActivity extends LBEContainerActivity {

    private String source = "default";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent  = this.getIntent();
        try{
            // A missing extra falls back to "default".
            source =intent.getStringExtra("source");
            if (source == null) source = "default";
        }catch (Exception e){
            source = "default";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try{
            // This path has no null fallback. A new intent without the extra leaves source null,
            // which compares unequal to "default" and so leads to page 2.
            source =intent.getStringExtra("source");
        }catch (Exception e){
            source = "default";
        }
        super.onNewIntent(intent);
    }

    @Override
    protected final Fragment createFragment() {
        return NotificationFoldFragment.newInstance();
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.ls_notifications_title);
    }

    @Override
    public void finish() {
        // Runs on every finish, so the last recorded source decides the stored page.
        if(TextUtils.equals(source, "default")){
            PreferenceHelper.getInstance().putInt("lockscreen_set_page", 1);
        }else {
            PreferenceHelper.getInstance().putInt("lockscreen_set_page", 2);
        }
        super.finish();
    }
}
