/*
 * Draws a circular percentage gauge: a faint full ring, a gradient progress arc swept clockwise
 * from the top, an optional red dot riding the arc's end, the percentage number with a smaller "%"
 * unit in the center, a title above and description text below. Sizes and colors come from XML
 * attributes in init, and onSizeChanged derives the center, radius, arc bounds and text positions
 * that onDraw uses. setProgress starts one second of animation that moves the arc angle, the
 * gradient span and the displayed number together, redrawing each frame through postInvalidate.
 */
package com.dorvivia.clean.home.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.cleanapps.master.R;
import com.dorvivia.clean.widgets.base.BaseView;

public class TurntableView extends BaseView {

    // 控件宽高
    private int width;
    private int height;
    private int radius;
    private int centerX;
    private int centerY;

    // 当前进度条进度
    private int progress = 0;
    /**
     * Alpha of the red dot; it stays 0, hiding the dot, until the arc passes FIX_RED_POINT degrees
     * (75%), then fades up as the arc nears its target.
     */
    private int pointAlpha = 0;
    //  0 - 3 弧度是留有一点空白
    private static final int DEVIATION_ANGLE = 3;
    // 指示点的开始弧度起始角度
    private static final float FIX_RED_POINT = 270;
    // 转盘背景圆画笔
    private Paint backPaint;
    // 转盘动画圆弧扇形绘制
    private Paint progressPaint;
    private Paint textPaint;
    private Paint unitTextPaint;
    private Paint fixTextPaint;
    // 进度条画笔宽度
    private int circleWidth;
    // 和其他画笔间隔
    private int intervalSpace;
    private Paint pointPaint;
    private int redPointColor;
    // 小亮点半径
    private int pointRadius;
    // 渐变颜色 int array
    private int[] progressColors;
    // 颜色
    private int backCircleColor;
    private int progressStartColor;
    private int progressEndColor;
    private int progressTextColor;
    // 进度条文字
    private String progressText;
    private String progressUnitText;
    // 静态文字
    private String desText, titleText;
    // 转盘的覆盖角度
    private float turntableAngle;
    // 进度条的字体大小(数字部分)
    private int progressTextSize;
    // 文字显示位置
    private int textStartY;
    // 固定文字
    private int titleTextStartX;
    private int desTextStartX;
    private int titleStartY;
    private int desStartY;
    private int fixTextSize;

    /**
     * Bounds of the progress arc, rebuilt in onSizeChanged; the background ring uses centerX,
     * centerY and radius instead.
     */
    private RectF progressRectF;
    /**
     * Replaced by a new SweepGradient on every frame of the shader animator, and set on
     * progressPaint in drawCircle.
     */
    private Shader progressShader;
    private int progressStartLocation;
    /**
     * Milliseconds used by each of the three animators and by the AnimatorSet that runs them.
     */
    private static final int FIX_ANIMATION_DURATION = 1000;
    /**
     * Gates both drawing the dot and updating pointAlpha during and at the end of the animation.
     */
    private boolean hasRedPoint = true;

    public TurntableView(Context context) {
        super(context);
        init(null);
    }

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Reads styled attributes only when attrs is given; the single-argument constructor passes
     * null, so every size and color then stays 0 (transparent for colors) and titleText stays
     * null.
     */
    private void init(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TurntableView);
            circleWidth = array.getDimensionPixelOffset(R.styleable.TurntableView_turntableCircleWidth, 0);
            intervalSpace = array.getDimensionPixelOffset(R.styleable.TurntableView_turntableIntervalSpace, 0);
            backCircleColor = array.getColor(R.styleable.TurntableView_turntableBackCircleColor, Color.parseColor("#19ffffff"));
            progressStartColor = array.getColor(R.styleable.TurntableView_turntableProgressFromColor, Color.parseColor("#19ffffff"));
            progressEndColor = array.getColor(R.styleable.TurntableView_turntableProgressToColor, Color.parseColor("#ffffffff"));
            progressTextColor = array.getColor(R.styleable.TurntableView_turntableProgressValueColor, Color.parseColor("#ffffffff"));
            // The fallback 22 is taken as pixels, not sp or dp.
            progressTextSize = array.getDimensionPixelSize(R.styleable.TurntableView_turntableProgressValueSize, 22);
            fixTextSize = array.getDimensionPixelSize(R.styleable.TurntableView_turntableTitleTextSize, 22);
            titleText = array.getString(R.styleable.TurntableView_turntableTitleText);
            array.recycle();
        }
        redPointColor = Color.parseColor("#FF6852");

        backPaint = new Paint();
        backPaint.setColor(backCircleColor);
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(circleWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(circleWidth);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(progressTextSize);
        textPaint.setColor(progressTextColor);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        unitTextPaint = new TextPaint();
        unitTextPaint.setAntiAlias(true);
        // The unit is drawn at half the number's size, e.g. a 44 px number gets a 22 px "%".
        unitTextPaint.setTextSize(progressTextSize / 2);
        unitTextPaint.setColor(progressTextColor);
        fixTextPaint = new TextPaint();
        fixTextPaint.setTextSize(fixTextSize);
        fixTextPaint.setColor(Color.WHITE);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(redPointColor);
        // Starting at alpha 0 keeps the dot invisible until an animation raises pointAlpha.
        pointPaint.setAlpha(pointAlpha);

        progressColors = new int[] { progressStartColor, progressEndColor };
        // Positions 0 and 1 spread the gradient over the whole circle; the shader animator later
        // moves the end position to the progress fraction.
        progressShader = new SweepGradient(centerX, centerY, progressColors, new float[] { 0, 1 });

        progressText = "0";
        progressUnitText = "%";
        desText = "0GB/0GB";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = getWidth();
        this.height = getHeight();
        // The ring radius uses the smaller side, e.g. a 400x300 view with circleWidth 20 gets
        // radius 130 centered at (200, 150).
        this.radius = (Math.min(width, height) / 2) - circleWidth;
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.progressStartLocation = circleWidth;
        // The arc rect is inset by circleWidth on every side, so it matches the ring only for a
        // square view: 400x400 with circleWidth 20 gives a 20..380 rect, i.e. arc radius 180, the
        // same as the ring.
        progressRectF = new RectF(progressStartLocation, progressStartLocation, width - progressStartLocation, height - progressStartLocation);
        textStartY = getTextStartY(textPaint, centerY);
        titleStartY = centerY - getTextHeight(textPaint) / 2 - intervalSpace - getTextBaseLineDx(fixTextPaint);
        desStartY = centerY + getTextHeight(textPaint) / 2 + intervalSpace + getTextBaseLineDx(fixTextPaint);
        // The dot is half the stroke width so it fits on the ring; drawPoint adds 4 px for its
        // white halo.
        pointRadius = circleWidth / 2;
        // Title x is computed only here, while setDesText recomputes the description's x when its
        // text changes.
        titleTextStartX = getTextStartX(fixTextPaint, titleText, width);
        desTextStartX = getTextStartX(fixTextPaint, desText, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order sets the layering: ring and arc first, the dot on top of the arc end, then
        // the text.
        drawCircle(canvas);
        drawPoint(canvas);
        drawProgressText(canvas);
        drawFixText(canvas);
    }

    /** 画小圆弧和大圆弧 */
    private void drawCircle(Canvas canvas) {
        canvas.save();

        canvas.drawCircle(centerX, centerY, radius, backPaint);
        if (turntableAngle > 0) { // 大于0 才画
            canvas.save();
            // Rotating by -93 degrees and starting the arc at +3 puts the arc start exactly at 12
            // o'clock, while the gradient's 0 position, rotated with the canvas, lands 3 degrees
            // before it.
            canvas.rotate(-90 - (DEVIATION_ANGLE), centerX, centerY);
            progressPaint.setShader(progressShader);
            canvas.drawArc(progressRectF, DEVIATION_ANGLE, turntableAngle, false, progressPaint);
        }
        canvas.restore();
    }

    /** 画小亮点走的圆 */
    private void drawPoint(Canvas canvas) {
        if (pointAlpha > 0 && hasRedPoint) {
            canvas.save();
            // The dot is drawn at the top of the ring (centerX, circleWidth), and this rotation
            // carries it to the arc end, e.g. 288 degrees for 80%.
            canvas.rotate(turntableAngle, centerX, centerY);
            // setColor resets alpha, so setAlpha is reapplied after each color change; the white
            // circle 4 px larger forms a halo behind the red dot.
            pointPaint.setColor(Color.WHITE);
            pointPaint.setAlpha(pointAlpha);
            canvas.drawCircle(centerX, circleWidth, pointRadius + 4, pointPaint);

            pointPaint.setColor(redPointColor);
            pointPaint.setAlpha(pointAlpha);
            canvas.drawCircle(centerX, circleWidth, pointRadius, pointPaint);
            canvas.restore();
        }
    }

    /** 画text和单位Unit */
    private void drawProgressText(Canvas canvas) {
        if (turntableAngle < 0) {
            return;
        }
        canvas.save();
        // Number and unit are centered as one pair: width 300, number 60 and unit 20 put the
        // number at x 110 and the unit right after it at 170.
        int progressWidth = getTextWidth(textPaint, progressText);
        int unitWidht = getTextWidth(unitTextPaint, progressUnitText);
        canvas.drawText(progressText, (width - progressWidth - unitWidht) / 2, getTextRealStartY(textPaint, centerY - getTextHeight(textPaint) / 2), textPaint);
        // The unit's top is placed 1.2 unit heights above the number's bottom, so the smaller "%"
        // sits low beside the digits.
        int unitStartY = centerY + getTextHeight(textPaint) / 2 - getTextHeight(unitTextPaint) * 6 / 5;
        canvas.drawText(progressUnitText, (progressWidth + width - unitWidht) / 2, getTextRealStartY(unitTextPaint, unitStartY), unitTextPaint);
        canvas.restore();
    }

    /** 画固定文字 */
    private void drawFixText(Canvas canvas) {
        canvas.save();
        if (!TextUtils.isEmpty(titleText)) {
            fixTextPaint.setAlpha(255);
            canvas.drawText(titleText, titleTextStartX, titleStartY, fixTextPaint);
        }
        if (!TextUtils.isEmpty(desText)) {
            // The title is fully opaque, the description 204 of 255 (80%).
            fixTextPaint.setAlpha(204);
            canvas.drawText(desText, desTextStartX, desStartY, fixTextPaint);
        }
        canvas.restore();
    }

    /** 创建转盘动画 */
    public void setProgress(int progress) {
        // Values outside 0..100 are rejected with a RuntimeException before any animation starts.
        if (progress < 0 || progress > 100) {
            throw new RuntimeException("progress can not bigger than 100  or lower than zero ");
        }
        // An equal value starts nothing; the field takes the target at once, not the value
        // currently shown.
        if (progress != this.progress) {
            createProgressAnimation(progress);
            this.progress = progress;
        }
    }

    private void createProgressAnimation(final float progress) {
        // Degrees between the 270 threshold and the target, the range over which the dot fades in;
        // progress 80 gives a 288 target and redSpan 18.
        final float redSpan = progress * 3.6f - FIX_RED_POINT;
        final float desProgress = progress * 3.6f;
        AnimatorSet animatorSet = new AnimatorSet();
        // Starting from the current angle lets a call made mid-animation continue from where the
        // arc is now.
        ValueAnimator turntableAngleAnimator = ValueAnimator.ofFloat(turntableAngle, desProgress);
        turntableAngleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turntableAngle = (float) animation.getAnimatedValue();
                // Only this listener invalidates; the shader and text updates appear on these
                // redraws because all three animators run together.
                postInvalidate();
            }
        });
        turntableAngleAnimator.setDuration(FIX_ANIMATION_DURATION);

        final float[] shaderDesProgress = new float[] { 0f, 1f };
        // Animates the gradient's end from the current fraction of the circle to the target, e.g.
        // 180 degrees gives 0.5, then progress 80 gives 0.8.
        ValueAnimator shaderProgressAnimator = ValueAnimator.ofFloat(turntableAngle / 360, progress / 100);
        shaderProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                shaderDesProgress[1] = (float) valueAnimator.getAnimatedValue();
                progressShader = new SweepGradient(centerX, centerY, progressColors, shaderDesProgress);
                progressPaint.setShader(progressShader);
            }
        });
        shaderProgressAnimator.setDuration(FIX_ANIMATION_DURATION);

        // Converts the angle back to a percent for the number's start: 288 * 10 / 36 = 80.
        final float progressStart = Math.round(turntableAngle * 10 / 36f);
        final float progressEnd = (float) Math.round(progress);
        ValueAnimator progressTextAnimator = ValueAnimator.ofFloat(progressStart, progressEnd);
        progressTextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressText = String.valueOf(Math.round((float) animation.getAnimatedValue()));
                if (hasRedPoint) {
                    if (turntableAngle < FIX_RED_POINT) {
                        pointAlpha = 0;
                    } else {
                        // Example with target 80 (redSpan 18): at 279 degrees alpha is 9 * 255 /
                        // 18 = 127.
                        pointAlpha = (int) ((turntableAngle - FIX_RED_POINT) * 255 / redSpan);
                    }
                }
            }
        });
        progressTextAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (hasRedPoint) {
                    // Snaps to the exact target so the dot ends fully on or off: 80 gives 288
                    // degrees and alpha 255, 50 gives 180 and alpha 0.
                    turntableAngle = progressEnd * 360 / 100;
                    if (turntableAngle < FIX_RED_POINT) {
                        pointAlpha = 0;
                    } else {
                        pointAlpha = (255);
                    }
                    postInvalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        progressTextAnimator.setDuration(FIX_ANIMATION_DURATION);
        animatorSet.setDuration(FIX_ANIMATION_DURATION);
        // The set's duration and decelerate interpolator apply to all three children, keeping arc,
        // gradient and number in step.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(progressTextAnimator, turntableAngleAnimator, shaderProgressAnimator);
        animatorSet.start();
    }

    public void setDesText(String desText) {
        this.desText = desText;
        // Re-centers the new text using the current width; before the first layout width is 0, and
        // onSizeChanged recomputes this offset.
        desTextStartX = getTextStartX(fixTextPaint, desText, width);
    }

    public boolean isHasRedPoint() {
        return hasRedPoint;
    }

    public void setHasRedPoint(boolean hasRedPoint) {
        // Does not invalidate, so the change shows at the next draw or animation.
        this.hasRedPoint = hasRedPoint;
    }
}
