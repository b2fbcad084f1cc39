/*
 * Hosts a CleanPresenter in a support fragment and forwards the fragment's create, view, resume
 * and destroy calls to it. The presenter is built in onCreate only when the hosting activity is a
 * LockScreenActivity. Otherwise it stays null, and every later callback does nothing, with
 * onCreateView returning no view.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.clean.base.BaseFragment;

@SuppressLint("ValidFragment")
public final class CleanFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new CleanFragment();
    }

    private CleanPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockScreenActivity host = null;
        // Any exception from the cast is swallowed so that host stays null instead. A null
        // activity casts to null without error.
        try {
            host = (LockScreenActivity) getActivity();
        } catch (Exception e) {
        }
        if (host != null) {
            // The check means one presenter per fragment instance, even if onCreate runs again on
            // it.
            if (presenter == null) {
                presenter = new CleanPresenter(host);
            }
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null return leaves the fragment without any UI.
        return presenter != null ? presenter.createView(inflater, container) : null;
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
