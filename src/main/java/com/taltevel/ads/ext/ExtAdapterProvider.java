package com.taltevel.ads.ext;

import android.os.Bundle;

import com.taltevel.ads.internal.adapter.AdLoader;

/**
 * Supplied per source id by an extension and stored in AdExtRegistry.
 */
public interface ExtAdapterProvider {
	AdLoader getAdapterCreator();
	Bundle getExtras();
}
