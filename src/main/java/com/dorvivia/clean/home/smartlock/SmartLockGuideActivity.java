/*
 * Shows a guide dialog over an otherwise empty activity and turns the user's choice into the
 * stored smart lock setting. The toggle writes smartLockEnabled, and both ways out of the dialog,
 * the exit button and the back key, end in dismissal, whose listener calls finish. The overridden
 * finish then stores the flag and, when it is on, logs it and shows a confirmation toast, so the
 * saved value is the toggle's state at the moment the activity closes.
 */
package com.dorvivia.clean.home.smartlock;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cleanapps.master.R;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class SmartLockGuideActivity extends AppCompatActivity {

    /**
     * Starts true to match the toggle being checked in onCreate; it is read when back is pressed
     * and when the activity finishes.
     */
    boolean smartLockEnabled = true;
    private AlertDialog dialog;

    /**
     * Ties the activity's lifetime to the dialog: any dismissal finishes the activity and so saves
     * the setting.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.smart_lock_guide_dialog_layout, null);
        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.check_icon);
        // Checked before the listener is attached, so this initial state fires no analytics event
        // and leaves smartLockEnabled at true.
        toggleButton.setChecked(true);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smartLockEnabled = isChecked;
                Map<String, String> data = new HashMap<>();
                data.put("enable", isChecked ? "true" : "false");
                AnalyticsManager.getInstance().trackEvent("event_check_status_change", data);
            }
        });
        Button exitBtn = (Button) view.findViewById(R.id.exit_button);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent("event_click_exit");
                // Sends the user to the home screen; launch failures are caught and ignored, so
                // the dialog is still dismissed and the setting saved.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(startMain);
                } catch (SecurityException ex) {
                } catch (ActivityNotFoundException ex) {
                }
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        // Touching outside cannot close the dialog, so only the exit button or the back key lead
        // to dismissal.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                View window = view.getRootView();
                if (window != null) {
                    window.setBackgroundResource(android.R.color.transparent);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN){
                        boolean enable = smartLockEnabled;
                        Map<String, String> data = new HashMap<>();
                        data.put("enable", enable ? "true" : "false");
                        AnalyticsManager.getInstance().trackEvent("event_on_back_pressed_smart_dialog", data);
                        // Returning false leaves the key to the dialog's default back handling,
                        // which closes it and reaches dismissListener; logging only on key down
                        // counts each press once.
                        return false;
                    }
                }
                return false;
            }
        });
        dialog.setOnDismissListener(dismissListener);
        // If the window token is no longer valid the show fails silently, and the show event below
        // is still recorded.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        AnalyticsManager.getInstance().trackEvent("event_smart_dialog_show");
    }

    @Override
    public void finish() {
        // Written on every finish, whether true or false; the log and toast follow only when the
        // setting is enabled.
        PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", smartLockEnabled);
        if (smartLockEnabled) {
            EventLogger.logSmartLockStatus("event_value_smart_guide_dialog", smartLockEnabled);
            Toast.makeText(this, R.string.smart_lock_enable_toast, Toast.LENGTH_LONG).show();
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

}
