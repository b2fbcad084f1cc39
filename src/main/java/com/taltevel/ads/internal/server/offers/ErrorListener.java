/*
 * Passes each Volley request error straight to onAdsError on the ServerAdTask of the
 * RequestRunnable that queued the request.
 */
package com.taltevel.ads.internal.server.offers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorListener implements Response.ErrorListener
{
	  final RequestRunnable runnable;
	 
	  ErrorListener(RequestRunnable runnable)
	  {
	    this.runnable = runnable;
	  }
	  
	  @Override
	  public final void onErrorResponse(VolleyError error)
	  {
	    runnable.task.onAdsError(error);
	  }
}
