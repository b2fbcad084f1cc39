/*
 * Provides a static factory that creates a BundleFragment carrying the given Bundle as its
 * fragment arguments.
 */
package com.dorvivia.clean.lockscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class BundleFragment extends Fragment {
	public static BundleFragment newInstance(Bundle bundle) {
		BundleFragment fragment= new BundleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
}
