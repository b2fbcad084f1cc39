/*
 * A FrameLayout that shows the media of a native ad from either the com.facebook.ads or the Google
 * mobile ads library. Every constructor creates one MediaView of each kind up front, and
 * setNativeAd decides which of the two is attached as the only child based on the ad object's
 * runtime type. The getters expose both views so callers can bind ad content themselves.
 */
package com.taltevel.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;

public class VMediaView extends FrameLayout {
    private com.facebook.ads.MediaView fbMediaView;
    private MediaView admobMediaView;

    private Object nativeAd;

    public VMediaView(Context context) {
        super(context);
        initView();
    }

    public VMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Both views are created even if only one will ever be shown, so the getters never return
     * null.
     */
    private void initView(){
        fbMediaView = new com.facebook.ads.MediaView(getContext());
        admobMediaView = new MediaView(getContext());
    }

    public void setNativeAd(Object nativeAd) {
        this.nativeAd = nativeAd;
        // Clearing first means null or an unsupported ad type leaves the layout empty.
        removeAllViews();
        // Facebook and AdMob native ads get their own MediaView
        if(this.nativeAd instanceof NativeAd){
            removeAllViews();
            // The view is attached before the ad is handed to it.
            addView(fbMediaView);
            fbMediaView.setNativeAd((NativeAd)this.nativeAd);
        }else if(this.nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd
                || this.nativeAd instanceof com.google.android.gms.ads.formats.NativeContentAd){
            removeAllViews();
            addView(admobMediaView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public com.facebook.ads.MediaView getFbMediaView() {
        return fbMediaView;
    }

    public MediaView getAdmobMediaView() {
        return admobMediaView;
    }
}
