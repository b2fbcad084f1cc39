/*
 * A Handler that holds its target only through a weak reference, optionally bound to a given
 * looper; callers must check reference.get() for null.
 */
package com.dorvivia.clean.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

	public WeakReference<T> reference;

	public WeakHandler(T t) {
		reference = new WeakReference<>(t);
	}

	public WeakHandler(T t, Looper mainLooper) {
		super(mainLooper);
		reference = new WeakReference<>(t);
	}
}
