/*
 * Shared Fragment base for the app's screens; it adds no behavior.
 */
package com.dorvivia.clean.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
