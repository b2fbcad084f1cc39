package com.dorvivia.clean.lockscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forwards its lifecycle overrides to a NotificationLockscreenView. It also passes the host as the
 * callback and forwards saved state.
 */
@SuppressLint("ValidFragment")
public final class NotificationFragment extends Fragment {

    public static Fragment newInstance() {
        return new NotificationFragment();
    }

    private NotificationLockscreenView presenter;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        LockScreenActivity host = null;
        try {
            // A host that is not a LockScreenActivity leaves presenter null, so the view method
            // returns null and the other forwards do nothing.
            host = (LockScreenActivity) i();
        } catch (Exception e) {
        }
        if (host != null) {
            if (presenter == null) {
                presenter = new NotificationLockscreenView(host);
                // The host becomes the callback only when the presenter is first created.
                presenter.callback = host;
            }
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        return presenter != null ? presenter.createView(inflater, container) : null;
    }

    @Override
    public void c(Bundle outState) {
        super.c(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void t() {
        super.t();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void v() {
        super.v();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
