/*
 * Hosts an AppLockListFragment under the app-lock title. When the intent carries verify=true, the
 * first creation opens the pattern screen in verify mode. This activity then finishes unless that
 * screen returns RESULT_OK.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.base.LBEContainerActivity;
import com.dorvivia.clean.track.AnalyticsManager;

public class AppLockManageActivity extends LBEContainerActivity {

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.app_lock_title);
    }

    @Override
    protected final Fragment createFragment() {
        return AppLockListFragment.newInstance();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // bundle == null limits this to the first creation, so a recreated activity does not ask
        // for the pattern again.
        if (bundle == null && this.getIntent().getExtras() != null && this.getIntent().getExtras().getBoolean("verify")) {
            Intent intent = KeyguardSetLockActivity.createIntent(this, R.string.app_lock_title, "event_value_mng");
            intent.putExtra("pwd_mode", "pwd_mode_verify");
            this.startActivityForResult(intent, REQUEST_UNLOCK);
        }

    }

    /**
     * verify=true makes onCreate require the pattern before the list can be used.
     */
    public static Intent createVerifyIntent(Context context, boolean verify) {
        Intent intent = new Intent(context, AppLockManageActivity.class);
        intent.putExtra("verify", verify);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK) {
            if (resultCode == Activity.RESULT_OK) {
                AnalyticsManager.getInstance().trackEvent("event_app_lock_icon_click_verify_success");
            } else {
                // Any result other than RESULT_OK, including backing out of the pattern screen,
                // closes the manage screen.
                this.finish();
            }
        }

    }

    private static final int REQUEST_UNLOCK = 3;
}
