/*
 * Draws a white ring and, clipped to it and turned 45 degrees, a rounded bar with a stem rising
 * from its right end, whose lengths a ValueAnimator changes over time. setGeometry must run before
 * draw, which uses the size, centre, offsets and clip path it stores. The animator's update
 * listener writes barLength, stemHeight and reversed, and draw reads them, so each frame shows the
 * current stage.
 */
package com.dorvivia.clean.widgets.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dorvivia.clean.utils.DisplayUtils;

public final class SpinnerIndicator extends IndicatorAnimator {
    private final float barThickness;
    private final float barRadius;

    private int radius;
    private int centerX;
    private int centerY;

    private Path clipPath;
    private RectF barRect;
    private RectF stemRect;
    private int offsetY = 0;
    private int offsetX = 0;

    private int width;
    private int height;

    private Paint paint;
    private ValueAnimator animator;

    final float minBarLength;
    final float maxStemHeight;  // stem高度
    final float stemHeightRange;  // stem高度
    float barLength;            // 横线长度
    float barMaxLength;         // 横线最大长度
    float stemHeight;           // stem高度
    boolean reversed;
    private final float strokeWidth;
    private final float gap;

    public SpinnerIndicator(Context context) {
        barRadius = DisplayUtils.dpToPx(context, 1.2f);
        barThickness = DisplayUtils.dpToPx(context, 3f);
        minBarLength = DisplayUtils.dpToPx(context, 12f);
        maxStemHeight = DisplayUtils.dpToPx(context, 20f);
        gap = DisplayUtils.dpToPx(context, 3.3f);
        // The stem's growth is scaled to this range but capped at maxStemHeight, so it reaches
        // full height before phase 2 ends.
        stemHeightRange = maxStemHeight + DisplayUtils.dpToPx(context, 6.7f);
        strokeWidth = DisplayUtils.dpToPx(context, 2f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        barLength = minBarLength;
        stemHeight = maxStemHeight;
        reversed = false;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setGeometry(int width, int height, int centerX, int centerY, int radius) {
        // Only a change of size or radius stops a running animator; moving the centre keeps it.
        if (this.width != width || this.height != height || this.radius != radius) {
            stopAnimator();
        }
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        // 12% of each side, e.g. 24 px for a 200 px width, used to shift the shape in draw.
        offsetY = (int) (this.height * 0.12f);
        offsetX = (int) (this.width * 0.12f);

        clipPath = new Path();
        clipPath.moveTo(centerX - radius, centerY);
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        clipPath.close();
    }

    private void stopAnimator() {
        // Android's cancel() also calls onAnimationEnd, so the resting shape comes back before the
        // listeners are removed; an animator that is not running is kept and reused by
        // createAnimator.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();

        canvas.save();
        try {
            canvas.clipPath(clipPath);
        } catch (Exception e) {
        }
        canvas.rotate(45f, centerX, centerY);

        // Shifts the origin, in the rotated frame, so the width-by-height layout box is centred on
        // the circle, less the 12% offsets.
        canvas.translate(centerX - width / 2 - offsetX, centerY - height / 2 - offsetY);

        int w = width;
        int h = height;

        // Recomputed on each draw; e.g. w 200, minBarLength 36 and barThickness 9 give 118 + 9 - 1
        // = 126.
        barMaxLength = (w + minBarLength) / 2f + barThickness - 1f;

        if (barRect == null) {
            barRect = new RectF();
        }
        // While reversed, the bar grows rightward from x 0; otherwise its right end stays 1 px
        // inside the stem's right edge and it grows leftward.
        if (reversed) {
            barRect.left = 0;
            barRect.right = barRect.left + barLength;
            barRect.top = (h + maxStemHeight) / 2;
            barRect.bottom = barRect.top + barThickness;
        } else {
            barRect.right = (w + minBarLength) / 2f + barThickness - 1f;
            barRect.left = barRect.right - barLength;
            barRect.top = (h + maxStemHeight) / 2;
            barRect.bottom = barRect.top + barThickness;
        }
        canvas.drawRoundRect(barRect, barRadius, barRadius, paint);
        if (stemRect == null) {
            stemRect = new RectF();
        }
        // The stem's bottom sits 1 px above the bar's bottom, and the stem grows upward by
        // stemHeight.
        stemRect.bottom = (h + maxStemHeight) / 2f + barThickness - 1f;
        stemRect.left = (w + minBarLength) / 2f;
        stemRect.right = stemRect.left + barThickness;
        stemRect.top = stemRect.bottom - stemHeight;
        canvas.drawRoundRect(stemRect, barRadius, barRadius, paint);

        canvas.restore();
    }

    @Override
    public ValueAnimator createAnimator() {
        // Created once and reused; later calls return the same animator without resetting the
        // shape.
        if (animator == null) {
            // Zeroing both hides the shape until the bar starts growing at 0.54.
            barLength = 0;
            stemHeight = 0;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float current = (Float) (animation.getAnimatedValue());

                    // Before 0.54 nothing changes; at 0.6 the bar is 0.375 of barMaxLength.
                    if (0.54 < current && 0.7 >= current) {                 // 阶段1  横线伸长    0.54 ~ 0.7
                        reversed = true;
                        barLength = barMaxLength * ((current - 0.54f) / 0.16f);
                        if (0.65 < current) {             // 0.65 ~ 0.7 stem伸长
                            stemHeight = stemHeightRange * ((current - 0.65f) / 0.19f);
                        }
                    } else if (0.7 < current && 0.84 >= current) {          // 阶段2  横线缩短, stem伸长    0.7 ~ 0.84
                        reversed = false;
                        // Shrinks leftward; at 0.77 the bar is half of barMaxLength, and never
                        // below minBarLength.
                        barLength = barMaxLength * (1f - (current - 0.7f) / 0.14f);
                        barLength = barLength < minBarLength ? minBarLength : barLength;
                        stemHeight = stemHeightRange * ((current - 0.65f) / 0.19f);
                        // With a 26.7 dp range, the 20 dp cap is reached near 0.79.
                        stemHeight = stemHeight > maxStemHeight ? maxStemHeight : stemHeight;
                    } else if (0.84 < current && 1f >= current) {           // 阶段3    0.84 ~ 1
                        reversed = false;
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the resting shape once the run ends.
                    reversed = false;
                    barLength = minBarLength;
                    stemHeight = maxStemHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // A 450 ms run after a 50 ms delay, so phase 1 starts about 243 ms into the run.
            animator.setDuration(450L);
            animator.setStartDelay(50L);
        }
        return animator;
    }

    @Override
    public void cancel() {
        stopAnimator();
    }
}
