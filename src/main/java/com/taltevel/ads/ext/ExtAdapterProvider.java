/*
 * Supplies, for one ad source, its adapter and a Bundle of extras.
 */
package com.taltevel.ads.ext;

import android.os.Bundle;

import com.taltevel.ads.internal.adapter.AdAdapter;

public interface ExtAdapterProvider {
	AdAdapter getAdapterCreator();
	Bundle getExtras();
}
