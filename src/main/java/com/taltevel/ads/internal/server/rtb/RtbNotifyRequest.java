package com.taltevel.ads.internal.server.rtb;

import org.virgo.volley.j;
import org.virgo.volley.m;
import org.virgo.volley.o;
import org.virgo.volley.toolbox.e;

/**
 * A request for a beacon URL. Success goes to the listener kept here, and errors go to the one
 * handed to the superclass.
 */
public final class RtbNotifyRequest extends m {
    private o.b listener;

    public RtbNotifyRequest(String url, o.b listener, o.a l) {
        super(0, url, l);
        this.listener = listener;
    }

    @Override
    protected final o a(j response) {
        return o.a(response.b, e.a(response));
    }

    @Override
    protected final void a(Object response) {
        if (this.listener != null) {
            listener.a(response);
        }
    }
}
