/*
 * Binds one ad into a frame: setNativeAd either adopts the ad's own view or fills the caller's
 * text, image and call-to-action views and moves the caller's container into this frame. The
 * container is moved only while the frame is attached, and onAttachedToWindow repeats the move, so
 * binding may happen before or after attachment. checkImpression is tried after binding, after
 * attachment and whenever the window becomes visible, and it skips ads already marked impressed.
 * Taps on the container or call-to-action go to performAdClick, which records the click and does
 * extra handling for RTB and affiliate ads.
 */
package com.taltevel.ads.formats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.taltevel.ads.internal.request.VolleyHolder;
import com.taltevel.ads.internal.server.ad.AffiliateAd;
import com.taltevel.ads.internal.server.rtb.RtbAd;
import com.taltevel.ads.internal.server.rtb.RtbImpressionTask;
import com.taltevel.ads.internal.utils.ExecutorHolder;

import java.util.List;

/**
 * Shows one native ad in views the caller supplies: the with...View setters name them, and
 * setNativeAd binds the ad's text and images to them. The container is put in this frame when the
 * frame is attached to a window, so a caller may empty the container's old parent first. Ads
 * whose object is itself a view (AdMob banner and express) are shown as that view. The
 * impression is recorded once the view is shown; a click on the container or the call-to-action
 * is recorded and, for the SDK's own offers (sources 7 and 23), opens the offer.
 */
public class VNativeAdView extends FrameLayout {
    /**
     * Supplied by the caller and moved into this frame, so its old parent loses it.
     */
    private ViewGroup containerView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView bodyView;
    private ImageView iconView;
    private ImageView imageView;
    private TextView ctaView;
    private VShimmerLayout shimmerLayout;
    private AdItem ad;

    public VNativeAdView(Context context) {
        super(context);
    }

    public VNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VNativeAdView withContainerView(ViewGroup view) {
        containerView = view;
        return this;
    }

    public VNativeAdView withTitleView(TextView view) {
        titleView = view;
        return this;
    }

    public VNativeAdView withSubTitleView(TextView view) {
        subTitleView = view;
        return this;
    }

    public VNativeAdView withBodyView(TextView view) {
        bodyView = view;
        return this;
    }

    public VNativeAdView withIconView(ImageView view) {
        iconView = view;
        return this;
    }

    public VNativeAdView withImageView(ImageView view) {
        imageView = view;
        return this;
    }

    public VNativeAdView withCtaView(TextView view) {
        ctaView = view;
        return this;
    }

    public VNativeAdView withShimmerLayout(VShimmerLayout layout) {
        shimmerLayout = layout;
        return this;
    }

    public AdItem getNativeAd() {
        return ad;
    }

    public void setNativeAd(AdItem ad) {
        this.ad = ad;
        // Clearing first means a null or a new ad never leaves the previous ad's view on screen.
        removeAllViews();
        if (ad == null) {
            return;
        }
        // The caller's text and image views are left untouched for such ads, so they keep whatever
        // they showed before.
        if (ad.adObject instanceof View) {
            addChild((View) ad.adObject);
        } else {
            setText(titleView, ad.title);
            setText(subTitleView, ad.subtitle);
            setText(bodyView, ad.body);
            setText(ctaView, ad.ctaText);
            loadImage(iconView, ad.iconUri);
            loadImage(imageView, ad.coverUri);
            // Before attachment the container stays where it is; onAttachedToWindow moves it in
            // later.
            if (isAttachedToWindow()) {
                addChild(containerView);
            }
            // One listener serves both the container and the call-to-action, so a tap on either
            // counts as a click of the current ad.
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAdClick();
                }
            };
            if (containerView != null) containerView.setOnClickListener(click);
            if (ctaView != null) ctaView.setOnClickListener(click);
            if (shimmerLayout != null) shimmerLayout.startShimmerAnimation();
        }
        // Tried at once in case the frame is already on screen; otherwise the attach and
        // visibility hooks try again.
        checkImpression();
    }

    /**
     * Records the impression when the view is on screen; the ad records it only once.
     */
    public void checkImpression() {
        final AdItem current = ad;
        // isShown needs this view and all its ancestors visible and in a window, so an ad bound
        // off screen records nothing yet.
        if (current == null || current.impressed || !isShown()) {
            return;
        }
        current.recordImpression();
        // RTB ads also run an RtbImpressionTask on the shared executor, keeping that work off the
        // main thread.
        if (current.adObject instanceof RtbAd) {
            ExecutorHolder.getExecutor().execute(new RtbImpressionTask((RtbAd) current.adObject));
        }
    }

    /** Moves the view from its old parent, if any, into this frame. */
    private void addChild(View view) {
        // A view already in this frame is not removed and re-added on repeat calls, and a null
        // container is ignored.
        if (view != null && view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An ad that is itself a view was added by setNativeAd already; only the caller's
        // container needs moving here.
        if (ad != null && !(ad.adObject instanceof View)) {
            addChild(containerView);
        }
        // Posted so the check runs after the attach pass has finished, when isShown can already be
        // true.
        post(new Runnable() {
            @Override
            public void run() {
                checkImpression();
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            checkImpression();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The shimmer is restarted only by the next setNativeAd, not by a later reattach.
        if (shimmerLayout != null) shimmerLayout.stopShimmerAnimation();
    }

    private void performAdClick() {
        AdItem current = ad;
        if (current == null) {
            return;
        }
        // The click is recorded for every ad; only RTB and affiliate ad objects get extra handling
        // after it.
        current.recordClick();
        if (current.adObject instanceof RtbAd) {
            ((RtbAd) current.adObject).trackClick();
        } else if (current.adObject instanceof AffiliateAd) {
            // Only the first filtered URL is used; an empty list or an empty first URL leaves just
            // the recorded click.
            List<String> urls = ((AffiliateAd) current.adObject).getFilteredUrls(false);
            if (!urls.isEmpty() && !TextUtils.isEmpty(urls.get(0))) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context; a
                    // failure such as no app for the URL is printed and swallowed.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(0)))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            // Null text shows as empty, so a field from the previous ad does not linger.
            view.setText(text != null ? text : "");
        }
    }

    private static void loadImage(ImageView view, Uri uri) {
        // A URI without a scheme is skipped, which leaves any image from a previous ad in place.
        if (view == null || uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return;
        }
        try {
            // Volley's listener sets the bitmap into the view once it loads; the zeros mean no
            // default or error image.
            VolleyHolder.getImageLoader().get(uri.toString(), ImageLoader.getImageListener(view, 0, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
