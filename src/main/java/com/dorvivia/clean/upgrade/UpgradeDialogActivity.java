/*
 * Shows an upgrade prompt as a dialog over an Activity, driven by extras on the launching Intent:
 * a description, a version code, a force flag and a flag for offering a smart-lock toggle.
 * onCreate checks the extras, builds the view, and creates either a one-button forced dialog or a
 * two-button optional one. It then wires key, dismiss and show listeners before showing the
 * dialog. The Activity closes through finish, which is overridden to drop the transition
 * animation; dismissing the dialog also applies the toggle choice to preferences.
 */
package com.dorvivia.clean.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.track.EventParams;
import com.dorvivia.clean.utils.PreferenceHelper;

public class UpgradeDialogActivity
        extends Activity
        implements UpgradeContracts.UpgradeCallback {

    /**
     * Called from the Update now button before the store page is launched.
     */
    @Override
    public void onUpgradeConfirmed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onUpgradeDismissed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Kept as a field so the show listener can reach the dialog's buttons; it stays null if
     * building the dialog throws, and then nothing is shown.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // With no Intent there are no extras to read, so the Activity closes at once.
        if (intent == null) {
            finish();
        } else {
            final boolean isForceUpgrade = intent.getBooleanExtra("update_info_isforceupgrade", false);
            String des = intent.getStringExtra("update_info_description");
            // Defaults to -1 when the extra is absent, which the check below handles like any code
            // at or below 34.
            final int versionCode = intent.getIntExtra("update_info_version_code", -1);
            final boolean isShowSmartLockDialog = intent.getBooleanExtra("update_info_show_smart_lock", false);

            // Example: a versionCode of 34, or a missing description, closes the Activity without
            // tracking a show event or writing the last-show time; 35 with a description goes on.
            if (des == null || versionCode <= 34) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                AnalyticsManager.getInstance().trackEvent("event_show_upgrade_dialog");
                LayoutInflater inflater = LayoutInflater.from(this);
                View dv = inflater.inflate(R.layout.upgrade_dialog_layout, null);
                final TextView tv = (TextView) dv.findViewById(R.id.tv_description);
                tv.setText(des);

                // Read once here, and the dismiss listener uses this snapshot rather than a fresh
                // read to decide whether to turn smart lock on.
                final boolean smartLockStatus = PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable");
                LinearLayout toggleRoot = (LinearLayout) dv.findViewById(R.id.tv_toggle);
                final ToggleButton checkIcon = (ToggleButton) dv.findViewById(R.id.check_icon);
                // The toggle row is made visible and pre-checked only when the caller asked for it
                // and smart lock is currently off; otherwise the layout's own visibility stands.
                if (isShowSmartLockDialog && !smartLockStatus) {
                    if (toggleRoot != null) {
                        toggleRoot.setVisibility(View.VISIBLE);
                    }
                    if (checkIcon != null) {
                        checkIcon.setChecked(true);
                        // The listener only reports each change; the checked state is applied
                        // later, in the dismiss listener.
                        checkIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                AnalyticsManager.getInstance().trackEvent("event_toggle_check_status_change",
                                        new EventParams().put("enable", isChecked ? "true" : "false").toMap());
                            }
                        });
                    }
                }

                // A forced upgrade gets only the positive button, and setCancelable(false) stops
                // back from cancelling, so the key listener below is what closes it on back.
                if (isForceUpgrade) {
                    try {
                        dialog = new AlertDialog.Builder(UpgradeDialogActivity.this).setView(dv).setCancelable(false).setPositiveButton(R.string.dialog_update_now,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        AnalyticsManager.getInstance().trackEvent("event_upgrade_dialog_click_update_now");

                                        // The Activity is finished first, and the store Intent is
                                        // started afterwards from the same instance in a new task.
                                        UpgradeDialogActivity.this.onUpgradeConfirmed();
                                        String pn = App.getInstance().getPackageName();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The market scheme opens this app's page, found by its
                                        // package name, in a store app that handles the scheme.
                                        intent.setData(Uri.parse("market://details?id=" + pn));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        UpgradeDialogActivity.this.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).create();
                        // setTextDirection exists from API 17 on, so older devices keep the
                        // default; locale direction follows the device language, for example right
                        // to left for Arabic.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                        }

                    } catch (Exception ex) {
                    }
                } else {
                    try {
                        // The optional upgrade adds an Update later button next to Update now.
                        dialog = new AlertDialog.Builder(UpgradeDialogActivity.this).setView(dv).setCancelable(false).setPositiveButton(R.string.dialog_update_now,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        AnalyticsManager.getInstance().trackEvent("event_upgrade_dialog_click_update_now");

                                        UpgradeDialogActivity.this.onUpgradeConfirmed();

                                        String pn = App.getInstance().getPackageName();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + pn));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        UpgradeDialogActivity.this.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.dialog_update_later,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        AnalyticsManager.getInstance().trackEvent("event_upgrade_dialog_click_later");

                                        UpgradeDialogActivity.this.onUpgradeDismissed();

                                        PreferenceHelper noticeHelper = PreferenceHelper.getInstance();
                                        // Stores the declined version code under
                                        // version_notify_recorded before the dialog closes.
                                        noticeHelper.putInt("version_notify_recorded", versionCode);
                                        dialog.dismiss();
                                    }
                                }).create();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                        }

                    } catch (Exception ex) {
                    }
                }

                // dialog is null when the builder threw, and then no listeners are set and nothing
                // is shown.
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Reacting only to ACTION_DOWN handles one back press once rather than
                            // again on key up; returning false leaves the event unconsumed.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                AnalyticsManager.getInstance().trackEvent("event_exit_upgrade_by_back");
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The toggle is only offered while smart lock is still off
                            if (isShowSmartLockDialog
                                    && !smartLockStatus
                                    && checkIcon != null && checkIcon.isChecked()) {
                                // Applied on dismissal, so a checked toggle takes effect however
                                // the dialog closed: Update now, Update later or back.
                                PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", true);
                                EventLogger.logSmartLockStatus("event_value_upgrade", true);
                            }
                            // Any dismissal closes the Activity.
                            finish();
                        }
                    });

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // The Activity field is used because the listener parameter shadows
                            // the name dialog.
                            Button btn = UpgradeDialogActivity.this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            if (btn != null) {
                                btn.setTextColor(Color.BLACK);
                            }
                            btn = UpgradeDialogActivity.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if (btn != null) {
                                btn.setTextColor(Color.parseColor("#00B2EE"));
                            }
                        }
                    });

                    try {
                        // show throws BadTokenException when the Activity's window token is no
                        // longer valid; the exception is caught here.
                        dialog.show();
                    } catch (WindowManager.BadTokenException ex) {
                    }
                }

                // Written whenever a description and a code above 34 arrived, even if the dialog
                // failed to build or show.
                PreferenceHelper.getInstance().putLong("last_show_time_upgrade_dialog", System.currentTimeMillis());
            }
        }
    }

    /**
     * Every finish call, from the callbacks, the dismiss listener or onCreate, goes through here
     * and suppresses the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
