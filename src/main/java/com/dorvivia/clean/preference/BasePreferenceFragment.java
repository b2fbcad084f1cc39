/*
 * Hosts preferences in a plain ListView built in code and attaches the screen to it in
 * bindPreferences, which needs both a screen and a live list. Binding runs directly in
 * onActivityCreated when hasPreferences is already true, or later on the main thread when handler
 * receives message 1. onDestroyView drops the list and any pending bind message before onDestroy
 * passes the destroy callback to the manager.
 */
package com.dorvivia.clean.preference;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A preference screen on the support Fragment: the subclass inflates its screen into
 * preferenceManager in onCreate; the screen is bound to this fragment's list once the activity
 * exists (message 1).
 */
public class BasePreferenceFragment extends Fragment {
    /**
     * The only message code the handler acts on; other codes are ignored.
     */
    private static final int MSG_BIND_PREFERENCES = 1;
    private static final int FIRST_REQUEST_CODE = 100;

    protected PreferenceManager preferenceManager;
    protected boolean hasPreferences;
    protected boolean initialized;
    private ListView listView;

    /**
     * Bound to the main looper, so a posted bind runs on the UI thread whichever thread sends
     * message 1.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BIND_PREFERENCES) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so a subclass can inflate into it in its own onCreate
        // after calling super.
        preferenceManager = PreferenceUtils.newPreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's whole view is this list; bindPreferences later gives it the screen's
        // adapter.
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds at once only if preferences were already added; initialized becomes true only
        // after this first chance to bind.
        if (hasPreferences) {
            bindPreferences();
        }
        initialized = true;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        // Pending bind messages are dropped with the view, so none runs after listView is cleared;
        // bindPreferences also checks for a null list.
        handler.removeMessages(MSG_BIND_PREFERENCES);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the activity-destroy callback to the manager after the fragment itself has been
        // torn down.
        PreferenceUtils.dispatchActivityDestroy(preferenceManager);
    }

    public Preference findPreference(CharSequence key) {
        // Returns null before onCreate has created the manager.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = PreferenceUtils.getPreferenceScreen(preferenceManager);
        // Does nothing when no screen has been set or the view is gone.
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }
}
