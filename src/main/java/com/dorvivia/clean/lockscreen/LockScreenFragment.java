package com.dorvivia.clean.lockscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public final class LockScreenFragment extends Fragment {
	LockScreenFragment2 page;

	public static Fragment newInstance() {
		return new LockScreenFragment();
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

		LockScreenActivity activity;
		// A host that is missing or not a LockScreenActivity leaves page null. Every later
		// callback then does nothing, and no view is created.
		try {
			activity = (LockScreenActivity) i();
		} catch (Exception e) {
			activity = null;
		}
		if (activity == null) {
			return;
		}

	    // An existing page is reused.
	    if (page == null) {
            page = new LockScreenFragment2(activity);
        }
        page.onCreate(savedInstanceState);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		return page != null ? page.createView(inflater, container) : null;
	}

	@Override
	public void c(Bundle outState) {
		super.c(outState);
		if (page != null) {
			page.onSaveInstanceState(outState);
		}
	}

	@Override
	public void t() {
		super.t();
		if (page != null) {
			page.onResume();
		}
	}

	@Override
	public void u() {
		if (page != null) {
			page.onPause();
		}
		super.u();
	}

	@Override
	public void v() {
		if (page != null) {
			page.onDestroy();
		}
		super.v();
	}
}
