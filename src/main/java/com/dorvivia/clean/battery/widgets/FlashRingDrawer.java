/*
 * Draws an animated ring gauge on a Canvas and runs its animations. The gauge is a rounded outer
 * rect, a small rect on its right edge, a progress fill, a moving shimmer and a pulsing flash
 * bitmap. RingDrawerBase supplies the shared geometry, level and alpha. The animators built here
 * write those fields and private state such as flashAlpha, progressPercent and shimmerShift, and
 * the draw methods only read them. The expected order is fade-in, sweep (which moves and shrinks
 * the ring and sets progressReady), then level changes that animate the fill and restart the
 * shimmer.
 */
package com.dorvivia.clean.battery.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;

public final class FlashRingDrawer extends RingDrawerBase {

    /**
     * All sizes come from dp values converted with the application context. The rects start at
     * whatever centerX and centerY hold, and updateRect moves them when the center or the size
     * changes. colors must hold at least two entries: colors[0] is the gradient start and
     * colors[1] is the color reached at 100 percent.
     */
    public FlashRingDrawer(int width, int height, int sideExtent, int innerHeight, int[] colors) {
        super(width, height, sideExtent, innerHeight, colors);

        // sizes the ring shrinks to
        targetWidth = DisplayUtils.dpToPx(App.getInstance(), 110);
        targetHeight = DisplayUtils.dpToPx(App.getInstance(), 56);
        targetSideExtent = DisplayUtils.dpToPx(App.getInstance(), 6);
        targetInnerHeight = DisplayUtils.dpToPx(App.getInstance(), 24);

        // These are converted once here, so a density change after construction is not picked up.
        innerCornerRadius = DisplayUtils.dpToPx(App.getInstance(), 1);
        outerCornerRadius = DisplayUtils.dpToPx(App.getInstance(), 4);
        progressCornerRadius = DisplayUtils.dpToPx(App.getInstance(), 3);
        strokeWidth = DisplayUtils.dpToPx(App.getInstance(), 2);

        ringColor = ResourcesCompat.getColor(App.getInstance().getResources(), R.color.white_a60,
                App.getInstance().getTheme());
        trackColor = ResourcesCompat.getColor(App.getInstance().getResources(), R.color.white_a30,
                App.getInstance().getTheme());
        // Two stops, so the shimmer gradient runs from its first color at the start of its span to
        // its second color at the end.
        gradientStops = new float[] {
                0,
                1};
        // The gradient spans the initial ring width and goes from color int 0, which is fully
        // transparent, to trackColor. drawProgress then slides it sideways with shimmerMatrix
        // instead of rebuilding it.
        shimmerShader = new LinearGradient(0, 0, width, 0, new int[]
                {0, trackColor}, gradientStops,
                Shader.TileMode.CLAMP);
        // init outer rect
        outerRect = new RectF();
        // centerX and centerY are still 0 from the base constructor, so these rects sit around the
        // origin until updateRect runs again.
        outerRect.left = getOuterLeft();
        outerRect.right = getOuterRight();
        outerRect.top = getOuterTop();
        outerRect.bottom = getOuterBottom();

        // init outer stroke paint
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        // init inner rect
        innerRect = new RectF();
        // The inner rect starts at the outer rect's right edge and extends sideExtent further
        // right, with innerHeight centred on centerY. This makes a small tab on the right side of
        // the ring.
        innerRect.left = getOuterRight();
        innerRect.right = getInnerRight();
        innerRect.top = getInnerTop();
        innerRect.bottom = getInnerBottom();

        // init progress fill paint
        fillPaint = new Paint(strokePaint);
        // The fill paint is copied from strokePaint, so it inherits white and anti-aliasing; only
        // the style and stroke width are changed.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStrokeWidth(0);

        // init color interpolator
        colorInterpolator = new ColorInterpolator(colors[0], colors[1]);

        // init progress rect
        progressRect = new RectF();
        // The progress fill and shimmer are not drawn until the sweep animation ends and sets this
        // to true.
        progressReady = false;


        // If decoding throws or runs out of memory, flashBitmap and flashSrcRect stay null;
        // updateRect and drawFlash check flashBitmap before using it.
        try {
            flashBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(),
                    R.drawable.flash);
            flashSrcRect = new Rect(0, 0, flashBitmap.getWidth(), flashBitmap.getHeight());
        } catch (Exception | OutOfMemoryError e) {

        }
        // The flash starts fully transparent and hidden; buildFadeIn's end listener sets
        // flashVisible, and buildFlashPulse drives flashAlpha.
        flashAlpha = 0;
        flashPaint = new Paint();
        flashPaint.setAntiAlias(true);
        flashPaint.setAlpha(flashAlpha);
        flashVisible = false;
        // -1 never equals the base alpha (0), so the first drawProgress call always applies alpha
        // to fillPaint.
        lastAlpha = -1;
        // The sweep moves the ring's centre down to 30dp plus the common top height, plus the
        // status bar height on KitKat and later.
        targetCenterY = DisplayUtils.dpToPx(App.getInstance(), 30);
        targetCenterY += App.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.common_top_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            targetCenterY += ViewUtils.getStatusBarHeight(App.getInstance());
        }

        progressPercent = 0;
        shimmerOffset = 0;
        shimmerMatrix = new Matrix();

        shimmerRect = new RectF();
    }

    /**
     * SRC_ATOP keeps only the source pixels that land on pixels already in the layer, so the
     * shimmer and edge line appear only over the drawn progress bar.
     */
    private static final PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * Blends two colors channel by channel and ignores their alpha.
     */
    private final class ColorInterpolator {
        private int startColor;
        private int endColor;

        public ColorInterpolator(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }

        /**
         * Each channel is start + (end - start) * fraction, rounded by adding 0.5 before
         * truncation. For example, red 0 to 200 at fraction 0.5 gives (int)(0 + 100.5) = 100.
         * Fractions outside 0..1 give channels outside 0..255.
         */
        public final int interpolate(float fraction) {
            final int sR = Color.red(startColor) ;
            final int sB = Color.blue(startColor) ;
            final int sG = Color.green(startColor) ;
            final int eR = Color.red(endColor) ;
            final int eB = Color.blue(endColor) ;
            final int eG = Color.green(endColor) ;

            final int cR = (int) (sR + ((eR - sR) * fraction + 0.5));
            final int cG = (int) ((eG - sG) * fraction + 0.5 + sG);
            final int cB = (int) ((eB - sB) * fraction + 0.5 + sB);

            // The result is always fully opaque; drawing transparency comes from the paint's alpha
            // instead.
            return Color.argb(255, cR, cG, cB);
        }
    }

    // ring's drawing sizes
    final int innerCornerRadius;
    final int outerCornerRadius;

    final int progressCornerRadius;
    final int strokeWidth;

    int ringColor;
    int trackColor;
    private RectF outerRect;
    private Paint strokePaint;
    private RectF innerRect;

    private Paint fillPaint;
    private ColorInterpolator colorInterpolator;

    /**
     * Rebuilt on each level change and on each progressAnimator frame, because its end color
     * depends on the current percent.
     */
    private LinearGradient progressGradient;

    private RectF progressRect;
    /**
     * Gates both the fill and the shimmer in drawProgress.
     */
    private boolean progressReady;

    /**
     * Copied from alpha, capped at 255, on each shimmer frame; drawProgress uses it while drawing
     * the shimmer.
     */
    private int shimmerAlpha;
    /**
     * Horizontal shimmer displacement in pixels, derived from shimmerOffset as a percent of width.
     */
    private int shimmerShift;
    /**
     * Shimmer position in percent of width, animated from -100 to 200.
     */
    int shimmerOffset;
    float[] gradientStops;
    LinearGradient shimmerShader;
    Matrix shimmerMatrix;
    private RectF shimmerRect;

    private AnimatorSet shimmerAnimator;

    /**
     * Recreated by updateRect when the bitmap exists; it stays null if decoding failed.
     */
    private RectF flashRect;
    private Bitmap flashBitmap;
    private Rect flashSrcRect;
    private int flashAlpha;
    private Paint flashPaint;
    private boolean flashVisible;

    /**
     * End sizes for the shrink step of the sweep, set once in the constructor.
     */
    private final int targetWidth;
    private final int targetHeight;
    private final int targetSideExtent;
    private final int targetInnerHeight;
    private int targetCenterY;

    /**
     * Milliseconds. animDuration is shared by the fade-in, the angle sweep, the shrink and the
     * level-change animator.
     */
    private final static int delayStart = 50;
    private final static int animDuration = 200;
    private final static int shimmerDuration = 1600;

    private final static int fadeInDuration = animDuration;
    private final static int sweepDuration = 500;
    private final static int shrinkDuration = animDuration;
    private final static int fadeOutDuration = 300;

    private AnimatorSet fadeInAnimator;
    private AnimatorSet sweepAnimator;
    private AnimatorSet fadeOutAnimator;
    private AnimatorSet flashPulseAnimator;
    private ValueAnimator progressAnimator;
    private ValueAnimator flashFadeAnimator;
    /**
     * The alpha last pushed to fillPaint; drawTrack and drawProgress compare against it to skip
     * redundant setAlpha calls.
     */
    private int lastAlpha;
    /**
     * The percent actually drawn, which trails level while progressAnimator runs.
     */
    private int progressPercent;

    private int getOuterLeft() {
        return centerX - width / 2;
    }

    /**
     * Half the width is taken with integer division, so an odd width loses one pixel: width 101 at
     * centerX 200 gives left 150 and right 250.
     */
    private int getOuterRight() {
        return centerX + width / 2;
    }

    private int getOuterTop() {
        return centerY - height / 2;
    }

    private int getOuterBottom() {
        return centerY + height / 2;
    }

    private int getInnerTop() {
        return centerY - innerHeight / 2;
    }

    private int getInnerBottom() {
        return centerY + innerHeight / 2;
    }

    /**
     * The inner tab's right edge sits sideExtent beyond the outer right edge.
     */
    private int getInnerRight() {
        return getOuterRight() + sideExtent;
    }

    /**
     * The stroke is centred on the outer rect's edge, so insetting by half its width puts the
     * progress area at the stroke's inner edge.
     */
    private int getProgressLeft() {
        return getOuterLeft() + strokeWidth / 2;
    }

    private int getProgressRight() {
        return getOuterRight() - strokeWidth / 2;
    }

    private int getProgressTop() {
        return getOuterTop() + strokeWidth / 2;
    }

    private int getProgressBottom() {
        return getOuterBottom() - strokeWidth / 2;
    }

    /**
     * Recomputes every rect from the current center, width, height, innerHeight, sideExtent and
     * progressPercent. The sweep animators call it on each frame as they change those fields.
     */
    @Override
    public final void updateRect() {
        // update outer rect coords
        outerRect.left = getOuterLeft();
        outerRect.right = getOuterRight();
        outerRect.top = getOuterTop();
        outerRect.bottom = getOuterBottom();

        // update inner rect coords
        innerRect.left = getOuterRight();
        innerRect.right = getInnerRight();
        innerRect.top = getInnerTop();
        innerRect.bottom = getInnerBottom();

        // update progress rect coords
        progressRect.left = getProgressLeft();
        progressRect.top = getProgressTop();
        // The fill width is proportional to progressPercent, with integer math. For example, left
        // 10, right 210 and 40 percent give 10 + 200*40/100 = 90.
        progressRect.right = getProgressLeft() + (getProgressRight() - getProgressLeft()) * progressPercent / 100;
        progressRect.bottom = getProgressBottom();

        if (shimmerRect == null) {
            shimmerRect = new RectF();
        }
        shimmerRect.left = getProgressLeft();
        shimmerRect.right = getProgressRight();
        shimmerRect.top = getProgressTop();
        shimmerRect.bottom = getProgressBottom();

        // The flash rect is centred on the ring at the bitmap's own pixel size, so it does not
        // shrink with the ring.
        if (flashBitmap != null) {
            flashRect = new RectF();
            flashRect.left = centerX - flashBitmap.getWidth() / 2;
            flashRect.right = centerX + flashBitmap.getWidth() / 2;
            flashRect.top = centerY - flashBitmap.getHeight() / 2;
            flashRect.bottom = centerY + flashBitmap.getHeight() / 2;
        }
    }

    /**
     * Draws the outer rounded outline with strokePaint.
     */
    @Override
    final void drawTrack(Canvas canvas) {
        // lastAlpha is only updated in drawProgress, so this check sees a change only while
        // drawProgress has not yet recorded the new alpha.
        if (lastAlpha != alpha) {
            strokePaint.setAlpha(Math.min(alpha, 255));
        }
        canvas.drawRoundRect(outerRect, outerCornerRadius, outerCornerRadius, strokePaint);
    }

    @Override
    final void drawInnerRing(Canvas canvas) {
        // Reuses strokePaint, so the tab takes the same alpha the track set.
        canvas.drawRoundRect(innerRect, innerCornerRadius, innerCornerRadius, strokePaint);
    }

    /**
     * Draws the gradient fill, then the shimmer and an edge line over it, all inside an offscreen
     * layer clipped to the outer rect.
     */
    @Override
    final void drawProgress(Canvas canvas) {
        // The layer gives SRC_ATOP a destination made of only the progress bar. Without it, the
        // shimmer would also composite over whatever is already on the canvas. The layer is
        // composited back using fillPaint's alpha at the moment saveLayer is called.
        canvas.save();

        // prepare layer
        final int saveCount = canvas.saveLayer(getOuterLeft(), getOuterTop(), getOuterRight(),
                getOuterBottom(), fillPaint, Canvas
                .CLIP_SAVE_FLAG);

        // draw progress bar paint
        if (lastAlpha != alpha) {
            // Recorded only here, so the alpha is pushed to fillPaint once per change.
            lastAlpha = alpha;
            fillPaint.setAlpha(Math.min(alpha, 255));
        }


        // Nothing is filled at level 0 or before the sweep has finished.
        if (progressReady && level != 0) {
            if (progressPercent != level) {
                // progressAnimator is built by startLevelAnimation but started here on the next
                // draw where the percent still differs from level. When it ends, progressPercent
                // equals level and this stops firing.
                if (progressAnimator != null && !progressAnimator.isRunning()) {
                    progressAnimator.start();
                }
            }
            fillPaint.setShader(progressGradient);
            canvas.drawRoundRect(progressRect, progressCornerRadius, progressCornerRadius,
                    fillPaint);
        }

        if (progressReady && level != 0) {
            // apply shimmer shift and draw the shimmer shader
            fillPaint.setAlpha(shimmerAlpha);
            // Moves the gradient so it starts at the progress left edge plus shimmerShift. For
            // example, shimmerShift 100 places its transparent end 100px right of the progress
            // start.
            shimmerMatrix.setTranslate(getProgressLeft() + shimmerShift, getProgressTop());
            shimmerShader.setLocalMatrix(shimmerMatrix);

            // From here on, draws only cover pixels the progress fill already painted in this
            // layer.
            fillPaint.setXfermode(srcAtopMode);
            fillPaint.setShader(shimmerShader);
            canvas.drawRoundRect(shimmerRect, 0, 0, fillPaint);

            // draw a thin line at the right edge of the progress area
            fillPaint.setColor(Color.WHITE);
            // The edge line is capped at 204 alpha, so it stays below full opacity even when the
            // ring is fully visible.
            fillPaint.setAlpha(Math.min(alpha, 204));
            fillPaint.setStrokeWidth(1);
            canvas.drawLine(getProgressRight() - 2, getProgressTop(), getProgressRight(), getProgressBottom(), fillPaint);

            // Clears the transfer mode and stroke width so later draws with fillPaint composite
            // normally.
            fillPaint.setXfermode(null);
            fillPaint.setStrokeWidth(0);
        }


        // Pops the layer first, which composites it onto the canvas, then the outer save.
        canvas.restoreToCount(saveCount);
        canvas.restore();
    }

    /**
     * Draws only after the fade-in has ended and only while the bitmap exists and has not been
     * recycled by cancelAnimations.
     */
    @Override
    final void drawFlash(Canvas canvas) {
        if (flashVisible && flashBitmap != null && !flashBitmap.isRecycled()) {
            canvas.save();
            // The bitmap is drawn turned a quarter turn about the ring centre, so flashRect's
            // width and height swap on screen.
            canvas.rotate(90f, centerX, centerY);
            // The flash can never be brighter than the ring: with alpha 120 and flashAlpha 255, it
            // draws at 120.
            flashPaint.setAlpha(Math.min(alpha, flashAlpha));
            canvas.drawBitmap(flashBitmap, flashSrcRect, flashRect, flashPaint);
            canvas.restore();
        }
    }

    /**
     * Does nothing if neither level nor subLevel changed. Otherwise it prepares the fill for the
     * new level and lets the base class store it.
     */
    @Override
    public final void startLevelAnimation(final int level, final int subLevel) {
        if (level != this.level || subLevel != this.subLevel) {
            shimmerOffset = 0;
            // A new progressAnimator is built only when the drawn percent differs from the target,
            // for example when going from 30 to 70.
            if (progressPercent != level) {
                shimmerAnimator = buildShimmer();
                if (shimmerAnimator != null && shimmerAnimator.isRunning()) {
                    shimmerAnimator.cancel();
                }

                if (progressAnimator != null && progressAnimator.isRunning()) {
                    progressAnimator.cancel();
                }

                // The animation starts from the previously stored level, because this.level is
                // only overwritten later by super.startLevelAnimation.
                progressAnimator = ValueAnimator.ofInt(this.level, level);
                progressAnimator.setDuration(animDuration);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progressPercent = (int) animation.getAnimatedValue();
                        progressRect.left = getProgressLeft();
                        progressRect.top = getProgressTop();
                        progressRect.right = getProgressLeft() + (getProgressRight() - getProgressLeft()) * progressPercent / 100;
                        progressRect.bottom = getProgressBottom();

                        // The gradient's end color follows the animated percent: at 50 it is
                        // halfway between colors[0] and colors[1].
                        final int curProgressColor = colorInterpolator.interpolate(progressPercent / 100f);
                        progressGradient = new LinearGradient(getProgressLeft(), getProgressTop(),
                                getProgressRight(), getProgressTop(), colors[0],
                                curProgressColor, Shader.TileMode.CLAMP);

                        fillPaint.setShader(progressGradient);
                    }
                });
                // Android calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
                // cancelled level change from restarting the shimmer.
                progressAnimator.addListener(new AnimatorEndListener() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        cancelled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The flag is reset in onAnimationStart, so a later full run of the same
                        // animator still restarts the shimmer.
                        if (cancelled) {
                            return;
                        }
                        if (shimmerAnimator != null && shimmerAnimator.isRunning()) {
                            shimmerAnimator.cancel();
                        }
                        shimmerAnimator = buildShimmer();
                        shimmerAnimator.start();
                    }
                });
            }

            // Until progressAnimator runs, the rect keeps the old percent; only the gradient below
            // jumps to the new level's color.
            progressRect.left = getProgressLeft();
            progressRect.top = getProgressTop();
            progressRect.right = getProgressLeft() + (getProgressRight() - getProgressLeft()) * progressPercent / 100;
            progressRect.bottom = getProgressBottom();

            // The gradient end color uses the target level, not progressPercent.
            final int curProgressColor = colorInterpolator.interpolate(level / 100f);
            progressGradient = new LinearGradient(getProgressLeft(), getProgressTop(),
                    getProgressRight(), getProgressTop(), colors[0],
                    curProgressColor, Shader.TileMode.CLAMP);

            fillPaint.setShader(progressGradient);
            // Must come last: the progress animator above reads the old this.level as its start
            // value, and the base call overwrites it.
            super.startLevelAnimation(level, subLevel);
        }
    }


    /**
     * Built once and cached. A single animator runs flashAlpha 0 to 255 and back to 0 every
     * 1600ms, repeating until cancelled by the shrink step or by cancelAnimations.
     */
    @Override
    final AnimatorSet buildFlashPulse() {
        if (flashPulseAnimator == null) {
            flashPulseAnimator = new AnimatorSet();

            ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 255, 0);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setDuration(shimmerDuration);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    flashAlpha = (int) animation.getAnimatedValue();
                }
            });

            flashPulseAnimator.play(alphaAnimator);
        }
        return flashPulseAnimator;
    }

    /**
     * Built once and cached. After a 50ms delay, alpha rises 0 to 255 over 200ms.
     */
    @Override
    final AnimatorSet buildFadeIn() {
        if (fadeInAnimator == null) {
            fadeInAnimator = new AnimatorSet();

            ValueAnimator fadeInAnim = ValueAnimator.ofInt(0, 255);
            fadeInAnim.setDuration(fadeInDuration);
            fadeInAnim.setStartDelay(delayStart);
            fadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (int) animation.getAnimatedValue();
                }
            });

            // The flash only becomes visible once the ring has fully faded in.
            fadeInAnim.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flashVisible = true;
                }
            });
            fadeInAnimator.play(fadeInAnim);
        }
        return fadeInAnimator;
    }

    /**
     * Built once and cached. alpha falls 255 to 0 over 300ms; flashVisible and the other animators
     * are left as they are.
     */
    @Override
    final AnimatorSet buildFadeOut() {
        if (fadeOutAnimator == null) {
            fadeOutAnimator = new AnimatorSet();

            final ValueAnimator fadeOutAnim = ValueAnimator.ofInt(255, 0);
            fadeOutAnim.setDuration(fadeOutDuration);
            fadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (int) animation.getAnimatedValue();
                }
            });

            fadeOutAnimator.play(fadeOutAnim);
        }
        return fadeOutAnimator;
    }

    /**
     * Built once and cached. Three steps play in order: the angle sweep, the downward move, then
     * the shrink, for 900ms in total.
     */
    @Override
    final AnimatorSet buildSweep() {
        if (sweepAnimator == null) {
            sweepAnimator = new AnimatorSet();

            // The start value is read when the set is first built, and the cached set replays that
            // same range.
            final ValueAnimator sweepAnim = ValueAnimator.ofInt(startAngle, 360);
            sweepAnim.setDuration(animDuration);
            sweepAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    startAngle = (int) animation.getAnimatedValue();
                }
            });

            // The ring moves from the centerY it had at build time to targetCenterY, updating
            // rects on each frame.
            final ValueAnimator resizeMoveAnimator = ValueAnimator.ofInt(centerY, targetCenterY);
            resizeMoveAnimator.setDuration(sweepDuration);
            resizeMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    centerY = (int) animation.getAnimatedValue();
                    updateRect();
                }
            });

            // shrinks the ring from its current size to the target size
            final int startHeight = height;
            final int startWidth = width;
            final int startInnerHeight = innerHeight;
            final int startSideExtent = sideExtent;
            // Animates a 0..100 percent that linearly blends each of the captured start sizes
            // toward its target size.
            final ValueAnimator fillShrinkAnimator = ValueAnimator.ofInt(0, 100);
            fillShrinkAnimator.setDuration(shrinkDuration);
            fillShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int progressTowardTarget = (int) animation.getAnimatedValue();
                    // For example, startWidth 300, targetWidth 200 and 50 percent give width = 300
                    // + (-100)*50/100 = 250.
                    height = startHeight + (targetHeight - startHeight) * progressTowardTarget / 100;
                    width = startWidth + (targetWidth - startWidth) * progressTowardTarget / 100;
                    innerHeight = startInnerHeight + (targetInnerHeight - startInnerHeight) * progressTowardTarget / 100;
                    sideExtent = startSideExtent + (targetSideExtent - startSideExtent) * progressTowardTarget / 100;
                    updateRect();
                }
            });

            fillShrinkAnimator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The pulse is stopped and replaced by a one-off fade from the current
                    // flashAlpha to 0 over the shrink duration.
                    if (flashPulseAnimator != null && flashPulseAnimator.isRunning()) {
                        flashPulseAnimator.cancel();
                    }

                    flashFadeAnimator = ValueAnimator.ofInt(flashAlpha, 0);
                    flashFadeAnimator.setDuration(shrinkDuration);
                    flashFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            flashAlpha = (int) animation.getAnimatedValue();
                        }
                    });
                    flashFadeAnimator.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flash is hidden for good after the shrink ends; only buildFadeIn's end
                    // listener sets it visible again.
                    flashVisible = false;
                }
            });

            // Runs after all three steps. It enables the progress drawing and starts a fresh
            // shimmer.
            sweepAnimator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressReady = true;
                    shimmerAnimator = buildShimmer();
                    if (shimmerAnimator != null && !shimmerAnimator.isRunning()) {
                        shimmerAnimator.start();
                    }
                }
            });

            sweepAnimator.playSequentially(sweepAnim, resizeMoveAnimator, fillShrinkAnimator);
        }
        return sweepAnimator;
    }


    /**
     * Creates a new set on each call rather than caching one, first cancelling the previous set if
     * it is running. The field then points at the new set.
     */
    @Override
    final AnimatorSet buildShimmer() {
        if (shimmerAnimator != null && shimmerAnimator.isRunning()) {
            shimmerAnimator.cancel();
        }

        shimmerAnimator = new AnimatorSet();
        // The local shadows the field of the same name; the field is reached through
        // FlashRingDrawer.this. It sweeps -100 to 200 over 4000ms and repeats forever.
        final ValueAnimator shimmerAnimator = ValueAnimator.ofInt(-100, 200);
        shimmerAnimator.setDuration(4000);
        shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shimmerOffset = (int) animation.getAnimatedValue();
                shimmerAlpha = Math.min(FlashRingDrawer.this.alpha, 255);

                // With width 200 and offset 50, the shift is 100px; at offset -100 it is -200px.
                shimmerShift = (shimmerOffset * width) / 100;

                if (shimmerRect == null) {
                    shimmerRect = new RectF();
                }
                // The left edge moves right with a positive shift but is held within the progress
                // area. A negative shift instead pulls in the right edge, so the visible rect
                // stays inside the progress bounds.
                shimmerRect.left = Math.min(Math.max(getProgressLeft() + shimmerShift, getProgressLeft()), getProgressRight());
                shimmerRect.right = Math.min(getProgressRight() + shimmerShift, getProgressRight());
                shimmerRect.top = getProgressTop();
                shimmerRect.bottom = getProgressBottom();
            }
        });

        FlashRingDrawer.this.shimmerAnimator.play(shimmerAnimator);

        return FlashRingDrawer.this.shimmerAnimator;
    }

    /**
     * Cancels every animator this drawer holds, then releases the flash bitmap.
     */
    @Override
    public final void cancelAnimations() {
        super.cancelAnimations();

        if (flashPulseAnimator != null && flashPulseAnimator.isRunning()) {
            flashPulseAnimator.cancel();
        }

        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
            fadeInAnimator.addListener(null);
        }

        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.cancel();
        }

        if (flashFadeAnimator != null && flashFadeAnimator.isRunning()) {
            flashFadeAnimator.cancel();
        }

        if (shimmerAnimator != null && shimmerAnimator.isRunning()) {
            shimmerAnimator.cancel();
        }

        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }

        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        // After recycling, drawFlash's isRecycled check skips the flash, so drawing can continue
        // without it.
        if (flashBitmap != null) {
            flashBitmap.recycle();
        }
    }
}
