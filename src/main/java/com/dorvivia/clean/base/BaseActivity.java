/*
 * Common base for the app's AppCompat screens. It flattens the action bar on Lollipop and later
 * and offers helpers that set a title with an up arrow. It finishes the screen when that up arrow
 * is pressed, and it rewraps exceptions thrown by the superclass in onResume and onStop.
 */
package com.dorvivia.clean.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorvivia.clean.utils.ExceptionTypes;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // An IllegalStateException from the superclass is swallowed, so the elevation step
            // below still runs.
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Zero elevation removes the action bar's shadow; setElevation only has an effect
                // from Lollipop.
                actionBar.setElevation(0.0F);
            }
        }
    }

    /**
     * Does nothing if no action bar exists yet, so call it after setupToolbar when using a toolbar
     * layout.
     */
    public final void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public final void setToolbarTitle(String title) {
        setActionBarTitle(title);
    }

    /** Makes the layout's toolbar this screen's action bar. */
    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        
        boolean handled;
        // The up arrow enabled by setActionBarTitle arrives as android.R.id.home and closes this
        // activity.
        if (itemId == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            // The message names the concrete activity class, which shows which screen failed.
            throw new ExceptionTypes.InvalidStateException(getClass().getName()+" "+e.toString());
        }
    }
    
    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            throw new ExceptionTypes.InvalidStateException(getClass().getName()+" "+e.toString());
        }
    }
}
