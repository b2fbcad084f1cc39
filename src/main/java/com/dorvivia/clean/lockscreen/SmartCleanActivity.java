/*
 * Shows a dialog with the size from packager_rubbish_size and closes itself 1.5 s after each
 * resume, or when back is pressed. The delayed task is removed in onStop and finish, so it only
 * fires while the activity stays in the foreground.
 */
package com.dorvivia.clean.lockscreen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.utils.DisplayUtils;

public class SmartCleanActivity extends BaseActivity {

    AlertDialog resultDialog;

    private long rubbishSize;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // When the extra is absent, -1 is used and passed to DisplayUtils.formatSize unchanged.
        rubbishSize = getIntent().getLongExtra("packager_rubbish_size", -1);
        View view = LayoutInflater.from(this).inflate(R.layout.package_clean_result, null, false);
        TextView tv = (TextView) view.findViewById(R.id.result_content);
        tv.setText(getString(R.string.smart_clean_result_content, DisplayUtils.formatSize(rubbishSize)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
        resultDialog = builder.create();
        // Touches outside do not close the dialog, so it closes through the back key or the timer.
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the key to the dialog's own handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    resultDialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        // BadTokenException, thrown when the window cannot be added, is ignored, and the timer or
        // back still finishes the activity.
        try {
            resultDialog.show();
        } catch (WindowManager.BadTokenException ex) {
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules a new dismiss; because onStop removes it, returning from the
        // background restarts the full 1500 ms delay.
        handler.postDelayed(dismissTask, 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(dismissTask);
    }

    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (resultDialog != null) {
                try {
                    // dismiss can throw IllegalArgumentException once the dialog's window is
                    // detached; finish still runs.
                    resultDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
            finish();
        }
    };


    @Override
    public void finish() {
        super.finish();
        // Removing the task here stops a pending dismiss from calling finish a second time.
        handler.removeCallbacks(dismissTask);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
