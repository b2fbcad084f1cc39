/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app uses; the app only looks for it among an ad's views (ViewScaler). */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public final class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context) { super(context); }
}
