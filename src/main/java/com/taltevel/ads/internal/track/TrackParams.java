/*
 * Holds a mutable map of event parameters by name, which starts empty for each new instance.
 */
package com.taltevel.ads.internal.track;

import java.util.HashMap;

public final class TrackParams {

    public HashMap<String, Object> params = new HashMap<String, Object>();

}
