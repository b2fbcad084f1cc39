/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }

    /** Posts a no-fill answer for the ad to its listener on the main thread. */
    static void noFill(final Ad ad, final AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(ad, NO_FILL);
            }
        });
    }
}
