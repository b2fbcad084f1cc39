/*
 * Hosts a LockScreenSlidePage inside a fragment, creating it against the owning LockScreenActivity
 * and forwarding each fragment lifecycle callback to it. When the host activity is missing or
 * isn't a LockScreenActivity, page stays null, so every callback below does nothing and
 * onCreateView returns no view.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public final class LockScreenFragment extends Fragment {
	/**
	 * Created at most once per fragment instance; a second onCreate reuses it rather than building
	 * another.
	 */
	LockScreenSlidePage page;

	public static Fragment newInstance() {
		return new LockScreenFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LockScreenActivity activity;
		try {
			activity = (LockScreenActivity) getActivity();
		} catch (Exception e) {
			activity = null;
		}
		if (activity == null) {
			return;
		}

	    if (page == null) {
            page = new LockScreenSlidePage(activity);
        }
        page.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return page != null ? page.createView(inflater, container) : null;
	}

	// The page's first fill (its onSaveInstanceState) runs once the view exists, as in LockScreenWindow.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (page != null) {
			page.onSaveInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (page != null) {
			page.onResume();
		}
	}

	@Override
	public void onPause() {
		// The page's pause and destroy run before the fragment's own, the reverse of resume, which
		// runs after super.
		if (page != null) {
			page.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (page != null) {
			page.onDestroy();
		}
		super.onDestroy();
	}
}
