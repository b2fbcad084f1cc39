/*
 * Draws a splash screen: a vertical gradient in the top part, an icon centred at 45% of the
 * height, the app name below it and a line of text near the bottom. Layout values are computed in
 * onSizeChanged; startSplashAnimation then runs timed value animators that only rewrite fields
 * such as nameStartY, nameAlpha, iconScale and shimmerTranslationX, while a separate endless
 * animator calls postInvalidate so onDraw repaints with the current values. When enabled, a
 * shimmer bitmap sweeps across the icon and cuts it out through a DST_OUT layer. Animators are
 * cancelled and bitmaps recycled when the view is detached.
 */
package com.dorvivia.clean.home.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cleanapps.master.R;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.cleaner.ui.widget.GradientBar;
import com.dorvivia.clean.cleaner.ui.widget.GradientShape;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.widgets.base.BaseView;

public class SplashView extends BaseView {
    private Paint backPaint;
    private TextPaint textPaint;
    private TextPaint logoPaint;
    private Paint iconPaint;
    private int width;
    private int height;
    private int centerX;
    private int centerY;

    private GradientShape backGround;
    private Bitmap splashIcon;
    private RectF splashRectF;
    private Rect splashBitmapRect;

    private final String logoText;
    private final String nameText;

    private final int logoTextSize = (int) DisplayUtils.dpToPx(getContext(), 14.0f);
    private final int nameTextSize = (int) DisplayUtils.dpToPx(getContext(), 24.0f);
    private final String textColor = "#B2000000";

    /**
     * Alpha applied to the name text on each draw, animated from 0 to 255.
     */
    int nameAlpha;// 0-255
    int nameStartX;
    int nameStartY;
    /**
     * Y where the name begins its slide, halfway between nameStartY and the bottom edge.
     */
    int nameTranslationStartY;

    int nameTranslationY;
    int logoStartX;
    int logoStartY;
    private final int logoMarginBottom = DisplayUtils.dpToPxInt(getContext(), 40);

    /**
     * Durations in milliseconds, also used as start delays that chain the animations in
     * startSplashAnimation.
     */
    private final int nameAlphaDuration = 500;
    private final int nameTranslationYDuration = 200;
    private final int iconScaleDuration = 300;

    /**
     * Icon size factor; at its initial 0 the icon has no size until the enter animation starts,
     * and it ends at 1.
     */
    float iconScale;
    private final int shimmerDuration = 1000;

    /**
     * Gradient stops: the first colour at the top, reaching white at 45% of the height, with white
     * clamped below; this matches the clip height set in setBackGround.
     */
    private final float[] backLocations = new float[]{0, 0.45f};
    private final int backColors[] = new int[]{
            Color.parseColor("#CDEAF9"),
            0xffffffff
    };
    private int clipHeight;
    boolean doAnimation = true;
    private ValueAnimator invalidateAnimator;
    AnimatorSet animatorSet;
    private boolean showShimmer = false;
    private Bitmap shimmerBitmap;
    private Rect shimmerRect;
    private RectF shimmerRectF;
    private int shimmerTranslationX;
    /**
     * DST_OUT keeps the destination only where the source is transparent, so the shimmer erases
     * the icon wherever it is opaque.
     */
    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    public SplashView(Context context) {
        super(context);
        logoText = getResources().getString(R.string.splash_bottom_des);
        nameText = getResources().getString(R.string.app_name);
        init(null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoText = getResources().getString(R.string.splash_bottom_des);
        nameText = getResources().getString(R.string.app_name);
        init(null);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logoText = getResources().getString(R.string.splash_bottom_des);
        nameText = getResources().getString(R.string.app_name);
        init(null);
    }


    private void init(AttributeSet attrs) {
        // The listener ignores the animated value and only requests a redraw on each update;
        // because it repeats forever it keeps onDraw running, since the other animators change
        // fields without invalidating.
        invalidateAnimator = ValueAnimator.ofInt(0, 10 * 60);
        invalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
        invalidateAnimator.setDuration(10000L);

        doAnimation = true;
        initBackground();
        initIcon();
        initText();
        // A failed decode, including out of memory, leaves shimmerBitmap and shimmerRect null;
        // drawing and animation check shimmerBitmap before using either.
        try {
            shimmerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shimmer);
            shimmerRect = new Rect(0, 0, shimmerBitmap.getWidth(), shimmerBitmap.getHeight());
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        shimmerTranslationX = 0;
    }

    private void initBackground() {
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backGround = new GradientBar(backPaint, backLocations, backColors);
    }

    private void initIcon() {
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        // A failed decode leaves splashIcon null, and every use of splashBitmapRect and
        // splashRectF is guarded by a splashIcon null check.
        try {
            splashIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_splash);
            splashBitmapRect = new Rect(0, 0, splashIcon.getWidth(), splashIcon.getHeight());
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        iconScale = 0;
    }

    private void initText() {
        logoPaint = new TextPaint();
        logoPaint.setAntiAlias(true);
        logoPaint.setColor(Color.parseColor(textColor));
        logoPaint.setAlpha(255);
        logoPaint.setTextSize(logoTextSize);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor(textColor));
        textPaint.setTextSize(nameTextSize);
        nameAlpha = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBaseParam();
        setBackGround();
        if (splashIcon != null) {
            // Scales the icon around (centerX, 45% of height). Example: a 200×200 px icon,
            // iconScale 0.5, width 720 and height 1000 give left 360−50=310, top 450−50=400, right
            // 410, bottom 500.
            splashRectF = new RectF(centerX - iconScale * splashIcon.getWidth() / 2, (float) (height * 0.45 - iconScale * splashIcon.getHeight() / 2), centerX + iconScale * splashIcon.getWidth() / 2, (float) (height * 0.45 + iconScale * splashIcon.getHeight() / 2));
        }

        if (shimmerBitmap != null) {
            // Places the shimmer at its current x offset at natural size, centred vertically on
            // the same 45% line as the icon.
            shimmerRectF = new RectF(shimmerTranslationX, (float) (height * 0.45 - shimmerBitmap.getHeight() / 2),
                    shimmerTranslationX + shimmerBitmap.getWidth(), (float) (height * 0.45 + shimmerBitmap.getHeight() / 2));
        }

        // Measures the logo with textPaint temporarily set to the logo size, the size logoPaint
        // draws with, then restores the name size before measuring the name.
        textPaint.setTextSize(logoTextSize);
        logoStartX = getTextStartX(textPaint, logoText, width);
        logoStartY = height - logoMarginBottom - getTextHeight(textPaint);
        textPaint.setTextSize(nameTextSize);
        nameStartX = getTextStartX(textPaint, nameText, width);
        // Puts the name 40 dp below the icon's unscaled bottom edge. Example: height 1000, icon
        // height 200 and 40 dp = 120 px give 450+100+120 = 670, so nameTranslationStartY = 670 +
        // (1000−670)/2 = 835.
        nameStartY = (int) (height * 0.45 + (splashIcon == null ? 0 : splashIcon.getHeight()) / 2 + DisplayUtils.dpToPxInt(getContext(), 40));
        nameTranslationStartY = nameStartY + (height - nameStartY) / 2;
    }

    private void setBaseParam() {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
    }

    private void setBackGround() {
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, backColors, backLocations, Shader.TileMode.CLAMP);
        backPaint.setShader(linearGradient);

        backGround.width = width;
        backGround.height = height;
        clipHeight = (int) (height * 0.45);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        render(canvas);
    }

    private void render(Canvas canvas) {
        canvas.save();
        // Clipping keeps the gradient to the top 45% of the view.
        canvas.clipRect(0, 0, width, clipHeight);
        backGround.draw(canvas);
        canvas.restore();
        if (showShimmer) {
            canvas.save();
            // separate layer so the shimmer can cut out of the icon (DST_OUT)
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), iconPaint, 2);
            if (splashIcon != null) {
                canvas.drawBitmap(splashIcon, splashBitmapRect, splashRectF, iconPaint);
            }
            // Set only between the icon and shimmer draws and cleared straight after, so the icon
            // and later frames use normal blending.
            this.iconPaint.setXfermode(xfermode);
            if (shimmerBitmap != null) {
                canvas.drawBitmap(shimmerBitmap, shimmerRect, shimmerRectF, iconPaint);
            }
            this.iconPaint.setXfermode(null);
            canvas.restoreToCount(layer);
        } else {
            canvas.save();
            if (splashIcon != null) {
                canvas.drawBitmap(splashIcon, splashBitmapRect, splashRectF, iconPaint);
            }
        }
        // Matches the save made in whichever branch ran, keeping the save stack balanced on each
        // frame.
        canvas.restore();
        canvas.drawText(logoText, logoStartX, logoStartY, logoPaint);
        // The first write replaces the alpha carried in textColor; once both nameAlpha and the
        // paint reach 255, the write is skipped.
        if (nameAlpha != 255 || textPaint.getAlpha() != 255) {
            textPaint.setAlpha(nameAlpha);
        }
        canvas.drawText(nameText, nameStartX, nameStartY, textPaint);
    }

    /**
     * Must be called after onSizeChanged, because the start values read nameTranslationStartY,
     * nameStartY and width, which are 0 before layout. Timeline: the name slides 0–200 ms and
     * fades in 0–500 ms; the icon grows 0→1 at 200–500 ms, shrinks to 0.8 at 500–800 ms and
     * returns to 1 at 800–1100 ms; the shimmer starts at 1100 ms.
     */
    public void startSplashAnimation(boolean showShim) {
        this.showShimmer = showShim;
        animatorSet = new AnimatorSet();

        ValueAnimator translationYAnimator = ValueAnimator.ofInt(nameTranslationStartY, nameStartY);
        translationYAnimator.setInterpolator(new LinearInterpolator());
        translationYAnimator.setDuration(nameTranslationYDuration);
        translationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Overwrites the layout value from onSizeChanged; a later size change recomputes
                // it.
                nameStartY = (int) animation.getAnimatedValue();
            }
        });

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 255);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(nameAlphaDuration);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                nameAlpha = (int) animation.getAnimatedValue();
            }
        });

        ValueAnimator scaleAnimatorEnter = ValueAnimator.ofFloat(0, 1);
        // Overshoot carries the scale past 1 before it settles, so the icon rect briefly exceeds
        // the bitmap's natural size.
        scaleAnimatorEnter.setInterpolator(new OvershootInterpolator(1.3f));
        scaleAnimatorEnter.setDuration(iconScaleDuration);
        scaleAnimatorEnter.setStartDelay(nameTranslationYDuration);
        scaleAnimatorEnter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconScale = (float) animation.getAnimatedValue();
                updateSplashLogoRectF();
            }
        });

        ValueAnimator scaleAnimatorBounce = ValueAnimator.ofFloat(1, 0.8f);
        scaleAnimatorBounce.setInterpolator(new OvershootInterpolator(0.8f));
        scaleAnimatorBounce.setDuration(iconScaleDuration);
        scaleAnimatorBounce.setStartDelay(nameTranslationYDuration + iconScaleDuration);
        scaleAnimatorBounce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconScale = (float) animation.getAnimatedValue();
                updateSplashLogoRectF();
            }
        });

        ValueAnimator scaleAnimatorLeave = ValueAnimator.ofFloat(0.8f, 1);
        scaleAnimatorLeave.setInterpolator(new LinearInterpolator());
        scaleAnimatorLeave.setDuration(iconScaleDuration);
        scaleAnimatorLeave.setStartDelay(nameTranslationYDuration + iconScaleDuration * 2);
        scaleAnimatorLeave.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconScale = (float) animation.getAnimatedValue();
                updateSplashLogoRectF();
            }
        });

        // Sweeps the shimmer's left edge from 0 to the view width on each pass.
        ValueAnimator shimmerAnimator = ValueAnimator.ofInt(0, width);
        shimmerAnimator.setInterpolator(new LinearInterpolator());
        shimmerAnimator.setDuration(shimmerDuration);
        shimmerAnimator.setStartDelay(nameTranslationYDuration + iconScaleDuration * 3);
        shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
        if (showShim) {
            // Four repeats give five 1000 ms passes, ending 6100 ms after the start. Without
            // showShim the animator gets no listener and the default repeat count, so it runs once
            // and changes nothing.
            shimmerAnimator.setRepeatCount(Math.max(0, 4));
            shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    shimmerTranslationX = (int) animation.getAnimatedValue();
                    if (shimmerBitmap != null) {
                        // Builds the rect if no size change has created it yet; otherwise updates
                        // it in place so no rect is allocated per frame.
                        if (shimmerRectF == null) {
                            shimmerRectF = new RectF(shimmerTranslationX, (float) (height * 0.45 - shimmerBitmap.getHeight() / 2),
                                    shimmerTranslationX + shimmerBitmap.getWidth(), (float) (height * 0.45 + shimmerBitmap.getHeight() / 2));
                        } else {
                            shimmerRectF.left = shimmerTranslationX;
                            shimmerRectF.top = (float) (height * 0.45 - shimmerBitmap.getHeight() / 2);
                            shimmerRectF.right = shimmerTranslationX + shimmerBitmap.getWidth();
                            shimmerRectF.bottom = (float) (height * 0.45 + shimmerBitmap.getHeight() / 2);
                        }
                    }
                }
            });
        }

        animatorSet.playTogether(translationYAnimator, alphaAnimator, scaleAnimatorEnter, scaleAnimatorBounce, scaleAnimatorLeave, shimmerAnimator);
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animatorSet.start();
        // Starts the redraw driver alongside the set; it repeats until cancelled on detach.
        invalidateAnimator.start();
    }

    private void updateSplashLogoRectF() {
        if (splashIcon != null) {
            // Uses the same formula as onSizeChanged, creating the rect on first use and then
            // mutating it each frame.
            if (splashRectF == null) {
                splashRectF = new RectF(centerX - iconScale * splashIcon.getWidth() / 2, (float) (height * 0.45 - iconScale * splashIcon.getHeight() / 2), centerX + iconScale * splashIcon.getWidth() / 2, (float) (height * 0.45 + iconScale * splashIcon.getHeight() / 2));
            } else {
                splashRectF.left = centerX - iconScale * splashIcon.getWidth() / 2;
                splashRectF.top = (float) (height * 0.45 - iconScale * splashIcon.getHeight() / 2);
                splashRectF.right = centerX + iconScale * splashIcon.getWidth() / 2;
                splashRectF.bottom = (float) (height * 0.45 + iconScale * splashIcon.getHeight() / 2);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling both animators stops listeners from updating fields and requesting redraws
        // after detach.
        if (invalidateAnimator != null && invalidateAnimator.isRunning()) {
            invalidateAnimator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Recycled bitmaps cannot be drawn, so this view must not be drawn again after it is
        // detached.
        if (splashIcon != null) {
            splashIcon.recycle();
        }
        if (shimmerBitmap != null) {
            shimmerBitmap.recycle();
        }
    }
}
