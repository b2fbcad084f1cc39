/*
 * Shows a subclass-built view as a standalone window through WindowManager rather than inside an
 * activity. Subclasses supply the view and its layout parameters. show inflates and adds the view,
 * registers a receiver for system-dialog closing and routes key events to onKey, while dismiss
 * unregisters the receiver and removes the view. The showing flag guards both methods, so a
 * repeated show or dismiss returns early. The window can close on back, home or recent-apps when
 * the matching flag is set, and xProperty/yProperty let an animator move it within the display.
 */
package com.dorvivia.clean.base;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.utils.WindowViewHelper;

public abstract class FloatingWindow implements View.OnKeyListener {

    /**
     * The back key dismisses the window only when this is true; it starts false.
     */
    private boolean cancelable;
    /**
     * The home-key and recent-apps dismissal flags both start false.
     */
    private boolean dismissOnHomeKey;
    private boolean dismissOnRecentApps;
    /**
     * Display size used to clamp positions in setPositionX and setPositionY.
     */
    protected DisplayMetrics displayMetrics;
    public Context context;
    /**
     * Animator properties over layoutParams.x and y. Setting goes through the clamped setters, so
     * layoutParams must already exist, as it does after show.
     */
    public static final Property<FloatingWindow, Float> xProperty;
    public static final Property<FloatingWindow, Float> yProperty;
    public View view;
    /**
     * The last parameters handed to the window manager; the properties read them and each move
     * updates them.
     */
    WindowManager.LayoutParams layoutParams;
    private FloatingWindowListener listener;
    private FloatingWindowCallback callback;
    private WindowManager windowManager;
    private boolean showing = false;
    public abstract WindowManager.LayoutParams createLayoutParams();
    public abstract View createView(LayoutInflater layoutInflater);

    static {
        // get reports the current x; set routes through setPositionX, so the value is clamped and
        // pushed to the window.
        xProperty = new Property(Float.class, "x") {
            @Override
            public final Object get(Object object) {
                return (float) ((FloatingWindow) object).layoutParams.x;
            }

            @Override
            public final void set(Object object, Object value) {
                ((FloatingWindow) object).setPositionX(((Float) value).floatValue());
            }
        };

        yProperty = new Property(Float.class, "y") {
            @Override
            public final Object get(Object object) {
                return (float) ((FloatingWindow) object).layoutParams.y;
            }

            @Override
            public final void set(Object object, Object value) {
                ((FloatingWindow) object).setPositionY(((Float) value).floatValue());
            }
        };
    }
    
    public static Animator createExitAnimator() {
        return null;
    }
    
    /**
     * Listens for system dialogs closing; the "reason" extra tells a home press apart from opening
     * recent apps.
     */
    private final BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(reasonKey);

                if (homeKeyReason.equals(reason)) {
                    if (dismissOnHomeKey) {
                        onShow();
                        dismiss();
                    }

                } else if (recentAppsReason.equals(reason)) {
                    if (dismissOnRecentApps) {
                        onHide();
                        dismiss();
                    }
                }
            }
        }
    };

    public static void onShow() {
    }

    public static void onHide() {
    }

    public interface FloatingWindowListener {
    }

    public interface FloatingWindowCallback {
    }

    public FloatingWindow(Context context) {
        this.context = context;
        // The window manager and display metrics are captured once, here.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean onKey(View view,int keyCode, KeyEvent event)
    {
        boolean handled;
        // Acts on key release rather than press, so one back press dismisses once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (cancelable) {
                dismiss();
                handled = true;
            } else {
                // Returning false lets the back event continue to other handlers.
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private void updateLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        // The params are always stored but only pushed once the view is attached, which a non-null
        // window token shows. Before that, they take effect when show adds the view.
        if ((this.layoutParams == null)
                || (view == null)
                || (view.getWindowToken() == null)) {
            return;
        }

        try {
            windowManager.updateViewLayout(view, this.layoutParams);
        } catch (Exception e) {
        }
    }

    public final Context getContext() {
        return context;
    }
    
    /**
     * Synchronized so two concurrent calls cannot both pass the showing check and add the view
     * twice.
     */
    public synchronized void show() {
        if (showing) {
            return;
        }

        try {
            if (view == null) {
                // Inflates with the app's Theme_PM style applied, so the view gets that theme
                // whatever context was passed in.
                LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.Theme_PM));
                view = createView(inflater);
            }
            // The view and params are created only on the first show and reused on later shows.
            if (layoutParams == null) {
                layoutParams = createLayoutParams();
            }
    
            final View windowView = this.view;
            ViewUtils.runOnPreDraw(windowView, new Runnable() {
                @Override
                public final void run() {
                    FloatingWindow.createExitAnimator();
                }
            });
	
            WindowViewHelper.addView(windowManager, windowView, layoutParams);
            
            Runnable onShowRunnable = new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        FloatingWindowListener currentListener = listener;
                    }
                }
            };
            
            if (view != null) {
                ViewUtils.runOnPreDraw(view, onShowRunnable);
            }
            
            // Set only after the view is added, so a failed add leaves the window marked as not
            // showing.
            showing = true;
            
            IntentFilter systemDialogFilter 
            = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            context.registerReceiver(systemDialogReceiver, systemDialogFilter);
            
            windowView.setOnKeyListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            showing = false;
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }

        try {
            // Cleared first so repeated dismiss calls return early, even if the removal below
            // throws.
            showing = false;

            context.unregisterReceiver(systemDialogReceiver);
            WindowViewHelper.removeView(windowManager, view);

        } catch (Exception e) {
            e.printStackTrace();
            return;

        } finally {
            if (callback != null) {
            }
        }
    }

    public final void setPositionX(float x) {
        // Example: an x of -20 becomes 0, and 1500 on a 1080-pixel-wide display becomes 1080.
        int pos = clamp((int) x, displayMetrics.widthPixels);
        layoutParams.x = pos;
        updateLayoutParams(layoutParams);
    }

    public final void setPositionY(float y) {
        int pos = clamp((int) y, displayMetrics.heightPixels);
        layoutParams.y = pos;
        updateLayoutParams(layoutParams);
    }

    private static int clamp(int val, int max) {
        // Returns val limited to the range 0 to max inclusive.
        return Math.min(Math.max(val, 0), max);
    }
}
