/*
 * Draws a custom animated scene on a vertical gradient background: a scan stage with expanding
 * rings, a rotating sweep wedge, faint light spots and counter text, and then a result stage with
 * a cloud, a rocket, bubbles and result text. onSizeChanged derives the circle radii and
 * rectangles from the view size, and every draw method reads those shared fields through onDraw.
 * Public calls drive the sequence through ValueAnimators that only write fields: startAnim first,
 * then the hide methods, then startResultAnim, and finally startAdShrinkAnimation, which shrinks
 * the scene into a small success ticker. invalidateAnimator supplies the per-frame redraws, and
 * onDetachedFromWindow stops the animators and frees the bitmaps.
 */
package com.dorvivia.clean.boost.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cleanapps.master.R;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.boost.ui.spot.Particle;
import com.dorvivia.clean.cleaner.ui.widget.GradientBar;
import com.dorvivia.clean.cleaner.ui.widget.GradientShape;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.RandomUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.base.BaseView;
import com.dorvivia.clean.widgets.loading.IndicatorAnimator;
import com.dorvivia.clean.widgets.loading.SpinnerIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every animator here only writes fields such as radii, alphas, angles and offsets, and onDraw
 * reads them back on each frame. No setter calls invalidate, so a change shows up on the next
 * frame that invalidateAnimator or drawWave requests.
 */
public class WaveView extends BaseView {
    /**
     * Radius of the main circle, which most other sizes are derived from. onSizeChanged sets it to
     * 0.21 of the width (1080 px wide gives 226.8), and getCleanResultCenterAnimation later
     * shrinks it.
     */
    private float mInitialRadius;
    private float middleRadius;
    /**
     * Outer radius the wave rings grow to. It is computed from the full view size passed to
     * onSizeChanged, unless mMaxRadiusSet is true.
     */
    private float mMaxRadius;
    /**
     * Wall-clock time at which startAngelAnim began the rotation; it is exposed only through
     * getStartScanAnimTime.
     */
    private long startScanAnimTime;
    private long lessScanAnimTime = 3600;
    private float mInternalRadius;
    /**
     * Milliseconds between ring spawns. It is used both as the delay between runs of mCreateCircle
     * and as the minimum gap checked in newCircle.
     */
    private int mSpeed = 1000;
    private long mLastCreateTime;
    private boolean mIsRunning;
    /**
     * Rotation of the scan wedge in degrees, from 0 to 360, written by scanAnimator;
     * drawLightSpots also reads it to decide when spots appear.
     */
    private int startAngle = 0;
    private int width;
    private int height;
    /**
     * Alpha of the loading text; hideLoading fades it from 178 to 0.
     */
    private int loadingAlpha = 178;
    /**
     * Alpha of the filled inner disc; internalRadiusAnimation fades it from 125 to 0, and
     * drawCircle skips the disc once it reaches 0.
     */
    private int alphaValue = 125;
    /**
     * Alpha shared by the middle ring and the cross lines; hideViews fades it, and both are
     * skipped at 0.
     */
    private int generalValue = 125;
    private final int smallRadius = DisplayUtils.dpToPxInt(getContext(), 16);
    private final int bigRadius = DisplayUtils.dpToPxInt(getContext(), 36);
    /**
     * DST_OUT erases the layer wherever the source is drawn; drawRocket uses it to cut two gaps
     * into the circle outline.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Current radii of the two cut-outs in the circle outline. They start at the 36dp and 16dp
     * constants, fall to 0 during the shrink animation and are restored by resetTargetPosition.
     */
    private float xferModeRadiusBig = bigRadius;
    private float xferModeRadiusSmall = smallRadius;
    /**
     * Bubble radii start at 0, so no bubble shows until startResultAnim grows them.
     */
    private float smallBubbleRadius = 0;
    private float middleBubbleRadius = 0;
    private float bigBubbleRadius = 0;
    /**
     * Number shown in the middle of the circle; -1 means nothing is drawn.
     */
    private int appCountText = -1;
    private String appLoading;
    private String statusText;
    private String boostedText;
    private String releasedText;
    /**
     * Once arcAnimation clears this, drawScanAnim sets the arc paint's alpha to 0 on every frame,
     * and nothing in this class sets it back to true.
     */
    private boolean isDrawInternalCircle = true;
    private boolean isDrawBoostView = false;
    private boolean isDrawResultView = false;
    /**
     * Fraction of the smaller view side used as the ring's maximum diameter: 0.85 × 1080 / 2 gives
     * a maximum radius of 459.
     */
    private float mMaxRadiusRate = 0.85f;
    private boolean mMaxRadiusSet;
    /**
     * Paint for the expanding rings; drawWave gives it a new radial shader and alpha on every
     * frame.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCirclePaint = new Paint();
    private Paint mMiddlePaint = new Paint();
    private Paint mInternalPaint = new Paint();
    private Paint mArcPain = new Paint();
    private Paint mLinePaint = new Paint();
    private Paint mStatusPaint = new Paint();
    private Paint mLoadingPaint = new Paint();
    private Paint mCountPaint = new Paint();
    private Paint mCloudPaint = new Paint();
    private Paint mRocketPaint = new Paint();
    private Paint mBubblePaint = new Paint();
    private Paint mBoostPaint = new Paint();
    private Paint mReleasedPaint = new Paint();
    /**
     * Exists only to call postInvalidate on every animation frame. Its values are ignored, and it
     * repeats forever until the result text or the success ticker animation cancels it.
     */
    private ValueAnimator invalidateAnimator;
    private ValueAnimator scanAnimator;
    /**
     * Shared by WaveCircle.getRadius and the ring fade in drawWave, so both follow the same
     * accelerating curve.
     */
    private Interpolator mInterpolator = new AccelerateInterpolator(1.2f);
    /**
     * Lifetime of each ring in milliseconds. drawWave removes any ring older than this.
     */
    private long mDuration = 3500;
    PathEffect effects;

    /**
     * Gradient stops at the top and bottom edges, matching the two entries of backColors.
     */
    private final float[] backLocations = {
            0, 1f
    };
    private final int primaryColor = ResourcesCompat.getColor(getResources(), R.color.primary_color, getContext().getTheme());
    /**
     * The background runs from the theme's primary_color at the top to a fixed color at the
     * bottom.
     */
    private final int[] backColors = {
            primaryColor, Color.parseColor("#00D7C1")
    };

    /**
     * Builds the background paint and shape once. The shader is added later in setBackGround, when
     * the height is known, and scaleY starts at 1 so the full height is drawn.
     */
    private void initBackground() {
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backGround = new GradientBar(backPaint, backLocations, backColors);
        scaleY = 1f;
    }

    /**
     * Vertical scale applied to the background in drawBack. The scale is about the top edge, so
     * 0.5 draws the gradient over only the upper half.
     */
    private float scaleY;

    /**
     * The local height is the full view height, not the reduced field, so the gradient spans the
     * whole view. backGround.width comes from the field, so setBaseParam has to run first.
     */
    private void setBackGround() {
        int height = this.getHeight();
        LinearGradient gradient = new LinearGradient(0, 0, 0, height, backColors, backLocations, Shader.TileMode.CLAMP);
        backPaint.setShader(gradient);
        backGround.width = width;
        backGround.height = height;
    }

    private RectF scanRectF;
    private float rocketHeight;
    private float rocketWidth;
    private Rect rocketRect;
    private RectF cloudBitmapRectf;
    private SweepGradient sweepGradient;
    private Matrix matrix;

    /**
     * Total change in the height field made by moveTo. It is applied to the sweep gradient through
     * matrix, because that gradient is created only once at the first center.
     */
    private int diffCenterY;

    /**
     * Lays out everything that depends on the center and mInitialRadius. The first call creates
     * the sweep gradient at the current center. Later calls only translate it by diffCenterY, and
     * they update the existing rectangles in place so the per-frame calls from moveTo allocate
     * nothing.
     */
    private void updateSize() {
        if (sweepGradient == null) {
            sweepGradient = new SweepGradient(width / 2, height / 2, new int[]{
                    Color.parseColor("#00FFFFFF"), Color.WHITE
            }, new float[]{
                    0f, 0.3f
            });
            mArcPain.setShader(sweepGradient);
        } else {
            if (matrix == null) {
                matrix = new Matrix();
            }
            matrix.setTranslate(0, diffCenterY);
            sweepGradient.setLocalMatrix(matrix);
        }
        // Square around the main circle; drawScanAnim draws its 120° wedge inside it.
        if (scanRectF == null) {
            scanRectF = new RectF(width / 2 - mInitialRadius, height / 2 - mInitialRadius, width / 2 + mInitialRadius, height / 2 + mInitialRadius);
        } else {
            scanRectF.left = width / 2 - mInitialRadius;
            scanRectF.top = height / 2 - mInitialRadius;
            scanRectF.right = width / 2 + mInitialRadius;
            scanRectF.bottom = height / 2 + mInitialRadius;
        }

        // The cast applies before the division, so this is integer halving: a radius of 226.8
        // gives 226 / 2 = 113, and rocketWidth becomes 192.1.
        rocketHeight = (int) mInitialRadius / 2;
        rocketWidth = rocketHeight * 1.7f;
        if (rocketRect == null) {
            rocketRect = new Rect(0, 0, (int) rocketWidth * 2, (int) rocketHeight * 2);
        } else {
            rocketRect.right = (int) rocketWidth * 2;
            rocketRect.bottom = (int) rocketHeight * 2;
        }

        // Places the cloud one radius left of the circle (left edge at cx − 2r, right edge at cx),
        // which is the same position startCloudAnim starts from.
        if (cloudBitmapRectf == null) {
            cloudBitmapRectf = new RectF(width / 2 - mInitialRadius - mInitialRadius, height / 2 - mInitialRadius, width / 2 + mInitialRadius - mInitialRadius, height / 2 + mInitialRadius);
        } else {
            cloudBitmapRectf.left = width / 2 - mInitialRadius - mInitialRadius;
            cloudBitmapRectf.top = height / 2 - mInitialRadius;
            cloudBitmapRectf.right = width / 2 + mInitialRadius - mInitialRadius;
            cloudBitmapRectf.bottom = height / 2 + mInitialRadius;
        }
        // Places the rocket 2r left of center, matching the starting offset of startRocketAnim.
        if (rocketF == null) {
            rocketF = new Rect((int) (width / 2 - rocketWidth - mInitialRadius * 2), (int) (height / 2 - rocketHeight), (int) (width / 2 + rocketWidth - mInitialRadius * 2), (int) (height / 2 + rocketHeight));
        } else {
            rocketF.left = (int) (width / 2 - rocketWidth - mInitialRadius * 2);
            rocketF.top = ((int) (height / 2 - rocketHeight));
            rocketF.right = ((int) (width / 2 + rocketWidth - mInitialRadius * 2));
            rocketF.bottom = (int) (height / 2 + rocketHeight);
        }
    }

    private Bitmap cloudBitmap;
    private Rect cloudBitmapRect;
    private Rect rocketF;
    private Drawable rocketDrawable;
    private GradientShape backGround;
    private Paint backPaint;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private final float cleanTitleTextSize = DisplayUtils.spToPx(getContext(), 24.0f);
    private final float cleanSizeTextSize = DisplayUtils.spToPx(getContext(), 24.0f);
    private final float cleanText_TextSize = DisplayUtils.spToPx(getContext(), 14.0f);
    private final int successTickerWidth = DisplayUtils.dpToPxInt(getContext(), 36);
    private final int successTickerHeight = DisplayUtils.dpToPxInt(getContext(), 36);
    private final int textPaddingStart = DisplayUtils.dpToPxInt(getContext(), 10);
    private final int textPaddingTop = DisplayUtils.dpToPxInt(getContext(), 4);
    /**
     * Target size of the title after the shrink. calculateTargetPositionY replaces it with the
     * 20sp size when only one text line exists.
     */
    private float cleanedResultTitleTextSize = DisplayUtils.spToPx(getContext(), 14.0f);
    /**
     * Current animated title size. resetTargetPosition seeds it from mBoostPaint, and the title
     * animator moves it toward cleanedResultTitleTextSize.
     */
    private float cleanResultTitleTextSize;
    private final float cleanedResultSizeTextSize = DisplayUtils.spToPx(getContext(), 20.0f);
    private float cleanResultSizeTextSize;
    private final int scanDesTextMarginTop = DisplayUtils.dpToPxInt(getContext(), 6);
    /**
     * Height of the top band the ticker and text settle into; targets are centered on half of it.
     */
    private final int resultPageMarginTop = DisplayUtils.dpToPxInt(getContext(), 84);
    private boolean drawResultPageText = false;
    private boolean drawSuccessTicker = false;
    private TextPaint cleanResultTitlePaint;
    private TextPaint cleanResultSizePaint;

    private int targetTotalWidth = 0;
    private int targetTotalHeight = 0;
    private int cleanResultTitleStartX;
    private int cleanResultTitleStartY;
    private String cleanResultTitle;
    private String cleanSize;
    private int cleanResultSizeStartX;
    private int cleanResultSizeStartY;
    /**
     * Alpha of the cloud, rocket and bubbles. It starts at 255 and falls to 0 during the shrink.
     * The draw methods check >= 0, so they still run at 0, only fully transparent.
     */
    private int resultCenterAlpha;
    private float resultScale;
    private int resultBottomAlpha = 255;
    /**
     * Offset applied to the cloud, rocket and bubbles in onDraw; getCleanResultCenterAnimation
     * moves it toward the ticker's position.
     */
    private int moveTranslateY = 0;
    private int moveTranslateX = 0;

    /**
     * Splits boostedText at ':'. The first piece becomes cleanResultTitle and the remaining pieces
     * are joined back with ':' into cleanSize, so "Freed: 120 MB" gives "Freed" and " 120 MB".
     * Text with no colon gives an empty cleanSize. Empty text leaves both fields as they were.
     */
    private void splitResultText() {
        if (!TextUtils.isEmpty(boostedText)) {
            String[] arrays = boostedText.split(":");
            if (arrays.length > 0) {
                try {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arrays.length; i++) {
                        if (i == 0) {
                            cleanResultTitle = arrays[i];
                        } else {
                            if (sb.length() != 0) {
                                sb.append(":");
                            }
                            sb.append(arrays[i]);
                        }
                    }
                    cleanSize = sb.toString();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The circle layout uses a height 200 px shorter than the view, so every center sits 100 px
     * above the true middle: a 1600 px view gives a centerY of 700 instead of 800.
     */
    private void setBaseParam() {
        width = getWidth();
        height = getHeight() - 200;
    }

    /**
     * The parameters hide the fields of the same name. The order matters: setBaseParam must fill
     * the fields before setBackGround and the radii, and the radii must exist before updateSize.
     * The light spots are rebuilt only when the size really changes, which includes the first
     * layout because the old size is then 0.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        setBaseParam();
        setBackGround();
        if (!mMaxRadiusSet) {
            mMaxRadius = Math.min(width, height) * mMaxRadiusRate / 2;
        }
        // Uses the field width, which equals the parameter because setBaseParam has just read
        // getWidth.
        mInitialRadius = this.width * 0.42f / 2;
        middleRadius = mInitialRadius * 0.66f;
        mInternalRadius = mInitialRadius * 0.33f;
        updateSize();
        if (width != oldWidth || height != oldHeight) {
            initSpot();
        }
    }

    /**
     * The save and restore keep the scaleY stretch from affecting anything drawn after the
     * background.
     */
    private void drawBack(Canvas canvas) {
        canvas.save();
        canvas.scale(1, scaleY);
        backGround.draw(canvas);
        canvas.restore();
    }

    /**
     * The background is drawn first, then the scan layer in back-to-front order: rings, lines,
     * text, circles, wedge, spots. The result layer follows, and only its cloud, rocket and
     * bubbles are translated, because the text positions are animated directly. startResultAnim
     * does not clear isDrawBoostView, so both layers can draw in the same frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBack(canvas);
        if (this.isDrawBoostView) {
            drawWave(canvas);
            drawLines(canvas);
            drawStatusText(canvas);
            drawAppCount(canvas);
            drawLoadingText(canvas);
            drawCircle(canvas);
            drawScanAnim(canvas);
            drawLightSpots(canvas);
        }
        if (this.isDrawResultView) {
            canvas.save();
            canvas.translate(moveTranslateX, moveTranslateY);
            drawCloud(canvas);
            drawRocket(canvas);
            drawBubble(canvas);
            canvas.restore();
            if (drawResultPageText) {
                drawResultPageText(canvas);
            } else {
                drawResultData(canvas);
            }
            if (drawSuccessTicker && successTicker != null) {
                successTicker.draw(canvas);
            }
        }
    }

    /**
     * First, in an off-screen layer, draws the circle outline and erases two discs on its rim at
     * 240° and 300° (the second rotate adds 60 to the first), leaving gaps. Second, strokes the
     * big bubble at 240°. Third, clips to the circle joined with a 26dp side circle and draws the
     * rocket inside that clip.
     */
    private void drawRocket(Canvas canvas) {
        // mCirclePaint draws the scan-stage outline in drawCircle, so from the next frame that
        // outline is hidden and only this cut version shows.
        mCirclePaint.setAlpha(0);
        canvas.save();
        int saved = canvas.saveLayer(0, 0, width, height, mRocketPaint, 2);
        canvas.drawCircle(width / 2, height / 2, mInitialRadius, mRocketPaint);
        mRocketPaint.setXfermode(xfermode);
        mRocketPaint.setStyle(Paint.Style.FILL);
        canvas.rotate(240, width / 2, height / 2);
        canvas.drawCircle(width / 2 + mInitialRadius, height / 2, xferModeRadiusSmall, mRocketPaint);
        canvas.rotate(60, width / 2, height / 2);
        canvas.drawCircle(width / 2 + mInitialRadius, height / 2, xferModeRadiusBig, mRocketPaint);
        canvas.restoreToCount(saved);
        canvas.restore();

        canvas.save();
        canvas.rotate(240, width / 2, height / 2);
        // Resetting the xfermode and the stroke style here matters: the next frame's outline in
        // the layer then draws as a stroke instead of an erasing fill.
        mRocketPaint.setXfermode(null);
        mRocketPaint.setStyle(Paint.Style.STROKE);
        mRocketPaint.setStrokeWidth(DisplayUtils.dpToPxInt(getContext(), 2));
        canvas.drawCircle(width / 2 + mInitialRadius, height / 2, bigBubbleRadius, mRocketPaint);
        canvas.restore();
        if (resultCenterAlpha >= 0) {
            canvas.save();
            canvas.rotate(300, width / 2, height / 2);
            // The clip path is built once here. During the shrink, getCleanResultCenterAnimation
            // replaces it on every frame with a smaller one.
            if (rocketclipPath == null) {
                rocketclipPath = new android.graphics.Path();
                // Both circles wind clockwise under the default winding fill, so the clip is their
                // union and the rocket can stick out of the main circle on the 300° side.
                rocketclipPath.moveTo(width / 2, height / 2 + mInitialRadius);
                rocketclipPath.addCircle(width / 2, height / 2, mInitialRadius, android.graphics.Path.Direction.CW);
                rocketclipPath.addCircle(width / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 6), height / 2, DisplayUtils.dpToPx(getContext(), 26.0f), android.graphics.Path.Direction.CW);
                rocketclipPath.close();
            }
            try {
                canvas.clipPath(rocketclipPath);
            } catch (Exception e) {

                e.printStackTrace();
            }
            // rocketF is moved by startRocketAnim and collapsed toward its own center by the
            // shrink animation.
            rocketDrawable.setBounds(rocketF);
            rocketDrawable.setAlpha(resultCenterAlpha);
            rocketDrawable.draw(canvas);
            canvas.restore();
        }
    }

    Path rocketclipPath;

    /**
     * Draws two bubble outlines: a small one 20dp inside the rim at 20°, and a middle one at two
     * thirds of middleRadius at 60°. Their alpha follows resultCenterAlpha instead of the 140 set
     * in init.
     */
    private void drawBubble(Canvas canvas) {
        if (resultCenterAlpha >= 0) {
            mBubblePaint.setAlpha(resultCenterAlpha);
            canvas.save();
            canvas.rotate(20, width / 2, height / 2);
            canvas.drawCircle(width / 2 + mInitialRadius - DisplayUtils.dpToPxInt(getContext(), 20), height / 2, smallBubbleRadius, mBubblePaint);
            canvas.restore();
            canvas.save();
            canvas.rotate(60, width / 2, height / 2);
            canvas.drawCircle(width / 2 + middleRadius / 3 * 2, height / 2, middleBubbleRadius, mBubblePaint);
            canvas.restore();
        }
    }

    IndicatorAnimator successTicker;

    /**
     * The clip to the main circle means the cloud sliding in from the left is visible only inside
     * the circle. The -30° rotation after the clip tilts the cloud without tilting the clip.
     */
    private void drawCloud(Canvas canvas) {
        if (resultCenterAlpha >= 0) {
            canvas.save();
            Path clipPath = new Path();
            clipPath.moveTo(width / 2, height / 2 + mInitialRadius);
            clipPath.addCircle(width / 2, height / 2, mInitialRadius, Path.Direction.CW);
            clipPath.close();
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {

                e.printStackTrace();

            }
            canvas.rotate(-30, width / 2, height / 2);
            // If the bitmap failed to decode in init, only the clip is applied and nothing is
            // drawn.
            if (cloudBitmap != null) {
                mCloudPaint.setAlpha(resultCenterAlpha);
                canvas.drawBitmap(cloudBitmap, cloudBitmapRect, cloudBitmapRectf, mCloudPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Draws a 120° pie wedge turned by startAngle. The sweep shader rotates with the canvas, so
     * the wedge goes from transparent at its trailing edge to white from 108° on (stop 0.3 of
     * 360°).
     */
    private void drawScanAnim(Canvas canvas) {
        canvas.save();
        canvas.rotate(startAngle, width / 2, height / 2);
        if (!isDrawInternalCircle) {
            mArcPain.setAlpha(0);
        }
        canvas.drawArc(scanRectF, 0, 120, true, mArcPain);
        canvas.restore();
    }

    /**
     * The outer ring is always issued, though drawRocket may have set its alpha to 0. The middle
     * ring and inner disc are skipped once their animated alphas reach 0.
     */
    private void drawCircle(Canvas canvas) {
        canvas.drawCircle(width / 2, height / 2, mInitialRadius, mCirclePaint);
        if (generalValue > 0) {
            mMiddlePaint.setAlpha(generalValue);
            canvas.drawCircle(width / 2, height / 2, middleRadius, mMiddlePaint);
        }
        if (alphaValue > 0) {
            mInternalPaint.setAlpha(alphaValue);
            canvas.drawCircle(width / 2, height / 2, mInternalRadius, mInternalPaint);
        }
    }

    /**
     * Places the loading text just under the count: the anchor is the center plus half the count
     * text's height, minus half this text's own height. The local height holds the count paint's
     * text height, not the view height.
     */
    private void drawLoadingText(Canvas canvas) {
        if (!TextUtils.isEmpty(appLoading)) {
            canvas.save();
            mLoadingPaint.setAlpha(loadingAlpha);
            int height = getTextHeight(mCountPaint);
            int nameHeight = getTextHeight(mLoadingPaint);
            int startX = getTextStartX(mLoadingPaint, appLoading, width);
            int startY = getTextRealStartY(mLoadingPaint, height / 2 + this.height / 2 - nameHeight / 2);
            canvas.drawText(appLoading, startX, startY, mLoadingPaint);
            canvas.restore();
        }
    }

    /**
     * Centers the count on the circle center, both horizontally across the view and vertically by
     * half its text height.
     */
    private void drawAppCount(Canvas canvas) {
        if (appCountText != -1) {
            canvas.save();
            int height = getTextHeight(mCountPaint);
            int startX = getTextStartX(mCountPaint, String.valueOf(appCountText), width);
            int startY = getTextRealStartY(mCountPaint, this.height / 2 - height / 2);
            canvas.drawText(String.valueOf(appCountText), startX, startY, mCountPaint);
            canvas.restore();
        }
    }

    /**
     * Puts the status text 22dp below the circle and records where its line ends in
     * scanningHeight. getScanningHeight is therefore 0 until a frame has drawn non-empty status
     * text.
     */
    private void drawStatusText(Canvas canvas) {
        if (!TextUtils.isEmpty(statusText)) {
            canvas.save();
            int height = getTextHeight(mStatusPaint);
            int startX = getTextStartX(mStatusPaint, statusText, width);
            int startY = getTextRealStartY(mStatusPaint, (int) (this.height / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 22)));
            scanningHeight = startY + height;
            canvas.drawText(statusText, startX, startY, mStatusPaint);
            canvas.restore();
        }
    }

    /**
     * Draws the boosted text 16dp below the circle and the released text under it, offset by the
     * boosted line's height plus 22dp. There is no emptiness check here, so callers set both texts
     * before startResultAnim. The paints stay transparent until startResultTextAnim runs.
     */
    private void drawResultData(Canvas canvas) {
        canvas.save();
        int startX = getTextStartX(mBoostPaint, boostedText, width);
        int startY = getTextRealStartY(mBoostPaint, (int) (this.height / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 16)));
        canvas.drawText(boostedText, startX, startY, mBoostPaint);
        int height = getTextHeight(mBoostPaint);
        int sizeStartX = getTextStartX(mReleasedPaint, releasedText, width);
        int sizeStartY = getTextRealStartY(mReleasedPaint, height + (int) (this.height / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 22)));
        canvas.drawText(releasedText, sizeStartX, sizeStartY, mReleasedPaint);
        canvas.restore();
    }

    /**
     * Used once startAdShrinkAnimation begins. The released line fades by resultBottomAlpha at its
     * old position. The title and size use their own paints at the animated positions and sizes
     * instead of being centered.
     */
    private void drawResultPageText(Canvas canvas) {
        canvas.save();
        if (!TextUtils.isEmpty(releasedText) && resultBottomAlpha > 0) {
            mReleasedPaint.setAlpha(resultBottomAlpha);
            int height = getTextHeight(mBoostPaint);
            int sizeStartX = getTextStartX(mReleasedPaint, releasedText, width);
            int sizeStartY = getTextRealStartY(mReleasedPaint, height + (int) (this.height / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 22)));
            canvas.drawText(releasedText, sizeStartX, sizeStartY, mReleasedPaint);
        }
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            cleanResultTitlePaint.setTextSize(cleanResultTitleTextSize);
            canvas.drawText(cleanResultTitle, cleanResultTitleStartX, cleanResultTitleStartY, cleanResultTitlePaint);
        }

        if (!TextUtils.isEmpty(cleanSize)) {
            cleanResultSizePaint.setTextSize(cleanResultSizeTextSize);
            canvas.drawText(cleanSize, cleanResultSizeStartX, cleanResultSizeStartY, cleanResultSizePaint);
        }
        canvas.restore();
    }

    Particle[] lightSpots;
    /**
     * hideSpots clears this, after which every particle is disabled and hidden on the next frame.
     */
    boolean invalidSpotsNextTime = true;
    final int NUM_LIGHT_SPOTS = 3;
    /**
     * With the stops set in drawWave, each ring stays transparent up to its inner edge and then
     * ramps to translucent white at its radius.
     */
    private int[] waveColors = new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#00FFFFFF"), Color.parseColor("#60FFFFFF")};

    /**
     * Each ring's radius and stroke come from its age. Its alpha is 210 − 190 × interp(distance
     * fraction), and that fraction is itself an interpolated value, so the curve is applied twice:
     * at half-life, 0.5^2.4 ≈ 0.189, then 0.189^2.4 ≈ 0.018, giving alpha ≈ 206; at the end of its
     * life the alpha is 20. Expired rings are removed through the iterator, which avoids a
     * ConcurrentModificationException.
     */
    private void drawWave(Canvas canvas) {
        canvas.save();
        Iterator<WaveCircle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            WaveCircle circle = iterator.next();
            float radius = circle.getRadius();
            if (System.currentTimeMillis() - circle.startTime < mDuration) {
                mPaint.setAlpha((int) (210 - 190 * mInterpolator.getInterpolation((circle.getRadius() - mInitialRadius)
                        / (mMaxRadius - mInitialRadius))));

                mPaint.setAntiAlias(false);
                float[] pos = new float[]{0, (radius - circle.getStrokeWidth()) / radius, 1};
                RadialGradient gradient = new RadialGradient(width / 2, height / 2, radius, waveColors, pos, Shader.TileMode.REPEAT);
                mPaint.setShader(gradient);
                mPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), (float) circle.getStrokeWidth()));
                canvas.drawCircle(width / 2, height / 2, radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        // Rings keep requesting frames every 16 ms by themselves, so they finish expanding even
        // after invalidateAnimator stops.
        if (mCircleList.size() > 0) {
            postInvalidateDelayed(16);
        }
        canvas.restore();
    }

    /**
     * A spot is placed again when it has left the circle or faded out: random size 10–25, and a
     * random point inside mInitialRadius − size − 50 for its level, hidden until reached. It
     * becomes visible when the wedge's leading edge (startAngle + 120) is 5–10° past the spot's
     * angle. For example, startAngle 250 gives an edge at 10, and a spot at 3° gives a difference
     * of 7, so it shows. After that it stays visible, losing 2 alpha per frame.
     */
    private void drawLightSpots(Canvas canvas) {
        int centerX = width / 2;
        int centerY = height / 2;
        // lightSpots is built only in initSpot, so this loop depends on onSizeChanged having run
        // before the scan layer draws.
        for (Particle p : lightSpots) {
            int maxSeparation = (int) mInitialRadius;
            final int startAngle2 = startAngle + 120;
            int realAngle = (startAngle2 + 360) % 360;
            // The global flag overrides each particle's own enabled state on every frame.
            p.enabled = invalidSpotsNextTime;
            if (p.enabled) {
                if (!isTrue(centerX, p.position.x, centerY, p.position.y, maxSeparation) || p.position.alpha <= 0) {
                    int size = RandomUtils.randomInt(10, 25);
                    int alpha = (int) p.random.randomFloat(255.0f, 125.0f);
                    final int range = maxSeparation - size - 50;
                    int[] pos = RandomUtils.randomPoint(centerX, centerY, range, p.level);
                    int targetAngle = Particle.angleOf(centerX, centerY, pos);
                    p.position.x = pos[0];
                    p.position.y = pos[1];
                    p.position.radius = size;
                    p.position.alpha = alpha;
                    p.position.angle = targetAngle;
                    p.matrix.reset();
                    p.visible = false;
                }
                if ((realAngle - p.position.angle + 360) % 360 > 5 && (realAngle - p.position.angle + 360) % 360 < 10) {
                    p.visible = true;
                }
            } else {
                p.visible = false;
            }
            if (p.visible) {
                canvas.save();
                p.paint.setAlpha(p.position.alpha);
                p.position.alpha -= 2;
                final Shader shader1 = p.paint.getShader();
                if (shader1 instanceof RadialGradient) {
                    RadialGradient gradient = (RadialGradient) shader1;
                    p.matrix.reset();
                    // The spot gradient is defined around the origin with radius 25, so its local
                    // matrix moves it to the spot's position.
                    p.matrix.setTranslate(p.position.x, p.position.y);//gradient translate
                    gradient.setLocalMatrix(p.matrix);
                }
                canvas.drawCircle(p.position.x, p.position.y, p.position.radius, p.paint);
                canvas.restore();
            }
        }
    }

    // Whether the point (ex, ey) lies within max of the center (cx, cy).
    private boolean isTrue(int cx, int ex, int cy, int ey, int max) {
        // Compares squared distances, so no square root is needed, and a point exactly on the
        // boundary counts as inside.
        boolean continueFlag = Math.pow(Math.abs(ex - cx), 2) + Math.pow(Math.abs(ey - cy), 2) <= Math.pow(max, 2);
        return continueFlag;
    }

    /**
     * Draws a cross through the center spanning the circle's diameter, faded together with the
     * middle ring by generalValue.
     */
    private void drawLines(Canvas canvas) {
        if (generalValue > 0) {
            canvas.save();
            mLinePaint.setAlpha(generalValue);
            canvas.drawLine(width / 2 - mInitialRadius, height / 2, width / 2 + mInitialRadius, height / 2, mLinePaint);
            canvas.drawLine(width / 2, height / 2 - mInitialRadius, width / 2, height / 2 + mInitialRadius, mLinePaint);
            canvas.restore();
        }
    }

    /**
     * Live rings. newCircle appends, drawWave removes expired ones, and stopImmediately and reset
     * clear the list. All of these run on the UI thread through View.post and drawing.
     */
    private List<WaveCircle> mCircleList = new ArrayList<>();

    /**
     * Adds at most one ring per mSpeed milliseconds. If the last ring was made at 1000 and this
     * runs at 1998, the gap of 998 is below 1000 and nothing is added.
     */
    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastCreateTime >= mSpeed) {
            WaveCircle mCircle = new WaveCircle();
            mCircleList.add(mCircle);
            mLastCreateTime = currentTime;
        }
    }

    /**
     * Reschedules itself every mSpeed ms while mIsRunning is true. Once stop clears the flag, the
     * next run neither adds a ring nor posts again.
     */
    private Runnable mCreateCircle = () -> {
        if (mIsRunning) {
            newCircle();
            postDelayed(this.mCreateCircle, mSpeed);
        }
    };


    /**
     * The guard keeps a second call from starting a second posting loop.
     */
    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    /**
     * Rings already on screen keep growing until they expire; only new spawns stop.
     */
    public void stop() {
        mIsRunning = false;
    }

    public void stopImmediately() {
        mIsRunning = false;
        mCircleList.clear();
    }

    public WaveView(Context context) {
        super(context);
        init();
    }

    /**
     * Bitmap decode failures, including running out of memory, are swallowed, which leaves
     * cloudBitmap null and cloudBitmapRect empty. The boost and released paints start transparent
     * so the result text stays hidden until startResultTextAnim.
     */
    public void init() {
        try {
            cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.boost_result_clound);
        } catch (Exception | OutOfMemoryError e) {

        }
        rocketDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.boost_result_rocket, getContext().getTheme());
        if (cloudBitmap != null) {
            cloudBitmapRect = new Rect(0, 0, cloudBitmap.getWidth(), cloudBitmap.getHeight());
        } else {
            cloudBitmapRect = new Rect();
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0f));
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setShader(null);
        mMiddlePaint.setColor(Color.WHITE);
        mMiddlePaint.setStyle(Paint.Style.STROKE);
        mMiddlePaint.setAntiAlias(true);
        mMiddlePaint.setShader(null);
        mMiddlePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.0f));
        mMiddlePaint.setAlpha(51);
        mInternalPaint.setAntiAlias(true);
        mInternalPaint.setStyle(Paint.Style.FILL);
        mInternalPaint.setColor(Color.WHITE);
        mArcPain.setAntiAlias(true);
        mArcPain.setColor(Color.WHITE);
        mArcPain.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.0f));
        mLinePaint.setColor(Color.parseColor("#50FFFFFF"));

        mStatusPaint.setAntiAlias(true);
        mStatusPaint.setStyle(Paint.Style.FILL);
        mStatusPaint.setColor(Color.WHITE);
        mStatusPaint.setTextSize(DisplayUtils.spToPx(getContext(), 24.0f));

        mLoadingPaint.setAntiAlias(true);
        mLoadingPaint.setStyle(Paint.Style.FILL);
        mLoadingPaint.setColor(Color.parseColor("#70FFFFFF"));
        mLoadingPaint.setTextSize(DisplayUtils.spToPx(getContext(), 12.0f));

        mCountPaint.setAntiAlias(true);
        mCountPaint.setStyle(Paint.Style.FILL);
        mCountPaint.setColor(Color.WHITE);
        mCountPaint.setTextSize(DisplayUtils.spToPx(getContext(), 48.0f));
        mCloudPaint.setColor(Color.WHITE);
        mCloudPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0f));
        mCloudPaint.setAntiAlias(true);
        mCloudPaint.setStyle(Paint.Style.STROKE);
        mCloudPaint.setStrokeCap(Paint.Cap.ROUND);

        mRocketPaint.setXfermode(null);
        mRocketPaint.setColor(Color.WHITE);
        mRocketPaint.setAntiAlias(true);
        mRocketPaint.setStrokeWidth(DisplayUtils.dpToPxInt(getContext(), 2));
        mRocketPaint.setStyle(Paint.Style.STROKE);

        mBubblePaint.setXfermode(null);
        mBubblePaint.setColor(Color.WHITE);
        mBubblePaint.setAntiAlias(true);
        mBubblePaint.setAlpha(140);
        mBubblePaint.setStrokeWidth(DisplayUtils.dpToPxInt(getContext(), 1));
        mBubblePaint.setStyle(Paint.Style.STROKE);
        mBoostPaint.setAntiAlias(true);
        mBoostPaint.setStyle(Paint.Style.FILL);
        mBoostPaint.setColor(Color.TRANSPARENT);
        mBoostPaint.setTextSize(DisplayUtils.spToPx(getContext(), 24.0f));

        mReleasedPaint.setAntiAlias(true);
        mReleasedPaint.setStyle(Paint.Style.FILL);
        mReleasedPaint.setColor(Color.TRANSPARENT);
        mReleasedPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14.0f));
        // Only the per-frame update callback matters. The 0–600 range and the 10 s duration just
        // keep it cycling, and INFINITE repeat keeps it alive until cancelled.
        invalidateAnimator = ValueAnimator.ofInt(0, 600);
        invalidateAnimator.addUpdateListener(animation -> postInvalidate());
        invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
        invalidateAnimator.setDuration(10000);
        initBackground();
        // Runs inside the constructor, before any size is known, so every term is 0 and the
        // rectangle is empty until updateSize recomputes it.
        rocketF = new Rect((int) (width / 2 - rocketWidth - mInitialRadius * 2), (int) (height / 2 - rocketHeight), (int) (width / 2 + rocketWidth - mInitialRadius * 2), (int) (height / 2 + rocketHeight));
        initCleanResult();
        successTicker = new SpinnerIndicator(getContext());
    }

    private void initCleanResult() {
        drawResultPageText = false;
        cleanResultTitlePaint = new TextPaint();
        cleanResultTitlePaint.setAntiAlias(true);
        cleanResultTitlePaint.setColor(Color.WHITE);
        cleanResultSizePaint = new TextPaint();
        cleanResultSizePaint.setAntiAlias(true);
        cleanResultSizePaint.setColor(Color.WHITE);
        resultScale = 1;
        resultCenterAlpha = 255;
    }

    /**
     * All spots share one paint whose radial gradient, centered on the origin with radius 25, is
     * moved per spot while drawing. SRC_ATOP only paints where something is already drawn. The
     * first two spots get levels 1 and 2, and the third gets its level from
     * RandomUtils.randomInt(3, 4).
     */
    private void initSpot() {
        Paint mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLightPaint.setColor(Color.RED);
        RadialGradient gradient = new RadialGradient(0, 0, 25, new int[]{
                Color.WHITE, Color.parseColor("#19FFFFFF"), Color.TRANSPARENT
        }, new float[]{
                0f, 0.7f, 1f
        }, Shader.TileMode.CLAMP);
        mLightPaint.setStyle(Paint.Style.FILL);
        mLightPaint.setShader(gradient);
        mLightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        lightSpots = new Particle[NUM_LIGHT_SPOTS];
        final int centerX = width / 2;
        final int centerY = height / 2;
        for (int i = 0; i < NUM_LIGHT_SPOTS; i++) {
            if (i == 2) {
                new RandomUtils();
                lightSpots[2] = Particle.create(centerX, centerY, (int) mInitialRadius, mLightPaint, RandomUtils.randomInt(3, 4));
            } else {
                lightSpots[i] = Particle.create(centerX, centerY, (int) mInitialRadius, mLightPaint, i + 1);
            }
        }
    }

    /**
     * Stores only the spawn time. Radius and stroke are worked out from the elapsed time on each
     * call, so rings need no per-frame update.
     */
    private final class WaveCircle {
        long startTime;

        WaveCircle() {
            startTime = System.currentTimeMillis();
        }

        /**
         * The radius grows from mInitialRadius toward mMaxRadius along the shared interpolator.
         * Halfway through its life, with radii 226.8 and 459, it is 226.8 + 232.2 × 0.189 ≈ 270.8.
         * The fraction is not clamped; drawWave removes a ring before it passes 1.
         */
        final float getRadius() {
            float percent = 1.0f * (System.currentTimeMillis() - startTime) / mDuration;
            float start = mInitialRadius;
            return start + (mMaxRadius - mInitialRadius) * mInterpolator.getInterpolation(percent);
        }

        /**
         * Stays 1 for the first tenth of the lifetime (350 ms), then becomes int(30 × percent): 3
         * at 10 %, 15 at 50 %, and at most 29 just before the ring expires.
         */
        final int getStrokeWidth() {
            float percent = 1.0f * (System.currentTimeMillis() - startTime) / mDuration;
            return ((int) (10 * percent)) == 0 ? 1 : (int) (30 * percent);
        }
    }

    /**
     * The listener is called once the result text has faded in, at the end of startResultTextAnim.
     */
    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    private AnimationListener listener;

    /**
     * Takes effect on the next frame; no invalidate is requested here.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setAppLoading(String appLoading) {
        this.appLoading = appLoading;
    }

    private int scanningHeight;

    /**
     * Bottom of the status text line, measured during the last drawStatusText.
     */
    public int getScanningHeight() {
        return scanningHeight;
    }

    public long getStartScanAnimTime() {
        return startScanAnimTime;
    }

    /**
     * Returns the fixed 3600 ms value set in the field; nothing in this class changes it.
     */
    public long getLessScanAnimTime() {
        return lessScanAnimTime;
    }

    public void setBoostedText(String boostedText) {
        this.boostedText = boostedText;
    }

    public void setReleasedText(String releasedText) {
        this.releasedText = releasedText;
    }

    /**
     * Turns on the scan layer and starts three independent loops: ring spawning, wedge rotation
     * and per-frame redraws.
     */
    public void startAnim() {
        isDrawBoostView = true;
        start();
        startAngelAnim();
        invalidateAnimator.start();
    }

    /**
     * Animates the height field by diffY over 200 ms and calls updateSize on each step so the
     * wedge, rocket and cloud rectangles follow. Because centers use height / 2, the drawn center
     * moves by half of diffY: 1400 to 1300 moves centerY from 700 to 650. diffCenterY adds up the
     * full change in height.
     */
    public void moveTo(int diffY, Runnable onEnd) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(height, height + diffY);
        valueAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            diffCenterY += (value - height);
            height = value;
            updateSize();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }


    /**
     * Spots already visible vanish on the next frame, because drawLightSpots hides each disabled
     * particle.
     */
    public void hideSpots() {
        invalidSpotsNextTime = false;
    }

    /**
     * Starts both fades together, each lasting one second.
     */
    public void hideThing() {
        arcAnimation();
        internalRadiusAnimation();
    }

    /**
     * Moves the sweep gradient's stops over one second. While the value rises from 0.3 to 1, the
     * opaque stop moves out to the full turn, so the wedge fades. From 1 to 1.3, the transparent
     * stop moves from 0 to 0.3: at 1.3, everything up to 108° is transparent. When the final value
     * 1.3f arrives, isDrawInternalCircle is cleared.
     */
    private void arcAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.3f, 1, 1.3f);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            SweepGradient sweepGradient1;
            if (value <= 1) {
                sweepGradient1 = new SweepGradient(width / 2, height / 2, new int[]{
                        Color.parseColor("#00FFFFFF"), Color.WHITE
                }, new float[]{
                        0f, value
                });
            } else {
                sweepGradient1 = new SweepGradient(width / 2, height / 2, new int[]{
                        Color.parseColor("#00FFFFFF"), Color.WHITE
                }, new float[]{
                        value - 1, 1
                });
            }
            if (value == 1.3f) {
                this.isDrawInternalCircle = false;
            }
            mArcPain.setShader(sweepGradient1);
        });
        animator.setDuration(1000);
        animator.start();

    }

    /**
     * Animates alphaValue from 125 down to 0 over one second; drawCircle stops drawing the inner
     * disc once it reaches 0.
     */
    private void internalRadiusAnimation() {
        ValueAnimator radiusAnimator = ValueAnimator.ofInt(125, 0);
        radiusAnimator.addUpdateListener(animation -> alphaValue = (int) animation.getAnimatedValue());
        radiusAnimator.setDuration(1000);
        radiusAnimator.start();

    }

    /**
     * One full turn every 1.2 s, linear and repeating forever; reset cancels it.
     */
    public void startAngelAnim() {
        startScanAnimTime = System.currentTimeMillis();
        scanAnimator = ValueAnimator.ofInt(0, 360);
        scanAnimator.addUpdateListener(animation -> startAngle = (int) animation.getAnimatedValue());
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setDuration(1200);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.start();
    }

    /**
     * Starts from 178, the initial loadingAlpha, and reaches 0 after one second.
     */
    public void hideLoading() {
        ValueAnimator animator = ValueAnimator.ofInt(178, 0);
        animator.addUpdateListener(animation -> loadingAlpha = (int) animation.getAnimatedValue());
        animator.setDuration(1000);
        animator.start();

    }

    /**
     * Starts from the current generalValue, so calling it again partway through a fade does not
     * jump back up.
     */
    public void hideViews() {
        ValueAnimator animator = ValueAnimator.ofInt(generalValue, 0);
        animator.addUpdateListener(animation -> generalValue = (int) animation.getAnimatedValue());
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Fades mStatusPaint's own alpha from 255 to 0, ignoring whatever alpha it had before.
     */
    public void hideStatusText() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mStatusPaint.setAlpha(value);
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * appCountText takes each integer between start and end; drawAppCount shows it while the scan
     * layer is drawn.
     */
    public void startAppCountAnim(int start, int end, long dur) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(animation -> appCountText = (int) animation.getAnimatedValue());
        animator.setDuration(dur);
        animator.start();
    }

    /**
     * Slides the cloud's center from one radius left of the circle center to the center, with a
     * slight overshoot past it. A new RectF replaces the field on each frame.
     */
    private ValueAnimator startCloudAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(-mInitialRadius, 0);
        animator.addUpdateListener(animation -> cloudBitmapRectf = new RectF(width / 2 - mInitialRadius + (float) animation.getAnimatedValue(), height / 2 - mInitialRadius, width / 2 + mInitialRadius + (float) animation.getAnimatedValue(), height / 2 + mInitialRadius));
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        animator.setDuration(400);
        return animator;
    }

    /**
     * Slides the rocket's center from 2r left of the circle center to r − rocketWidth + 24dp right
     * of it. With r = 226.8, rocketWidth = 192.1 and 3 px per dp, it ends about 107 px right of
     * center.
     */
    private ValueAnimator startRocketAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(-mInitialRadius * 2, mInitialRadius - rocketWidth + DisplayUtils.dpToPxInt(getContext(), 24));
        animator.addUpdateListener(animation -> rocketF.set((int) (width / 2 - rocketWidth + (float) animation.getAnimatedValue()), (int) (height / 2 - rocketHeight), (int) (width / 2 + rocketWidth + (float) animation.getAnimatedValue()), (int) (height / 2 + rocketHeight)));
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        animator.setDuration(400);
        return animator;
    }

    private ValueAnimator startSmallBubbleAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(getContext(), 6.0f));
        animator.addUpdateListener(animation -> smallBubbleRadius = (float) animation.getAnimatedValue());
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        animator.setDuration(400);
        return animator;
    }

    private ValueAnimator startMiddleBubbleAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(getContext(), 8.0f));
        animator.addUpdateListener(animation -> middleBubbleRadius = (float) animation.getAnimatedValue());
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        animator.setDuration(400);
        return animator;
    }

    private ValueAnimator startBigBubbleAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(getContext(), 10.0f));
        animator.addUpdateListener(animation -> bigBubbleRadius = (float) animation.getAnimatedValue());
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        animator.setDuration(400);
        return animator;
    }

    /**
     * The color is set to white first because init left these paints transparent; setAlpha then
     * fades them in. When it ends, the listener is told and the per-frame redraw stops.
     */
    private ValueAnimator startResultTextAnim() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mBoostPaint.setColor(Color.WHITE);
            mReleasedPaint.setColor(Color.WHITE);
            mBoostPaint.setAlpha(value);
            mReleasedPaint.setAlpha(value);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
                invalidateAnimator.cancel();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        return animator;
    }

    /**
     * AnimatorSet.Builder.after makes the text fade wait for the cloud, rocket and big-bubble
     * animators. The second statement starts the small, middle and another big-bubble animator
     * together at the start. As a result, all movement runs for the first 400 ms and the text
     * fades in over the next 400 ms.
     */
    public void startResultAnim() {
        this.isDrawResultView = true;
        if (!invalidateAnimator.isRunning()) {
            invalidateAnimator.start();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(startResultTextAnim()).after(startBigBubbleAnim()).after(startRocketAnim()).after(startCloudAnim());
        set.play(startSmallBubbleAnim()).with(startMiddleBubbleAnim()).with(startBigBubbleAnim());
        set.start();
    }

    private ValueAnimator scaleYAnimator;

    /**
     * Restarts the per-frame redraw if needed, then scales the background from full height to
     * scale over duration. For example, 0.5 shrinks the gradient to the upper half.
     */
    public void startScaleYAnimation(float scale, long duration) {
        if (invalidateAnimator != null && !invalidateAnimator.isRunning()) {
            invalidateAnimator.start();
        }
        scaleYAnimator = ValueAnimator.ofFloat(1, scale);
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.addUpdateListener(animation -> scaleY = (float) animation.getAnimatedValue());
        scaleYAnimator.addListener(new AnimatorEndListener(){
            @Override
            public void onAnimationEnd(Animator animator) {

            }
        });
        scaleYAnimator.start();
    }

    private int targetCleanResultTitleX = 0;
    private int targetCleanResultTitleY = 0;
    private int targetCleanResultSizeX = 0;
    private int targetCleanResultSizeY = 0;
    private int targetSuccessTickerX = 0;
    private int targetSuccessTickerY = 0;
    private int targetSuccessTickerTranslationX = 0;
    private int targetSuccessTickerTranslationY = 0;
    private int targetSuccessTickerCenterX = 0;
    private int targetSuccessTickerCenterY = 0;

    /**
     * Scale that turns the main circle into the ticker's circle: a 108 px ticker gives 54 / 226.8
     * ≈ 0.238.
     */
    private float targetScale = 0f;

    AnimatorSet AdShrinkAnimation;

    /**
     * The order is required. drawResultPageText switches onDraw to the moving-text layout, the
     * text must be split before targets are measured, and calculateTargetPosition seeds the start
     * values that each animator captures when it is created. The four animators run together, with
     * lengths taken from maskAlphaAnimator. When all have ended, the ticker starts drawing, and
     * its own end stops the redraws.
     */
    public void startAdShrinkAnimation(Animator maskAlphaAnimator) {
        this.drawResultPageText = true;
        splitResultText();
        calculateTargetPosition();
        AdShrinkAnimation = new AnimatorSet();
        // An animator for empty text gets no listener and keeps ValueAnimator's default duration,
        // so it still has to finish before the set ends.
        ValueAnimator cleanResultTitleAnimation = getCleanResultTitleAnimation(maskAlphaAnimator);
        ValueAnimator cleanResultSizeAnimation = getCleanResultSizeAnimation(maskAlphaAnimator);
        ValueAnimator cleanResultCenterAnimation = getCleanResultCenterAnimation(maskAlphaAnimator);
        ValueAnimator cleanResultBottomAnimation = getCleanResultBottomAnimation(maskAlphaAnimator);
        AdShrinkAnimation.playTogether(cleanResultTitleAnimation, cleanResultSizeAnimation, cleanResultBottomAnimation, cleanResultCenterAnimation);
        AdShrinkAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drawSuccessTicker = true;
                ValueAnimator animator = successTicker.createAnimator();
                animator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (invalidateAnimator != null && invalidateAnimator.isRunning()) {
                            invalidateAnimator.cancel();
                        }
                    }
                });
                animator.start();
            }
        });
        AdShrinkAnimation.start();
    }

    /**
     * Restores the cut-out radii and the bottom alpha and clears all targets. It then seeds the
     * title and size start points from the centered boosted line that drawResultData drew, so the
     * move begins where the text already is. The size starts further right by the width of
     * boost_wave_view_boost_size formatted with an empty argument.
     */
    private void resetTargetPosition() {
        xferModeRadiusBig = bigRadius;
        xferModeRadiusSmall = smallRadius;
        resultBottomAlpha = 255;
        targetTotalWidth = 0;
        targetTotalHeight = 0;
        targetSuccessTickerTranslationX = 0;
        targetSuccessTickerTranslationY = 0;
        targetSuccessTickerCenterX = 0;
        targetSuccessTickerCenterY = 0;
        targetCleanResultTitleX = 0;
        targetCleanResultTitleY = 0;
        targetCleanResultSizeX = 0;
        targetCleanResultSizeY = 0;
        targetSuccessTickerX = 0;
        targetSuccessTickerY = 0;
        targetScale = 1;
        cleanResultTitleTextSize = mBoostPaint.getTextSize();
        cleanResultSizeTextSize = mBoostPaint.getTextSize();
        cleanResultTitleStartX = getTextStartX(mBoostPaint, boostedText, width);
        cleanResultSizeStartX = getTextStartX(mBoostPaint, boostedText, width) + getTextWidth(mBoostPaint, getResources().getString(R.string.boost_wave_view_boost_size, ""));
        cleanResultTitleStartY = getTextRealStartY(mBoostPaint, (int) (height / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 16)));
        cleanResultSizeStartY = getTextRealStartY(mBoostPaint, (int) (height / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 16)));

    }

    /**
     * centerX comes from the full view width and centerY from the reduced height field, the same
     * center the circle uses. The ticker is given its size, a center offset by the computed
     * translations, and half its width.
     */
    private void calculateTargetPosition() {
        int centerX = getWidth() / 2;
        int centerY = height / 2;
        resetTargetPosition();
        calculateTargetPositionX();
        calculateTargetPositionY();
        int sdkInt = Build.VERSION.SDK_INT;
        successTicker.setGeometry(successTickerWidth,
                successTickerHeight,
                centerX + targetSuccessTickerTranslationX,
                centerY + targetSuccessTickerTranslationY, successTickerWidth / 2);
        targetScale = successTickerWidth / 2.0f / mInitialRadius;
    }

    /**
     * Lays out one row: ticker, padding, then the wider of the title and size lines at their final
     * sizes, with the row centered horizontally. For example, ticker 108 + padding 30 + text 260 =
     * 398 on a center of 540 gives ticker x 341, ticker center 395, translationX −145 and text x
     * 479. The paint's text size is restored after each measurement so the centered layout is
     * unchanged.
     */
    private void calculateTargetPositionX() {
        int centerX = getWidth() / 2;
        targetTotalWidth += successTickerWidth + textPaddingStart;
        int titleWidth = 0;
        int sizeWidth = 0;
        float textSize = mBoostPaint.getTextSize();
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            mBoostPaint.setTextSize(cleanedResultTitleTextSize);
            titleWidth = getTextWidth(mBoostPaint, cleanResultTitle);
            mBoostPaint.setTextSize(textSize);
        }
        textSize = mBoostPaint.getTextSize();
        if (!TextUtils.isEmpty(cleanSize)) {
            mBoostPaint.setTextSize(cleanedResultSizeTextSize);
            sizeWidth = getTextWidth(mBoostPaint, cleanSize);
            titleWidth = titleWidth < sizeWidth ? sizeWidth : titleWidth;
            mBoostPaint.setTextSize(textSize);
        }
        targetTotalWidth = targetTotalWidth + titleWidth;
        targetSuccessTickerX = centerX - (targetTotalWidth / 2);
        targetSuccessTickerCenterX = targetSuccessTickerX + (successTickerWidth / 2);
        targetSuccessTickerTranslationX = targetSuccessTickerCenterX - centerX;
        targetCleanResultTitleX = targetSuccessTickerX + successTickerWidth + textPaddingStart;
        targetCleanResultSizeX = targetCleanResultTitleX;
    }

    /**
     * Stacks title, padding and size into one block. A single remaining line takes the 20sp size.
     * The ticker center sits at half the top band plus 6dp, and the block is centered on half the
     * band. Title 50, size 70 and padding 12 give a block of 132; a 252 px band puts the title at
     * 126 − 66 = 60 and the size at 122. translationY is taken before the status bar height is
     * added, so only the absolute target fields include it.
     */
    private void calculateTargetPositionY() {
        int centerY = height / 2;
        targetTotalHeight = successTickerHeight;
        int titleHeight = 0;
        int totalHeight = 0;
        int lineCount = 0;
        float textSize = mBoostPaint.getTextSize();
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            mBoostPaint.setTextSize(cleanedResultTitleTextSize);
            titleHeight = getTextHeight(mBoostPaint);
            mBoostPaint.setTextSize(textSize);
            totalHeight = titleHeight;
            lineCount = 1;
        }
        textSize = mBoostPaint.getTextSize();
        if (!TextUtils.isEmpty(cleanSize)) {
            lineCount += 1;
            mBoostPaint.setTextSize(cleanedResultSizeTextSize);
            int sizeHeight = getTextHeight(mBoostPaint);
            totalHeight = totalHeight != 0 ? sizeHeight + (totalHeight + textPaddingTop) : sizeHeight;
            mBoostPaint.setTextSize(textSize);
        }
        if (lineCount == 1) {
            cleanedResultTitleTextSize = cleanedResultSizeTextSize;
        }
        targetTotalHeight = Math.max(targetTotalHeight, totalHeight);
        targetSuccessTickerCenterY = resultPageMarginTop / 2 + scanDesTextMarginTop;
        targetSuccessTickerTranslationY = targetSuccessTickerCenterY - centerY;
        targetSuccessTickerY = targetSuccessTickerCenterY - (successTickerHeight / 2);
        targetCleanResultTitleY = resultPageMarginTop / 2 - (totalHeight / 2);
        targetCleanResultSizeY = targetCleanResultTitleY + titleHeight + (titleHeight != 0 ? textPaddingTop : 0);
        int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
        targetSuccessTickerCenterY += statusBarHeight;
        targetSuccessTickerY += statusBarHeight;
        targetCleanResultTitleY += statusBarHeight;
        targetCleanResultSizeY += statusBarHeight;
    }

    /**
     * Moves the title's position and text size linearly from the seeded start toward the targets,
     * casting the size to int on each frame: going from 72 to 42, a fraction of 0.5 gives 57.
     */
    private ValueAnimator getCleanResultTitleAnimation(Animator maskAlphaAnimator) {
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0, 1);
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            int startX = cleanResultTitleStartX;
            int startY = cleanResultTitleStartY;
            float startTextSize = cleanResultTitleTextSize;
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    cleanResultTitleStartX = (int) (startX + (targetCleanResultTitleX - startX) * fraction);
                    cleanResultTitleStartY = (int) (startY + (targetCleanResultTitleY - startY) * fraction);
                    cleanResultTitleTextSize = (int) (startTextSize + (cleanedResultTitleTextSize - startTextSize) * fraction);
                }
            });
            alphaAnimation.setDuration(maskAlphaAnimator.getDuration());
        }
        return alphaAnimation;
    }

    /**
     * Same interpolation as the title, applied to the size line's start point and text size.
     */
    private ValueAnimator getCleanResultSizeAnimation(Animator maskAlphaAnimator) {
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0, 1);
        if (!TextUtils.isEmpty(cleanSize)) {
            int startX = cleanResultSizeStartX;
            int startY = cleanResultSizeStartY;
            float startTextSize = cleanResultSizeTextSize;
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    cleanResultSizeStartX = (int) (startX + (targetCleanResultSizeX - startX) * fraction);
                    cleanResultSizeStartY = (int) (startY + (targetCleanResultSizeY - startY) * fraction);
                    cleanResultSizeTextSize = (int) (startTextSize + (cleanedResultSizeTextSize - startTextSize) * fraction);
                }
            });
            alphaAnimation.setDuration(maskAlphaAnimator.getDuration());
        }
        return alphaAnimation;
    }

    /**
     * Fades the released line twice as fast as the mask: 255 × (1 − fraction), so a fraction of
     * 0.25 gives 191.
     */
    private ValueAnimator getCleanResultBottomAnimation(Animator maskAlphaAnimator) {
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0, 1);
        if (!TextUtils.isEmpty(releasedText)) {
            alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float fraction = (float) animator.getAnimatedValue();
                    resultBottomAlpha = (int) (255 * (1 - fraction));
                }
            });
            alphaAnimation.setDuration(maskAlphaAnimator.getDuration() / 2);
        }
        return alphaAnimation;
    }

    /**
     * Captures every starting value once, then on each frame moves the scene offset toward the
     * ticker, scales the radii toward targetScale, and fades the center alpha. It also shrinks the
     * cut-outs and bubbles, collapses rocketF toward its own center, and rebuilds the clip path
     * with a shrinking side circle. At a fraction of 0.5 with a target of 0.238, resultScale is
     * 0.619 and mInitialRadius becomes (int)(226.8 × 0.619) = 140.
     */
    private ValueAnimator getCleanResultCenterAnimation(Animator maskAlphaAnimator) {
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0f, 1f);
        final float startScale = resultScale;
        final float startRadius = mInitialRadius;
        final float startMiddleRaius = middleRadius;
        final int startTranslateX = moveTranslateX;
        final int startTranslateY = moveTranslateY;
        final float startBigRadius = bigRadius;
        final float startSmallRadius = smallRadius;
        final float startBigBubbleRadius = bigBubbleRadius;
        final float startSmallBubbleRadius = smallBubbleRadius;
        final float startMiddleBubbleRadius = middleBubbleRadius;
        final float startRocketWidth = rocketWidth;
        // Fallback bounds for the rocket if none exist yet, placed 24dp right of the center.
        if (rocketF == null) {
            rocketF = new Rect();
            rocketF.set((int) (width / 2 - rocketWidth + DisplayUtils.dpToPxInt(getContext(), 24)), (int) (height / 2 - rocketHeight), (int) (width / 2 + rocketWidth + DisplayUtils.dpToPxInt(getContext(), 24)), (int) (height / 2 + rocketHeight));
        }
        final Rect startRocket = new Rect(rocketF);
        final int startRocketCenterX = (startRocket.left + startRocket.right) / 2;
        final int startRocketCenterY = (startRocket.top + startRocket.bottom) / 2;
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                moveTranslateX = (int) (startTranslateX + (targetSuccessTickerTranslationX - startTranslateX) * fraction);
                moveTranslateY = (int) (startTranslateY + (targetSuccessTickerTranslationY - startTranslateY) * fraction);
                resultScale = startScale + (targetScale - startScale) * fraction;
                mInitialRadius = (int) (startRadius * resultScale);
                middleRadius = (int) (startMiddleRaius * resultScale);
                resultCenterAlpha = (int) (255 * (1 - fraction));
                xferModeRadiusBig = startBigRadius * (1 - fraction);
                xferModeRadiusSmall = startSmallRadius * (1 - fraction);
                bigBubbleRadius = startBigBubbleRadius * (1 - fraction);
                smallBubbleRadius = startSmallBubbleRadius * (1 - fraction);
                middleBubbleRadius = startMiddleBubbleRadius * (1 - fraction);
                rocketWidth = startRocketWidth * (1 - fraction);
                rocketF.left = startRocket.left + (int) ((startRocketCenterX - startRocket.left) * fraction);
                rocketF.top = startRocket.top + (int) ((startRocketCenterY - startRocket.top) * fraction);
                rocketF.right = startRocket.right + (int) ((startRocketCenterX - startRocket.right) * fraction);
                rocketF.bottom = startRocket.bottom + (int) ((startRocketCenterY - startRocket.bottom) * fraction);
                rocketclipPath = new Path();
                rocketclipPath.moveTo(width / 2, height / 2 + mInitialRadius);
                rocketclipPath.addCircle(width / 2, height / 2, mInitialRadius, android.graphics.Path.Direction.CW);
                rocketclipPath.addCircle(width / 2 + mInitialRadius + DisplayUtils.dpToPxInt(getContext(), 6) * (1 - fraction), height / 2, (1 - fraction) * DisplayUtils.dpToPx(getContext(), 26.0f), android.graphics.Path.Direction.CW);
                rocketclipPath.close();
            }
        });
        alphaAnimation.setDuration(maskAlphaAnimator.getDuration());
        return alphaAnimation;
    }

    /**
     * Detaching stops all loops and frees the bitmap through reset.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Stops ring spawning, cancels the running animators and clears the rings. It also detaches
     * and drops the rocket drawable, recycles the cloud bitmap, and nulls mCreateCircle. A post
     * already queued finds mIsRunning false and does nothing.
     */
    private void reset() {
        stop();
        if (invalidateAnimator != null && invalidateAnimator.isRunning()) {
            invalidateAnimator.cancel();
        }
        if (mCircleList != null) {
            mCircleList.clear();
        }
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
            scanAnimator.addUpdateListener(null);
        }
        if (scaleYAnimator != null && scaleYAnimator.isRunning()) {
            scaleYAnimator.cancel();
            scaleYAnimator.addUpdateListener(null);
        }
        if (AdShrinkAnimation != null && AdShrinkAnimation.isRunning()) {
            AdShrinkAnimation.cancel();
            AdShrinkAnimation.addListener(null);
        }
        if (rocketDrawable != null) {
            rocketDrawable.setCallback(null);
        }
        rocketDrawable = null;
        if (cloudBitmap != null) {
            cloudBitmap.recycle();
        }
        cloudBitmap = null;
        mCreateCircle = null;
    }

    /**
     * Implemented by callers that need to know when the result text has finished fading in.
     */
    public interface AnimationListener {
        void onAnimationFinished();
    }
}
