/*
 * Makes an invisible, non-touchable window that asks the system to dismiss the keyguard, and
 * finishes itself 150 ms after creation. launchIfLocked starts it only when a keyguard is
 * detected, checking through several routes by API level. A static instance lets finishExisting
 * close the live activity, and the started and paused flags make onStart or onResume recreate it
 * when it returns to the foreground.
 */
package com.dorvivia.clean.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Invisible activity that dismisses the keyguard and finishes itself shortly after
 */
public class KeyguardDismissActivity extends Activity {
    private static final String TAG = "KeyguardDismissActivity";
    /**
     * Points at the live activity for finishExisting; set in onCreate and cleared in onDestroy.
     */
    private static KeyguardDismissActivity instance = null;

    /**
     * Posted 150 ms after onCreate, removed and nulled in onDestroy.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            KeyguardDismissActivity.this.finish();
        }
    };
    /**
     * started becomes true after the first onStart and paused after any onPause; together they
     * decide when to recreate.
     */
    private boolean started;
    private boolean paused;

    /**
     * Checks in order: secure-keyguard input restriction, then the public isKeyguardLocked on API
     * 16+, then a reflective call on API 14-15; older versions report unlocked.
     */
    private static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        //First test secured keyguard
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Secondly test keyguard (also non secured)
            return keyguardManager.isKeyguardLocked();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //Then use reflection test keyguard (on Android before 4.1)
            try {
                // Any failure here, including a null result failing to unbox, is caught and
                // reported as unlocked.
                Method isKeyguardLocked = com.amplitude.reflect.ReflectionUtils.findMethod(keyguardManager, "isKeyguardLocked", new Class[0]);
                return (Boolean) isKeyguardLocked.invoke(keyguardManager);
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    /**
     * If lockscreen is on, then launch the keyguard dismiss activity
     */
    public static void launchIfLocked(Context context) {
        if (isKeyguardLocked(context)) {
            Intent intent = new Intent(context, KeyguardDismissActivity.class);
            // NEW_TASK lets this start from a non-activity context such as a service or receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        }
    }

    public static void finishExisting() {
        if(instance != null) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        instance = this;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Not focusable, not touchable, no dim and alpha 0 make the window invisible and pass
        // input through; FLAG_DISMISS_KEYGUARD asks the system to dismiss the keyguard while it
        // shows.
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0;
        lp.alpha = 0;
        lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        lp.setTitle("");
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

        getWindow().setAttributes(lp);

        // Post delayed task to finish the activity, a good measure to prevent the activity just starts and never being closed
        getWindow().getDecorView().postDelayed(finishTask, 150);
    }

    @Override
    protected void onStart() {
        Log.d(TAG,"onStart");
        super.onStart();
        // Recreate when restarted without having been paused
        if(started && !paused) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    KeyguardDismissActivity.this.recreate();
                }
            });
        }
        started = true;
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        // On the first resume paused is still false, so only a resume after a pause recreates.
        if(started && paused) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    KeyguardDismissActivity.this.recreate();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy");
        // Cleared before super so finishExisting never reaches a destroyed activity.
        instance = null;
        super.onDestroy();

        // Removes the pending finish so it cannot run after destruction.
        if (finishTask != null)
            getWindow().getDecorView().removeCallbacks(finishTask);

        finishTask = null;
    }
}
