/*
 * Declares, without implementing any of them, the operations a scan screen view offers on top of
 * BaseView. These are starting the scan, clean and particle animations; updating center and
 * description text; expanding, shrinking and scaling the view; and showing the finished states,
 * some with separate perfect variants.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import com.dorvivia.clean.widgets.base.BaseView;

public abstract class ScanView extends BaseView {

    public ScanView(Context context) {
        super(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void scanOver();

    public abstract void scanOverPerfect();

    public abstract void setCenterText(long duration);

    public abstract void setCenterTextNoAnimation(long value);

    public abstract void stopParticleAnimation();

    public abstract void setDesText(String text);

    public abstract void setDesTextPerfect(String text);

    public abstract void expandView();

    public abstract void showCleanedAnimation();

    /**
     * Receives an Animator built by the caller instead of creating its own.
     */
    public abstract void startAdShrinkAnimation(Animator animator);

    public abstract void startCleanAnimation();

    public abstract void showPerfectCleanedAnimation();

    public abstract void startScaleYAnimation(float scale, long duration);

    public abstract void setScanDesText(String text);

    public abstract void startScanAnimation();

    public abstract void shrinkView(String pos);
}
