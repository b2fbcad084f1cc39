/*
 * Shows a dialog that cannot be cancelled, offering to clean leftover junk for a package named in
 * the launching intent. onCreate reads the action, the junk size and the package name, fills in
 * the dialog text for action 1 or 2, and logs the show. onClick handles the three buttons, and
 * every button path ends by finishing this activity. The positive button passes the same three
 * extras to PackageCleanResultPageActivity, and if that start fails with ActivityNotFoundException
 * it re-enables the component and retries. The activity is also an ad cache listener and keeps the
 * first ad item it is given.
 */
package com.dorvivia.clean.cleaner.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;
import com.taltevel.ads.formats.AdItem;

import java.util.ArrayList;
import java.util.List;

public class PackageCleanActivity extends BaseActivity implements View.OnClickListener, AdCacheListener {

    private final int defaultAction = 1;
    private int action;
    private long rubbishSize;
    private String packageName;

    private List<ImageLoader.ImageContainer> imageContainers = new ArrayList<>();
    private AlertDialog adDialog, installDialog;

    private String dialogType;
    private AdItem adItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blank_layout);

        new StringBuilder("Activity Created! packageName = ").append(getIntent().getStringExtra("packager_app_name")).append(" , Activity=").append(hashCode());
        Intent i = getIntent();
        // A missing action extra yields -1, which closes the activity before any view is built;
        // rubbishSize uses -1 in the same way but is not checked.
        action = i.getIntExtra("packager_action", -1);
        rubbishSize = i.getLongExtra("packager_rubbish_size", -1L);
        packageName = i.getStringExtra("packager_app_name");
        if (action == -1) {
            finish();
            return;
        }
        
        View clean = null;
        try {
            clean = LayoutInflater.from(this).inflate(R.layout.package_clean_choice, null, false);
        } catch (Exception e) {
        }
        
        // Inflation errors are swallowed above and treated like a null result, so the activity
        // closes without showing a dialog.
        if (clean == null) {
            finish();
            return;
        }

        // Buttons
        Button positive = (Button) clean.findViewById(R.id.btn_positive);
        ImageView closeImg = (ImageView) clean.findViewById(R.id.id_clean_dialog_close);

        // Text Content
        TextView contentDes = (TextView) clean.findViewById(R.id.dialog_content);
        
        // Action 1 selects the "add" text with the app label and size, and 2 selects the "remove"
        // text; any other value leaves dialogType null and keeps the layout's own text.
        if (action == 1) {
            dialogType = "add";
            // The size is rounded up to whole megabytes: 5,000,000 bytes becomes 4882 after long
            // division by 1024, then 4882 / 1024.0 ≈ 4.77, which is shown as 5MB; a missing size
            // of -1 gives 0MB.
            contentDes.setText(getString(R.string.package_clean_install_content, getAppLabel(packageName)) + " " + (int) Math.ceil(rubbishSize / 1024L / 1024.0F) + "MB");
        } else if (action == 2) {
            dialogType = "remove";
            contentDes.setText(getString(R.string.package_clean_uninstall_content));
        }

        EventLogger.logPackageCleanDialog(dialogType, "show");

        // Listeners
        closeImg.setOnClickListener(this);
        positive.setOnClickListener(this);
        clean.findViewById(R.id.btn_negative).setOnClickListener(this);

        try {
            installDialog = new AlertDialog.Builder(this)
                    .setView(clean).create();
            installDialog.setCanceledOnTouchOutside(false);
            // With both cancel flags off, neither a touch outside nor the back key dismisses the
            // dialog, so only the buttons close it.
            installDialog.setCancelable(false);
            installDialog.show();
        } catch (WindowManager.BadTokenException e) {
            finish();
        }

        new StringBuilder("ChoiceDialog show! packageName = ").append(packageName).append(" , Activity=").append(hashCode());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheManagerImpl.getInstance().removeListener(9, this);
        new StringBuilder("Activity Destroy! packageName = ").append(packageName).append(" , Activity=").append(hashCode());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_positive:
                if (installDialog != null) {
                    installDialog.dismiss();
                }
                EventLogger.logPackageCleanDialog(dialogType, "clean");
                // The extras are copied under the same keys, so the result page reads them exactly
                // as onCreate does here.
                intent = new Intent(PackageCleanActivity.this, PackageCleanResultPageActivity.class);
                intent.putExtra("packager_action", action);
                intent.putExtra("packager_rubbish_size", rubbishSize);
                intent.putExtra("packager_app_name", packageName);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFound) {
                    // The intent names its class, so it has a component and the retry does not
                    // rethrow; the activity then finishes whether or not the retry started the
                    // page.
                    retryWithEnabledComponent(intent, activityNotFound);
                }
                
                finish();
                break;
            case R.id.id_clean_dialog_close:
                EventLogger.logPackageCleanDialog(dialogType, "cancel");
                if (installDialog != null) {
                    installDialog.dismiss();
                }
                finish();
                break;
            case R.id.btn_negative:
                EventLogger.logPackageCleanDialog(dialogType, "cancel");
                if (installDialog != null) {
                    installDialog.dismiss();
                }
                finish();
                break;
            default:
                break;
        }
    }


    // Re-enables the target activity if it was disabled, then starts it again
    private void retryWithEnabledComponent(Intent intent, ActivityNotFoundException cause) throws ActivityNotFoundException {
        ComponentName componentName = intent.getComponent();
        // Without an explicit component there is nothing to re-enable, so the original failure is
        // thrown back to the caller.
        if (componentName == null) {
            throw cause;
        }
        try {
            AppPackageManager pm = new AppPackageManager(PackageCleanActivity.this);
            // Only an explicitly disabled state is changed, and default or enabled states go
            // straight to the second start; DONT_KILL_APP keeps the app process alive while the
            // setting changes.
            if (pm.getComponentEnabledSetting(componentName) ==
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

                EventLogger.logComponentDisabled(componentName.getPackageName(), componentName.getClassName());
            }
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFound) {
            // A second failure is only logged, and any other exception, for example from changing
            // the component setting, is ignored, so after the null check this method does not
            // throw.
            EventLogger.logComponentStartFailedAgain(componentName.getPackageName(), componentName.getClassName());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAdsReady(List<AdItem> data) {
        // Only the first item is kept; a null or empty list leaves the previous adItem in place.
        if (data != null && data.size() > 0) {
            adItem = data.get(0);
        }
    }

    @Override
    public final void onAdClicked() {
        try {
            // dismiss can throw IllegalArgumentException once the dialog's window is detached;
            // that exception is ignored so finish still runs.
            if (adDialog != null && adDialog.isShowing()) {
                adDialog.dismiss();
                adDialog = null;
            }
        } catch (IllegalArgumentException ignored) {
        }
        finish();
    }

    @Override
    public final void onAdFailed() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Falls back to the package name if the label lookup fails. The application instance is used because the method is
     * static.
     */
    private static String getAppLabel(String packageName) {
        String appName = packageName;
        try {
            AppPackageManager packageManager = new AppPackageManager(App.getInstance());
            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

}
