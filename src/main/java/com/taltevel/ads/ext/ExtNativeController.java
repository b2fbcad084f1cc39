/*
 * Reports whether a source's native ad controller can currently be used.
 */
package com.taltevel.ads.ext;

public interface ExtNativeController {
	boolean isAvailable();
}
