/*
 * Full-screen guide page with two exits: the exit button stores the smart lock setting as enabled,
 * logs it and shows a confirmation toast before closing, while the close icon and back key only
 * record an analytics event and close without writing the setting.
 */
package com.dorvivia.clean.home.smartlock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.PreferenceHelper;

public class SmartLockGuidePageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_guide);
        Button exitBtn = (Button) findViewById(R.id.exit_button);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logSmartLockStatus("event_value_smart_guide_page", true);
                // Always stores true; this page offers no way to turn the setting off.
                PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", true);
                Toast.makeText(SmartLockGuidePageActivity.this, R.string.smart_lock_enable_toast, Toast.LENGTH_LONG).show();
                finish();
            }
        });

        ImageView closeIcon = (ImageView) findViewById(R.id.item_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent("event_on_click_x");
                // Closes without touching the stored setting.
                finish();
            }
        });
        AnalyticsManager.getInstance().trackEvent("event_smart_page_show");
    }

    @Override
    public void onBackPressed() {
        AnalyticsManager.getInstance().trackEvent("event_on_back_pressed_smart_page");
        // Default handling finishes the activity, which goes through the overridden finish below.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources switch off the exit animation for every way this page closes.
        overridePendingTransition(0, 0);
    }
}
