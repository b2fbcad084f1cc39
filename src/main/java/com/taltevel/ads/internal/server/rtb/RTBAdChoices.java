/*
 * A small clickable view for an RTB ad's choices badge: a 16dp icon, loaded through Volley's
 * ImageLoader, that opens the ad's choices link in an external activity. If either the icon URL or
 * the link is empty, the layout stays empty and gets no click listener.
 */
package com.taltevel.ads.internal.server.rtb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltevel.ads.internal.request.VolleyHolder;

import com.android.volley.toolbox.ImageLoader;

public class RTBAdChoices extends RelativeLayout {

    private RtbAd mRTBAd;

    public RTBAdChoices(Context context, RtbAd ad) {
        super(context);
        mRTBAd = ad;
        initView();
    }

    private void initView() {
        if (TextUtils.isEmpty(mRTBAd.getIconUrl()) || TextUtils.isEmpty(mRTBAd.getTargetUrl())) {
            return;
        }

        ImageView imageView = getImageView();
        imageView.setTag(mRTBAd.getIconUrl());
        // Zero for both the default and the error resource means no placeholder image is set while
        // loading or on failure.
        VolleyHolder.getImageLoader().get(mRTBAd.getIconUrl().toString(), ImageLoader
                .getImageListener(imageView, 0, 0));

        addView(imageView);
        setClick();
    }


    private ImageView getImageView() {
        ImageView view = new ImageView(getContext());
        LayoutParams params = new LayoutParams(dip2pxInt(getContext(), 16),
                dip2pxInt(getContext(), 16));

        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        return view;
    }

    private void setClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = mRTBAd.getTargetUrl();

                try {
                    if (TextUtils.isEmpty(link)) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    // The flag is needed because the view's context may not be an activity.
                    // Failures such as no handler for the URI are caught and printed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private static int dip2pxInt(Context client, int dipValue) {
        DisplayMetrics metrics = client.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 16dp at density 1.1 gives 17.6 + 0.5 = 18.1, which
        // truncates to 18.
        return (int) (dipValue * metrics.density + 0.5f);
    }
}
