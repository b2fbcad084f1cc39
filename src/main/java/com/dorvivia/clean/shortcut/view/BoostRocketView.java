/*
 * Draws a rocket launch: a rocket bitmap rises from below the bottom edge with a gas trail beneath
 * it, while two cloud bitmaps grow from the bottom centre, drift apart and fade. The bitmaps are
 * decoded once when the view is built, onSizeChanged sets start positions from the view size, and
 * the draw methods rebuild each destination rectangle from shared fields on every frame.
 * startAnimation runs two things at once: a looping animator that only requests redraws, and a set
 * of value animators that only write those shared fields. The view must be laid out before
 * startAnimation, because the sequence reads its start values at that moment.
 */
package com.dorvivia.clean.shortcut.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.DisplayUtils;

public class BoostRocketView extends View {

    /**
     * Every constructor ends in init, so the bitmaps and paints exist whichever constructor builds
     * the view.
     */
    public BoostRocketView(Context context) {
        super(context);
        init(context, null);
    }

    public BoostRocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BoostRocketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Each Paint carries only the alpha used when its bitmap is drawn. Each Rect is the source
     * rectangle covering a whole bitmap and stays null if that bitmap failed to decode.
     */
    Paint cloudLayer1Paint, cloudLayer2Paint, gasPaint, rocketPaint;
    Rect cloudLayer1Rect, cloudLayer2Rect, gasRect, rocketRect;

    /**
     * Each bitmap is decoded in its own try block, so a missing resource or an out-of-memory error
     * leaves only that bitmap and its Rect null. The matching draw method then skips it and the
     * other layers still draw.
     */
    private void init(Context context, AttributeSet attrs) {
        try {
            cloudLayer1 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_layer1);
            cloudLayer1Rect = new Rect(0, 0, cloudLayer1.getWidth(), cloudLayer1.getHeight());
        } catch (Exception | OutOfMemoryError e) {
        }
        try {
            cloudLayer2 = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_layer2);
            cloudLayer2Rect = new Rect(0, 0, cloudLayer2.getWidth(), cloudLayer2.getHeight());

        } catch (Exception | OutOfMemoryError e) {
        }


        try {
            gas = BitmapFactory.decodeResource(getResources(), R.drawable.gas);
            gasRect = new Rect(0, 0, gas.getWidth(), gas.getHeight());
        } catch (Exception | OutOfMemoryError e) {
        }

        try {
            rocket = BitmapFactory.decodeResource(getResources(), R.drawable.rocket);
            rocketRect = new Rect(0, 0, rocket.getWidth(), rocket.getHeight());
        } catch (Exception | OutOfMemoryError e) {
        }

        cloudLayer1OffsetX = 0;
        cloudLayer2OffsetX = 0;
        cloudLayer1OffsetY = 0;
        cloudLayer2OffsetY = 0;

        rocketPaint = new Paint();
        rocketPaint.setAntiAlias(true);
        rocketPaint.setColor(Color.WHITE);
        rocketPaint.setAlpha(255);

        cloudLayer1Paint = new Paint();
        cloudLayer1Paint.setAntiAlias(true);
        cloudLayer1Paint.setColor(Color.WHITE);
        // 0.85 × 255 = 216.75, truncated to 216; cloudLayer1Alpha1 later starts from 0.85, so its
        // first frame matches this value.
        cloudLayer1Alpha = (int) (0.85f * 255);
        cloudLayer1Paint.setAlpha(cloudLayer1Alpha);
        cloudLayer2Paint = new Paint();
        cloudLayer2Paint.setAntiAlias(true);
        cloudLayer2Paint.setColor(Color.WHITE);
        // 0.6 × 255 = 153; cloudLayer2Alpha1 starts from the same 0.6.
        cloudLayer2Alpha = (int) (0.6f * 255);
        cloudLayer2Paint.setAlpha(cloudLayer2Alpha);

        gasPaint = new Paint();
        gasPaint.setAntiAlias(true);
        gasPaint.setColor(Color.WHITE);
        gasAlpha = 1 * 255;
        gasPaint.setAlpha(gasAlpha);

    }


    private Bitmap gas, rocket;
    private Bitmap cloudLayer1;
    private Bitmap cloudLayer2;
    private int cloudLayer1Alpha, cloudLayer2Alpha, gasAlpha;

    /**
     * rocketStartY is the rocket's top edge in view pixels. It starts at height, fully below the
     * view, and ends at minus the rocket height, fully above it.
     */
    private int rocketStartX, rocketStartY;
    private int cloudLayer1StartX, cloudLayer1StartY;
    private int cloudLayer2StartX, cloudLayer2StartY;
    private int gasStartX, gasStartY;
    /**
     * A cloud scale multiplies both the width and the height of the cloud; gasScaleY stretches
     * only the gas height.
     */
    private float gasScaleY, cloudLayer1Scale, cloudLayer2Scale;
    /**
     * The X offsets shift a cloud sideways from the centre. The Y offsets are recomputed in every
     * draw as 30% of the scaled cloud height.
     */
    private int cloudLayer1OffsetX, cloudLayer2OffsetX, cloudLayer1OffsetY, cloudLayer2OffsetY;

    /**
     * These stay zero until the first onSizeChanged.
     */
    private int width, height;
    int centerX;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Resets every start value from the new size and builds the destination rectangles,
        // including the left and right edges of the rocket and the gas. The draw methods never
        // touch those edges again.
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        centerX = width / 2;
        rocketStartX = centerX;
        rocketStartY = height;

        cloudLayer1StartX = centerX;
        cloudLayer1StartY = height;
        cloudLayer1Scale = 0.0f;
        cloudLayer1OffsetX = 0;

        cloudLayer2StartX = centerX;
        cloudLayer2StartY = height;
        cloudLayer2Scale = 0.0f;
        cloudLayer2OffsetX = 0;
        cloudLayer1OffsetY = 0;
        cloudLayer2OffsetY = 0;

        gasStartX = centerX;
        // The gas top begins 10dp below the bottom edge. Once the rocket has risen by its own
        // height, this is 10dp below the rocket's bottom edge.
        gasStartY = height + DisplayUtils.dpToPx(getContext(), 10);
        gasScaleY = 1f;

        rocketRectF = new RectF();
        if (rocket != null) {
            rocketRectF.top = rocketStartY;
            rocketRectF.bottom = rocketStartY + rocket.getHeight();
            // Integer division: for an odd width such as 101, width / 2 is 50, so the rectangle is
            // 100 px wide.
            rocketRectF.left = centerX - rocket.getWidth() / 2;
            rocketRectF.right = centerX + rocket.getWidth() / 2;
        }
        cloudLayer1RectF = new RectF();
        if (cloudLayer1 != null) {
            // At scale 0 both top and bottom equal height and left equals right, so the cloud
            // starts as an empty rectangle at the bottom centre.
            cloudLayer1RectF.top = height - (int) (cloudLayer1Scale * cloudLayer1.getHeight()) + cloudLayer1OffsetY;
            cloudLayer1RectF.bottom = height + cloudLayer1OffsetY;
            cloudLayer1RectF.left = centerX - (int) ((cloudLayer1.getWidth() / 2) * cloudLayer1Scale) + cloudLayer1OffsetX;
            cloudLayer1RectF.right = centerX + (int) ((cloudLayer1.getWidth() / 2) * cloudLayer1Scale) + cloudLayer1OffsetX;
        }
        cloudLayer2RectF = new RectF();
        if (cloudLayer2 != null) {
            cloudLayer2RectF.top = height - (int) (cloudLayer2Scale * cloudLayer2.getHeight()) + cloudLayer2OffsetY;
            cloudLayer2RectF.bottom = height + cloudLayer2OffsetY;
            cloudLayer2RectF.left = centerX - (int) ((cloudLayer2.getWidth() / 2) * cloudLayer2Scale) + cloudLayer2OffsetX;
            cloudLayer2RectF.right = centerX + (int) ((cloudLayer2.getWidth() / 2) * cloudLayer2Scale) + cloudLayer2OffsetX;
        }
        gasRectF = new RectF();
        if (gas != null) {
            gasRectF.top = gasStartY;
            gasRectF.bottom = gasStartY + (int) (gasScaleY * gas.getHeight());
            gasRectF.left = centerX - gas.getWidth() / 2;
            gasRectF.right = centerX + gas.getWidth() / 2;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the layering: the gas goes first so both clouds cover it, cloud layer 2
        // covers layer 1, and the rocket is on top.
        super.onDraw(canvas);
        gas(canvas);
        drawCloudLayer1(canvas);
        drawCloudLayer2(canvas);
        drawRocket(canvas);
    }


    RectF rocketRectF = new RectF();

    private void drawRocket(Canvas canvas) {
        // A recycled bitmap is skipped too, so nothing is drawn after onDetachedFromWindow has
        // recycled it.
        if (rocket == null || rocket.isRecycled()) {
            return;
        }
        canvas.save();
        // Only top and bottom follow rocketStartY. The bitmap keeps its own pixel size and stays
        // horizontally centred at the position fixed in onSizeChanged.
        rocketRectF.top = rocketStartY;
        rocketRectF.bottom = rocketStartY + rocket.getHeight();
        canvas.drawBitmap(rocket, rocketRect, rocketRectF, rocketPaint);
        canvas.restore();
    }

    RectF cloudLayer1RectF = new RectF();

    private void drawCloudLayer1(Canvas canvas) {
        if (cloudLayer1 == null || cloudLayer1.isRecycled()) {
            return;
        }
        canvas.save();
        // Example: a 400 px cloud at scale 1.0 gives offset 120, top = 1000 − 400 + 120 = 720 and
        // bottom 1120 in a 1000 px view. About 30% of the cloud therefore always sits below the
        // bottom edge.
        cloudLayer1OffsetY = (int) (cloudLayer1Scale * cloudLayer1.getHeight() * 0.3);
        cloudLayer1RectF.top = height - (int) (cloudLayer1Scale * cloudLayer1.getHeight()) + cloudLayer1OffsetY;
        cloudLayer1RectF.bottom = height + cloudLayer1OffsetY;
        // getWidth() / 2 is an integer before scaling. At scale 1.2 a 400 px cloud spans centerX ±
        // 240 plus the sideways offset.
        cloudLayer1RectF.left = centerX - (int) ((cloudLayer1.getWidth() / 2) * cloudLayer1Scale) + cloudLayer1OffsetX;
        cloudLayer1RectF.right = centerX + (int) ((cloudLayer1.getWidth() / 2) * cloudLayer1Scale) + cloudLayer1OffsetX;
        // The alpha is reapplied every frame because the animators write only the int field, not
        // the Paint.
        cloudLayer1Paint.setAlpha(cloudLayer1Alpha);
        canvas.drawBitmap(cloudLayer1, cloudLayer1Rect, cloudLayer1RectF, cloudLayer1Paint);
        canvas.restore();
    }

    RectF cloudLayer2RectF = new RectF();

    private void drawCloudLayer2(Canvas canvas) {
        if (cloudLayer2 == null || cloudLayer2.isRecycled()) {
            return;
        }
        canvas.save();
        // Same geometry as layer 1, using layer 2's own scale, offsets and alpha.
        cloudLayer2OffsetY = (int) (cloudLayer2Scale * cloudLayer2.getHeight() * 0.3);
        cloudLayer2RectF.top = height - (int) (cloudLayer2Scale * cloudLayer2.getHeight()) + cloudLayer2OffsetY;
        cloudLayer2RectF.bottom = height + cloudLayer2OffsetY;
        cloudLayer2RectF.left = centerX - (int) ((cloudLayer2.getWidth() / 2) * cloudLayer2Scale) + cloudLayer2OffsetX;
        cloudLayer2RectF.right = centerX + (int) ((cloudLayer2.getWidth() / 2) * cloudLayer2Scale) + cloudLayer2OffsetX;
        cloudLayer2Paint.setAlpha(cloudLayer2Alpha);
        canvas.drawBitmap(cloudLayer2, cloudLayer2Rect, cloudLayer2RectF, cloudLayer2Paint);
        canvas.restore();
    }

    RectF gasRectF = new RectF();

    private void gas(Canvas canvas) {
        if (gas == null || gas.isRecycled()) {
            return;
        }
        canvas.save();
        gasRectF.top = gasStartY;
        // Only the bitmap height is multiplied by gasScaleY, as in onSizeChanged.
        gasRectF.bottom = gasStartY + (int) (gasScaleY * gas.getHeight());
        // The gas keeps the left and right edges set in onSizeChanged. Its alpha is pushed into
        // the Paint here for the same reason as the clouds.
        gasPaint.setAlpha(gasAlpha);
        canvas.drawBitmap(gas, gasRect, gasRectF, gasPaint);
        canvas.restore();
    }


    /**
     * 执行火箭出现、上升，云朵扩散、消散的完整动画序列
     */
    private void executeSequence() {
        // All start and end values are read from the fields now, and the rocket and both clouds
        // must be decoded. Worked example used below: height 1000, width 1080, a 300 px rocket,
        // density 3. That gives moveUpH = 100 and a gas top of 1030.
        int rocketH = rocket.getHeight();
        int moveUpH = rocketH / 3;

        int cloudTXDistance = DisplayUtils.dpToPx(App.getInstance(), 20); // 两云朵 X轴移动距离

        // Timeline: finalAs runs the rocket's appearance from 0 to 300 ms, the climb to 1300, the
        // fly-out to 2800 and the cloud fade to 3800. scatterAS runs from 300 to 2800 beside it,
        // so its scale and sideways moves end exactly where firstHalfAs picks them up.
        AnimatorSet rootAnimatorSet = new AnimatorSet();
        // 火箭由屏幕底部出现
        ValueAnimator rocketAnimator1 = ValueAnimator.ofInt(rocketStartY, rocketStartY - rocketH);
        // In the example the rocket top goes from 1000 to 700, which brings the rocket's bottom up
        // to the view's bottom edge.
        rocketAnimator1.setDuration(300);
        rocketAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The listener only stores the value; the picture changes on the next frame
                // requested by invalidateAnimator.
                int value = (int) valueAnimator.getAnimatedValue();
                rocketStartY = value;
            }
        });

        // 云朵扩散
        AnimatorSet scatterAS = new AnimatorSet();
        // The delay equals rocketAnimator1's 300 ms, so the clouds start growing once the rocket
        // is fully in view.
        scatterAS.setStartDelay(300);
        ValueAnimator layerAnimator1ScaleVA = ValueAnimator.ofFloat(0f, 1.2f);
        layerAnimator1ScaleVA.setDuration(2500);
        layerAnimator1ScaleVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                cloudLayer1Scale = value;
            }
        });
        final ValueAnimator layerAnimator2ScaleVA = ValueAnimator.ofFloat(0f, 1.2f);
        layerAnimator2ScaleVA.setDuration(2500);
        layerAnimator2ScaleVA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                cloudLayer2Scale = value;
            }
        });
        // Half the cloud width is where the second sideways stage ends and where cloud1TXAnimator3
        // and cloud2TXAnimator3 later begin.
        int cloudLayer1OffsetV1 = (int) (cloudLayer1.getWidth() * 0.5);
        int cloudLayer2OffsetV1 = (int) (cloudLayer2.getWidth() * 0.5);

        // The first sideways stage moves 20dp (60 px at density 3) in 1000 ms; layer 1 moves left
        // and layer 2 moves right.
        ValueAnimator cloud1TXAnimator1 = ValueAnimator.ofInt(0, -cloudTXDistance);
        cloud1TXAnimator1.setDuration(1000);
        cloud1TXAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                cloudLayer1OffsetX = value;
            }
        });
        ValueAnimator cloud2TXAnimator1 = ValueAnimator.ofInt(0, cloudTXDistance);
        cloud2TXAnimator1.setDuration(1000);
        cloud2TXAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                cloudLayer2OffsetX = value;
            }
        });

        ValueAnimator cloud1TXAnimator2 = ValueAnimator.ofInt(-cloudTXDistance, -cloudLayer1OffsetV1);
        // This start delay of 1000 ms inside scatterAS lines the second stage up with the end of
        // the first. Both stages together last 2500 ms, the same as the scale animators.
        cloud1TXAnimator2.setStartDelay(1000);
        cloud1TXAnimator2.setDuration(1500);
        cloud1TXAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                cloudLayer1OffsetX = value;
            }
        });
        ValueAnimator cloud2TXAnimator2 = ValueAnimator.ofInt(cloudTXDistance, cloudLayer2OffsetV1);
        cloud2TXAnimator2.setStartDelay(1000);
        cloud2TXAnimator2.setDuration(1500);
        cloud2TXAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                cloudLayer2OffsetX = value;
            }
        });
        // All six animators start together, and only the start delays on the second-stage
        // animators put them in order.
        scatterAS.playTogether(layerAnimator1ScaleVA, layerAnimator2ScaleVA, cloud1TXAnimator1, cloud2TXAnimator1, cloud1TXAnimator2, cloud2TXAnimator2);

        // 火箭窜起
        AnimatorSet rocketAs = new AnimatorSet();
        // In the example the rocket top climbs from 700 to 600 over 1000 ms.
        ValueAnimator rocketAnimator2 = ValueAnimator.ofInt(rocketStartY - rocketH, rocketStartY - rocketH - moveUpH);
        rocketAnimator2.setDuration(1000);
        rocketAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                rocketStartY = value;
            }
        });

        // 火箭尾气
        ValueAnimator gasAnimator2 = ValueAnimator.ofInt(gasStartY, gasStartY - moveUpH);
        // The gas moves the same 100 px in the same time, from 1030 to 930, so it keeps a 330 px
        // gap below the rocket top.
        gasAnimator2.setDuration(1000);
        gasAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                gasStartY = value;
            }
        });
        rocketAs.playTogether(rocketAnimator2, gasAnimator2);

        // The trailing − rocketH + rocket.getHeight() cancel, leaving rocketStartY − moveUpH. That
        // is 900 in the example, the rocket's whole fly-out from 600 to −300.
        int distance = rocketStartY - rocketH - moveUpH + rocket.getHeight();
        // 火箭加速飞出屏幕
        AnimatorSet totalAs = new AnimatorSet();
        // totalD is 360 in the example, so __txDuration = √(360 / 900) × 1500 ≈ 948 ms. This is
        // the time the accelerating rocket takes to cover its first third of a view width.
        int totalD = width / 3;
        int totalT = 1500;
        int __txDuration = calculateStartDelay(totalT, distance, totalD);
        // At the end the clouds sit 80% of their width off centre, for example ±320 px for a 400
        // px cloud.
        int cloud1TX = (int) (cloudLayer1.getWidth() * 0.8);
        int cloud2TX = (int) (cloudLayer2.getWidth() * 0.8);
        cloudLayer1.getHeight();
        ValueAnimator rocketAnimator3 = ValueAnimator.ofInt(rocketStartY - rocketH - moveUpH, -rocket.getHeight());
        // AccelerateInterpolator(1f) moves position with the square of time, which is the
        // uniform-acceleration model calculateStartDelay assumes.
        rocketAnimator3.setInterpolator(new AccelerateInterpolator(1f));
        rocketAnimator3.setDuration(totalT);
        rocketAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                rocketStartY = value;
            }
        });

        // 尾气消散
        ValueAnimator gasAnimator3 = ValueAnimator.ofInt(gasStartY - moveUpH, gasStartY - moveUpH - distance);
        // In the example the gas top goes from 930 to 30. That is the same 900 px, interpolator
        // and duration as rocketAnimator3, so the gap below the rocket stays fixed.
        gasAnimator3.setInterpolator(new AccelerateInterpolator(1f));
        gasAnimator3.setDuration(totalT);
        gasAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                gasStartY = value;
            }
        });
        // The gas stretches to 1.5 times its height while its top rises.
        ValueAnimator gasScaleYVA1 = ValueAnimator.ofFloat(1f, 1.5f);
        gasScaleYVA1.setInterpolator(new AccelerateInterpolator(1f));
        gasScaleYVA1.setDuration(totalT);
        gasScaleYVA1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                gasScaleY = f;
            }
        });
        ValueAnimator gasAlphaAnim = ValueAnimator.ofFloat(1f, 0.6f);
        gasAlphaAnim.setInterpolator(new AccelerateInterpolator(1f));
        // The gas fades to 0.6 in about 948 ms and then holds at 0.6 until gasAlphaAnim2 starts
        // from that value.
        gasAlphaAnim.setDuration(__txDuration);
        gasAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                gasAlpha = (int) (f * 255);
            }
        });


        ValueAnimator cloudLayer1Alpha1 = ValueAnimator.ofFloat(0.85f, 0.65000004f);
        // Cloud fading is split at __txDuration. The first stage ends at the value where the
        // second stage, which starts after a delay, begins.
        cloudLayer1Alpha1.setDuration(__txDuration);
        cloudLayer1Alpha1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                cloudLayer1Alpha = (int) (f * 255);
            }
        });
        ValueAnimator cloudLayer2Alpha1 = ValueAnimator.ofFloat(0.6f, 0.40000004f);
        cloudLayer2Alpha1.setDuration(__txDuration);
        cloudLayer2Alpha1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                cloudLayer2Alpha = (int) (f * 255);
            }
        });
        ValueAnimator cloudLayer1Alpha2 = ValueAnimator.ofFloat(0.65000004f, 0.45000005f);
        // This stage lasts 1500 − 948 = 552 ms in the example, so the two stages fill totalAs. It
        // needs width / 3 to be no more than distance, because ValueAnimator rejects a negative
        // duration.
        cloudLayer1Alpha2.setDuration(totalT - __txDuration);
        cloudLayer1Alpha2.setStartDelay(__txDuration);
        cloudLayer1Alpha2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                cloudLayer1Alpha = (int) (f * 255);
            }
        });
        ValueAnimator cloudLayer2Alpha2 = ValueAnimator.ofFloat(0.40000004f, 0.20000003f);
        cloudLayer2Alpha2.setDuration(totalT - __txDuration);
        cloudLayer2Alpha2.setStartDelay(__txDuration);
        cloudLayer2Alpha2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                cloudLayer2Alpha = (int) (f * 255);
            }
        });

        // All eight animators start when the climb ends. The start delays on the second
        // cloud-alpha stages are what order those stages.
        totalAs.playTogether(rocketAnimator3, gasAnimator3, gasScaleYVA1, gasAlphaAnim, cloudLayer1Alpha1, cloudLayer2Alpha1, cloudLayer1Alpha2, cloudLayer2Alpha2);

        // 云朵放大并淡出，尾气消散
        AnimatorSet firstHalfAs = new AnimatorSet();
        // The cloud scale continues from the 1.2 where the scatter scale animators stopped.
        ValueAnimator bgAnimator1 = ValueAnimator.ofFloat(1.2f, 1.5f);
        bgAnimator1.setDuration(1000);
        bgAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                cloudLayer1Scale = value;
            }
        });
        ValueAnimator bgAnimator2 = ValueAnimator.ofFloat(1.2f, 1.5f);
        bgAnimator2.setDuration(1000);
        bgAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                cloudLayer2Scale = value;
            }
        });

        // The fade-out starts at the alpha that cloudLayer1Alpha2 ends on, so the opacity has no
        // jump.
        ValueAnimator bgAnimator3 = ValueAnimator.ofFloat(0.45000005f, 0.0f);
        bgAnimator3.setDuration(1000);
        bgAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                cloudLayer1Alpha = (int) (value * 255);
            }
        });

        ValueAnimator bgAnimator4 = ValueAnimator.ofFloat(0.20000003f, 0.0f);
        bgAnimator4.setDuration(1000);
        bgAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                cloudLayer2Alpha = (int) (value * 255);
            }
        });

        // The gas keeps rising by another distance in 400 ms while slowing down, from 30 to −870
        // in the example.
        ValueAnimator gasAnimator4 = ValueAnimator.ofInt(gasStartY - moveUpH - distance,
                gasStartY - moveUpH - distance * 2);
        gasAnimator4.setInterpolator(new DecelerateInterpolator(1f));
        gasAnimator4.setDuration(400);
        gasAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                gasStartY = value;
            }
        });

        ValueAnimator gasAlphaAnim2 = ValueAnimator.ofFloat(0.6f, 0.0f);
        gasAlphaAnim2.setInterpolator(new DecelerateInterpolator(1f));
        gasAlphaAnim2.setDuration(400);
        gasAlphaAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alp = (float) valueAnimator.getAnimatedValue();
                gasAlpha = (int) (255 * alp);
            }
        });

        // 云的横移
        ValueAnimator cloud1TXAnimator3 = ValueAnimator.ofInt(
                -cloudLayer1OffsetV1,
                -cloud1TX);
        // From −w/2 to −0.8w, for example from −200 to −320 for a 400 px cloud.
        cloud1TXAnimator3.setDuration(400);
        cloud1TXAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                cloudLayer1OffsetX = value;
            }
        });

        ValueAnimator cloud2TXAnimator3 = ValueAnimator.ofInt(
                cloudLayer2OffsetV1,
                cloud2TX);
        cloud2TXAnimator3.setDuration(400);
        cloud2TXAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                cloudLayer2OffsetX = value;
            }
        });
        firstHalfAs.playTogether(bgAnimator1, bgAnimator2, bgAnimator3, bgAnimator4,
                gasAnimator4, gasAlphaAnim2, cloud1TXAnimator3, cloud2TXAnimator3);

        AnimatorSet finalAs = new AnimatorSet();
        // The four stages run one after another, and scatterAS runs beside the whole chain.
        finalAs.playSequentially(rocketAnimator1, rocketAs, totalAs, firstHalfAs);
        rootAnimatorSet.playTogether(finalAs, scatterAS);
        // The listener is read only here, so setAnimatorListener has to be called before
        // startAnimation for it to receive the root set's events.
        if (getAnimatorListener() != null) {
            rootAnimatorSet.addListener(getAnimatorListener());
        }
        // The root set is held only in a local variable, so stopAnimation cannot cancel it.
        rootAnimatorSet.start();
    }


    /**
     * 匀加速运动下，已知运动 distance 距离用时 totalT，推算运动 totalD 距离所需的时间
     */
    public int calculateStartDelay(int totalT, int distance, int totalD) {
        // Under uniform acceleration distance grows as t², so covering totalD takes totalT ×
        // √(totalD / distance). The result is truncated toward zero and is larger than totalT when
        // totalD is larger than distance.
        double t = Math.sqrt((double) totalD / distance) * totalT;
        return (int) t;
    }

    private ValueAnimator invalidateAnimator;


    public void startAnimation() {
        // This animator is only a frame ticker: its values and its 10 s period are never read, and
        // the infinite repeat keeps it calling postInvalidate until it is cancelled.
        invalidateAnimator = ValueAnimator.ofInt(0, 600);
        invalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
        invalidateAnimator.setDuration(10000);
        invalidateAnimator.start();

        // The sequence starts right after the ticker, so the first field changes are already
        // drawn.
        executeSequence();
    }

    public void stopAnimation() {
        // Only redrawing stops. The sequence animators keep writing the fields, and the view keeps
        // its last drawn frame.
        if (invalidateAnimator != null) {
            invalidateAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops redrawing and frees the bitmaps. They are decoded only in init, so after this the
        // draw methods skip every layer even if the view is attached again.
        if (invalidateAnimator != null && invalidateAnimator.isRunning()) {
            invalidateAnimator.cancel();
        }
        if (cloudLayer1 != null) {
            cloudLayer1.recycle();
        }
        if (cloudLayer2 != null) {
            cloudLayer2.recycle();
        }
        if (gas != null) {
            gas.recycle();
        }
        if (rocket != null) {
            rocket.recycle();
        }
        invalidateAnimator = null;
    }

    /**
     * The listener is attached to the root set when executeSequence runs and gets the whole
     * sequence's start and end events.
     */
    Animator.AnimatorListener animatorListener;

    public Animator.AnimatorListener getAnimatorListener() {
        return animatorListener;
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }
}
