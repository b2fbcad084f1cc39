/*
 * Hosts a NotificationLockscreenView in a support fragment, with the hosting LockScreenActivity
 * set as its callback. The view is built in onCreate only when the activity is a
 * LockScreenActivity. Create, view creation, first fill in onActivityCreated, resume and destroy
 * are then forwarded in the fragment's lifecycle order. Each call is skipped while the view is
 * null.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public final class NotificationFragment extends Fragment {

    public static Fragment newInstance() {
        return new NotificationFragment();
    }

    private NotificationLockscreenView presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockScreenActivity host = null;
        try {
            host = (LockScreenActivity) getActivity();
        } catch (Exception e) {
        }
        if (host != null) {
            if (presenter == null) {
                presenter = new NotificationLockscreenView(host);
                // Set right after construction and before onCreate, so every later call on the
                // view already has its callback.
                presenter.callback = host;
            }
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return presenter != null ? presenter.createView(inflater, container) : null;
    }

    // The page's first fill (its onSaveInstanceState) runs once the view exists, as in LockScreenWindow.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // On a fresh start savedInstanceState is null.
            presenter.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
