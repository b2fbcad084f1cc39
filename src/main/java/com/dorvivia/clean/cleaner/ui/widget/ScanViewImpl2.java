/*
 * Draws and animates a junk-scan screen. It shows a gradient background, orbiting particles,
 * rotating arcs, a junk-size number with its unit and description lines, then a broom with stars,
 * and at the end a tick with two result texts. Each public ScanView trigger posts a message
 * through handlerThreadUtil, and onHandleMessage routes it to the matching *ForReal method. Those
 * methods build ValueAnimators whose listeners only write fields, while the repeating
 * invalidateAnimator calls postInvalidate so render repaints from those fields. onSizeChanged must
 * run before any phase, because every radius, centre, text position, star rectangle, broom path
 * and shrink distance is derived from the view size. onDetachedFromWindow calls reset, which
 * cancels the animators and quits the handler.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cleanapps.master.R;
import com.cleanapps.master.R;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.loading.IndicatorAnimator;
import com.dorvivia.clean.widgets.loading.SpinnerIndicator;

/**
 * 扫描页View
 */

public class ScanViewImpl2 extends ScanView implements BackgroundHandler.MessageListener {
    /** message type*/
    private static final int START_SCAN_ANIMATION = 256;
    /**
     * Message codes read by handleAnimationMessage; each code selects exactly one *ForReal method,
     * so every value here has to stay distinct from the others.
     */
    private static final int SCAN_OVER = 257;
    private static final int SCAN_OVER_PERFECT = 258;
    private static final int START_CLEAN_ANIMATION = 259;
    private static final int SHOW_CLEANED_ANIMATION = 260;
    private static final int SHOW_PERFECT_CLEANED_ANIMATION = 261;
    private static final int SHOW_BROOM_ANIMATION = 262;
    private static final int SHRINK_VIEW = 263;
    private static final int EXPAND_VIEW = 264;
    private static final int STOP_PARTICLE_ANIMATION = 265;
    private static final int START_SCALEY_ANIMATION = 272;
    private static final int START_AD_SHRINK_ANIMATION = 273;
    private static final int CENTER_TEXT_BG = 274;

    /**
     * Created as the last step of init. Every public animation trigger obtains its message from
     * this object, and reset calls quit on it when the view is detached.
     */
    private BackgroundHandler handlerThreadUtil;

    /**
     * Dispatches one posted message. SHRINK_VIEW carries a String and START_AD_SHRINK_ANIMATION
     * carries an Animator in msg.obj, so the casts depend on the matching post methods filling obj
     * with those types. Codes not listed fall through to default and are ignored.
     */
    private void handleAnimationMessage(Message msg) {
        switch (msg.what) {
        case START_SCAN_ANIMATION:
            startScanAnimationForReal();
            break;
        case SCAN_OVER:
            scanOverForReal();
            break;
        case SCAN_OVER_PERFECT:
            scanOverPerfectForReal();
            break;
        case START_CLEAN_ANIMATION:
            startCleanAnimationForReal();
            break;
        case SHOW_CLEANED_ANIMATION:
            showCleanedAnimationForReal();
            break;
        case SHOW_PERFECT_CLEANED_ANIMATION:
            showPerfectCleanedAnimationForReal();
            break;
        case SHOW_BROOM_ANIMATION:
            showBroomAnimationForReal();
            break;
        case SHRINK_VIEW:
            shrinkViewForReal((String) msg.obj);
            break;
        case EXPAND_VIEW:
            expandViewForReal();
            break;
        case STOP_PARTICLE_ANIMATION:
            stopParticleAnimationForReal();
            break;
        case START_SCALEY_ANIMATION: {
            // The "targetScale" and "duration" keys must match the ones startScaleYAnimation
            // writes into the Bundle; a missing key would read as 0.
            Bundle bundle = msg.getData();
            startScaleYAnimationForReal(bundle.getFloat("targetScale"),
                    bundle.getLong("duration"));
            break;
        }
        case START_AD_SHRINK_ANIMATION:
            startAdShrinkAnimationForReal((Animator) msg.obj);
            break;
        case CENTER_TEXT_BG:
            // Posted once, by the first setCenterText call with a positive total. It starts a 4000
            // ms animation across four colors and keeps the set in backGroundAnimatorSet so that
            // later phases can cancel it before replacing it.
            backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#FAA421"),
                    Color.parseColor("#40BA2C"), Color.parseColor("#F3D513"),
                    Color.parseColor("#9DCF33"), 4000);
            backGroundAnimatorSet.start();
            break;

        default:
            break;

        }

    }

    /**
     * A view built from code passes null attributes, so the styled dimensions and text sizes stay
     * at the int default 0 rather than the 22 px fallbacks that init applies when attributes
     * exist.
     */
    public ScanViewImpl2(Context context) {
        super(context);
        init(null);
    }

    public ScanViewImpl2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScanViewImpl2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Reads the styled attributes first, because initCenterText, initDescText and initCircles
     * build their paints from the sizes, widths and color read here. Field initializers have
     * already run by this point, so the dp-based constants declared below are available, but every
     * size-derived value is still 0 until onSizeChanged.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ScanViewImpl);
            // Text sizes fall back to 22 px, and widths and the radius fall back to 0.
            scanDesTextMarginTop = typedArray.getDimensionPixelOffset(R.styleable.ScanViewImpl_scanDesTextMarginTop, 0);
            innerCircleWidth = typedArray.getDimensionPixelOffset(R.styleable.ScanViewImpl_innerCircleWidth, 0);
            outerCircleWidth = typedArray.getDimensionPixelOffset(R.styleable.ScanViewImpl_outerCircleWidth, 0);
            littleCircleRadius = typedArray.getDimensionPixelOffset(R.styleable.ScanViewImpl_littleCircleRadius, 0);
            outerCircleColor = typedArray.getColor(R.styleable.ScanViewImpl_outerCircleColor, Color.WHITE);
            scanDesTextSize = typedArray.getDimensionPixelSize(R.styleable.ScanViewImpl_scanDesTextSize, 22);
            junkFileDesTextSize = typedArray.getDimensionPixelSize(R.styleable.ScanViewImpl_junkFileDesTextSize, 22);
            centerTextSize = typedArray.getDimensionPixelSize(R.styleable.ScanViewImpl_centerTextSize, 22);
            // The TypedArray is recycled as soon as all values have been copied into fields;
            // nothing reads it after this.
            typedArray.recycle();
        }

        // Repaint driver: the animated value itself is ignored, and each frame only triggers a
        // redraw, so the 0..600 range and the 10 s duration matter only because the animator
        // repeats forever. The scan fade-in, the perfect-clean phase and the scaleY phase start
        // it; the end of the broom animation, the end of the success tick and reset cancel it.
        invalidateAnimator = ValueAnimator.ofInt(0, 600);
        invalidateAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // postInvalidate is the View method that may be called from any thread; it
                // schedules onDraw on the UI thread.
                ScanViewImpl2.this.postInvalidate();
            }

        });
        invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
        invalidateAnimator.setDuration(10000);

        // Each helper only builds paints and objects. Positions computed here from the still-zero
        // geometry are recalculated in onSizeChanged.
        initBackground();
        initParticle();
        initCenterText();
        initDescText();
        initCircles();
        initStarts();
        initBroom();
        initCleanResult();
        // The success tick indicator is created up front, but render draws it only after
        // drawSuccessTicker turns true at the end of the ad-shrink animation.
        successTicker = new SpinnerIndicator(getContext());
        // Built last, because messages handled through it call the *ForReal methods, which expect
        // the paints and animators above to exist.
        handlerThreadUtil = new BackgroundHandler("workerThread", this, (byte) 0);
    }

    /**
     * Background shape that draws with backPaint and produces the color animations stored in
     * backGroundAnimatorSet.
     */
    private GradientShape backGround;

    /**
     * backPaint is shared with the GradientBar, so the LinearGradient shader set in setBackGround
     * is what the bar paints with. scaleY starts at 1 so render draws the background at full
     * height.
     */
    private void initBackground() {
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backGround = new GradientBar(backPaint, backLocations, backColors);
        scaleY = 1.0f;
    }

    /**
     * At construction innerCircleRadius, width and height are still 0. setParticle copies the real
     * geometry into the system after each size change and then reinitialises the particles.
     */
    private void initParticle() {
        mDotPaint = new Paint();
        mDotPaint.setColor(Color.WHITE);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);
        particles = new RotatingParticleSystem(innerCircleRadius, width, height, mDotMaxVelocity,
                mDotMinVelocity, mDotMaxRadius);
    }

    /** Star bitmap drawn around the broom. */
    private Bitmap starBitmap;
    /**
     * Source rectangle covering the whole star bitmap, so each drawBitmap call scales the full
     * image into one of the four destination rectangles.
     */
    private Rect starBitmapRect;
    /**
     * Destination rectangles for the four stars. setStar places them to the right of the centre,
     * and drawStar rotates each one to its own angle.
     */
    private RectF starRectOne;
    private RectF starRectTwo;
    private RectF starRectThree;
    private RectF starRectFour;
    /** 星星起始的横坐标 */
    private int starStartX;
    /** scanOver后星星动画 */
    private DashPathEffect starDashEffect;

    /**
     * 初始化星星图片
     */
    private void initStarts() {
        // Decoded once per view; reset drops the reference, and drawStar draws from this bitmap
        // whenever hasBroom is set.
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_star);
        starBitmapRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
    }

    /**
     * The centre shows "0" with unit "KB" until formatCenterText replaces both. The unit paint is
     * a quarter of the number size; for example centerTextSize 88 gives a unit size of 22.
     */
    private void initCenterText() {
        centerText = "0";
        centerDesText = "KB";
        centerTextPaint = new TextPaint();
        centerTextPaint.setColor(Color.WHITE);
        centerTextPaint.setTextSize(centerTextSize);
        centerTextPaint.setAntiAlias(true);
        centerDesTextPaint = new TextPaint();
        centerDesTextPaint.setColor(Color.WHITE);
        centerDesTextPaint.setTextSize(centerTextSize / 4);
        centerDesTextPaint.setAntiAlias(true);
    }

    /** Paint for scanDes and junkFile des. */
    private TextPaint scanDesTextPaint;
    /** scanDes float margin from the outer circle. */
    private int scanDesTextMarginTop;
    /** scanDes font size. */
    private int scanDesTextSize;
    /** scanDes font X location. */
    private int scanDesTextStartX;
    /** scanDes font Y location. */
    private int scanDesTextStartY;
    /** scanDes text */
    private String scanDesText;
    /** junkFile des font size */
    private int junkFileDesTextSize;
    /** junkFile des font x location */
    private int scanJunkTextStartX;
    /** junkFile des font y location */
    private int scanJunkTextStartY;
    /** junkFile des text */
    private String desText;
    /** junkFile des text color */
    private int junkFileDesTextColor;
    /** flag for whether you need to cut the text after refreshing the desText
     * reset to true on startAnimation，set to false after receiving the scanOver event. */
    private boolean restrictedDesLength;
    /** junkFile text height. */
    private int scanDesTextHeight;


    /**
     * desText starts as a single space, not an empty string, so the TextUtils.isEmpty check in
     * drawDesText does not skip it. scanDesTextHeight is measured once here at scanDesTextSize and
     * is not updated when that paint size later changes.
     */
    private void initDescText() {
        desText = " ";
        junkFileDesTextColor = Color.WHITE;
        scanDesTextPaint = new TextPaint();
        scanDesTextPaint.setColor(junkFileDesTextColor);
        scanDesTextPaint.setTextSize(scanDesTextSize);
        scanDesTextPaint.setAntiAlias(true);
        // The height is taken at scanDesTextSize but is also used as the spacing step for the
        // junk-file line, which is drawn at junkFileDesTextSize.
        scanDesTextHeight = getTextHeight(scanDesTextPaint);
    }

    /**
     * Three stroke paints: the outer arcs take the styled color and width, the inner gradient arc
     * and the transition arc use innerCircleWidth. transitionPaint also draws the dashed circle
     * and the star bitmaps, which is why drawStars resets its path effect and alpha afterwards.
     */
    private void initCircles() {
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setColor(outerCircleColor);
        outerCirclePaint.setStrokeWidth(outerCircleWidth);
        outerCirclePaint.setStyle(Paint.Style.STROKE);

        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setColor(Color.WHITE);
        innerCirclePaint.setStrokeWidth(innerCircleWidth);
        innerCirclePaint.setStyle(Paint.Style.STROKE);

        transitionPaint = new Paint();
        transitionPaint.setStrokeWidth(innerCircleWidth);
        transitionPaint.setColor(Color.WHITE);
        transitionPaint.setAntiAlias(true);
        transitionPaint.setStyle(Paint.Style.STROKE);
        transitionPaint.setStrokeCap(Cap.ROUND);
    }

    private void initBroom() {
        // Tension 1.2 makes the broom rise and the stars grow slightly past their end values
        // before settling back.
        overshootInterpolator = new OvershootInterpolator(1.2f);
        broomDrawable =
                ResourcesCompat.getDrawable(getResources(), R.drawable.pic_swipe, getContext()
                        .getTheme());
        // Uses broomWidth and centres that are still 0 here; setBroom replaces these bounds once
        // the size is known.
        broomRect = new Rect(centerX - broomWidth / 2, centerY - broomWidth / 2 + innerCircleRadius
                * 2, centerX + broomWidth / 2, centerY + broomWidth / 2 + innerCircleRadius * 2);
    }

    /**
     * Result-page text stays hidden until startAdShrinkAnimationForReal sets drawResultPageText.
     * resultScale 1 and full alpha mean the broom and stars are drawn at normal size until the
     * centre animation shrinks and fades them.
     */
    private void initCleanResult() {
        drawResultPageText = false;
        cleanResultTitlePaint = new TextPaint();
        cleanResultTitlePaint.setAntiAlias(true);
        cleanResultTitlePaint.setColor(Color.WHITE);
        cleanResultSizePaint = new TextPaint();
        cleanResultSizePaint.setAntiAlias(true);
        cleanResultSizePaint.setColor(Color.WHITE);
        resultScale = 1f;
        resultBroomAndStarsAlpha = 0xff;
    }

    /**
     * setBaseParam has to come first, because every later step reads the width, height, centre and
     * radii it computes. setStar receives the current resultScale, which is 1 unless a result
     * animation has already changed it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setBaseParam();
        setBackGround();
        setParticle();
        setCircle();
        setAllText();
        setStar(resultScale);
        setBroom();
        setShrink();
    }

    /**
     * 中心点的位置
     */
    private int centerX, centerY;
    /** the inner circle radius */
    private int innerCircleRadius;
    /** the outer circle radius */
    private int outerCircleRadius;
    /** the radius of the white point in the inner circle. */
    private int littleCircleRadius;
    /** the width of the inner circle stroke. */
    private int innerCircleWidth;
    /** diffSpace is the space between inner and outer circle. */
    private int diffSpace;
    /**
     * Stroke width of the three outer arcs, read from the styled attributes (0 when the view is
     * built without attributes).
     */
    private int outerCircleWidth;
    private int outerCircleColor;
    private Paint outerCirclePaint;
    private Paint innerCirclePaint;
    /**
     * SweepGradient centred on the view centre. It is recreated in setCircle whenever the centre
     * moves and is installed on innerCirclePaint.
     */
    private Shader innerCircleShader;
    /**
     * Bounding boxes for drawArc: outerRectF spans the outer radius, and innerRectF is inset by
     * diffSpace on every side so it matches the inner radius.
     */
    private RectF outerRectF;
    private RectF innerRectF;

    /** width of the view. */
    private int width;
    /** height of the view. */
    private int height;

    /** the distance the circles move up after scanOver. */
    private int moveDistanceY;

    /**
     * Derives all geometry from the view size. For example width 1080 gives innerCircleRadius
     * (int)226.8 = 226, diffSpace (int)43.2 = 43 and outerCircleRadius 269. The centre sits 100 px
     * above the vertical middle. moveDistanceY is how far scanOver later slides the circles
     * upward.
     */
    private void setBaseParam() {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2 - 100;
        innerCircleRadius = (int)(width * 0.21);
        diffSpace = (int)(width * 0.04);
        outerCircleRadius = innerCircleRadius + diffSpace;
        // 中间点的y坐标，减去外圈半径，再减去文字到圆环的距离，再减去圆环距离顶部的高度
        moveDistanceY = centerY - outerCircleRadius
                - DisplayUtils.dpToPx(getContext(), 56)
                - getResources().getDimensionPixelOffset(R.dimen.scan_view_margin_top);
        // From API 19 the status bar height is also subtracted, so the raised circle does not
        // slide up under the bar.
        if (Build.VERSION.SDK_INT >= 19) {
            moveDistanceY -= ViewUtils.getStatusBarHeight(getContext());
        }
    }

    /**
     * Vertical gradient over the full view height. The first color stays solid down to 20% of the
     * height because of the 0.2 stop and CLAMP mode, then blends into the second color at the
     * bottom.
     */
    private void setBackGround() {
        LinearGradient lg = new LinearGradient(0, 0, 0, height, backColors, backLocations,
                Shader.TileMode.CLAMP);
        backPaint.setShader(lg);
        backGround.width = width;
        backGround.height = height;
    }

    private void setParticle() {
        // Only a RotatingParticleSystem receives the new geometry and reinitialisation; any other
        // ParticleSystem keeps the values it was constructed with.
        if (particles instanceof RotatingParticleSystem) {
            RotatingParticleSystem rotatingParticles = (RotatingParticleSystem)particles;
            rotatingParticles.particleCount = FIX_DOT_NUMBER;
            rotatingParticles.innerRadius = innerCircleRadius;
            rotatingParticles.maxAlpha = mDotMaxAlpha;
            rotatingParticles.minAlpha = mDotMinAlpha;
            rotatingParticles.width = width;
            rotatingParticles.height = height;
            rotatingParticles.maxSpeed = mDotMaxVelocity;
            rotatingParticles.minSpeed = mDotMinVelocity;
            rotatingParticles.maxRadius = mDotMaxRadius;
            rotatingParticles.minRadius = mDotMinRadius;
            // The arguments are passed as (centerY, centerX), in that order.
            particles.initParticles(centerY, centerX);
        }

    }

    /**
     * Builds both arc rectangles from the centre and radii. With centre (540, 860) and radii 269
     * and 226, outerRectF is 271,591..809,1129 and innerRectF is 314,634..766,1086.
     */
    private void setCircle() {
        int left = centerX - outerCircleRadius;
        int top = centerY - outerCircleRadius;
        int right = left + outerCircleRadius * 2;
        int bottom = top + outerCircleRadius * 2;
        outerRectF = new RectF(left, top, right, bottom);
        innerRectF =
                new RectF(left + diffSpace, top + diffSpace, right - diffSpace, bottom - diffSpace);
        // The gradient runs from fully transparent at angle 0 to white at 90% of the turn and
        // stays white after that. Because drawCircle rotates the canvas, the fading tail turns
        // together with the arc.
        innerCircleShader = new SweepGradient(centerX, centerY, transGradientColors, circleLocations);
        innerCirclePaint.setShader(innerCircleShader);
    }

    /**
     * Y value for drawText of the centre number, produced by getTextRealStartY from a top
     * position.
     */
    private int centerTextStartY;

    /**
     * Y value for drawText of the unit text. setAllText and the shrink and expand size animators
     * recompute it.
     */
    private int unitTextStartY;
    /**
     * 文字居中
     */
    private void setAllText() {
        // Passes centerY minus half the number's height, so the number is vertically centred on
        // the circle centre.
        centerTextStartY =
                getTextRealStartY(centerTextPaint, centerY - getTextHeight(centerTextPaint) / 2);
        // The local variable shadows the field until the assignment below. The unit is placed at
        // the bottom of the number minus 22/12 of its own height; for example a number height of
        // 60 and a unit height of 15 give centerY + 30 - 27 = centerY + 3.
        int unitTextStartY =
                centerY + getTextHeight(centerTextPaint) / 2 - getTextHeight(centerDesTextPaint)
                        * 22 / 12;
        this.unitTextStartY = getTextRealStartY(centerDesTextPaint, unitTextStartY);
        scanDesTextStartX = getTextStartX(scanDesTextPaint, scanDesText, width);
        // The scan description is anchored at the bottom edge of the outer circle, and drawDesText
        // adds scanDesTextMarginTop when it draws.
        scanDesTextStartY = getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius);
        // 扫描信息的X,Y坐标
        scanJunkTextStartX = getTextStartX(scanDesTextPaint, desText, width);
        // The junk-file line sits one description-line height plus the top margin below the outer
        // circle, so it appears under the scan description.
        scanJunkTextStartY = getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius
                + scanDesTextMarginTop + scanDesTextHeight);
    }

    /**
     * 设置清理完成时星星的位置，以及虚线图的设置
     * @param scale 星星图标缩放比例
     */
    private void setStar(float scale) {
        // Star sizes scale with the inner radius. For r = 226 and scale 1: first 56, second
        // (int)33.6 = 33, third (int)72.8 = 72, fourth (int)44.8 = 44. Only the second, third and
        // fourth widths include scale.
        int firstWidth = innerCircleRadius / 4;
        int secondWidth = (int)(firstWidth * 0.6 * scale);
        int thirdWidth = (int)(firstWidth * 1.3 * scale);
        int fourthWidth = (int)(firstWidth * 0.8 * scale);
        // The rectangles are reused instead of reallocated because getCleanResultCenterAnimation
        // calls setStar on every animation frame.
        if (starRectOne == null) {
            starRectOne =
                    new RectF(centerX + innerCircleRadius - firstWidth / 2, centerY - firstWidth
                            / 2, centerX + innerCircleRadius + firstWidth / 2, centerY + firstWidth
                            / 2);
        } else {
            starRectOne.left = centerX + innerCircleRadius - firstWidth / 2;
            starRectOne.top = centerY - firstWidth / 2;
            starRectOne.right = centerX + innerCircleRadius + firstWidth / 2;
            starRectOne.bottom = centerY + firstWidth / 2;
        }

        if (starRectTwo == null) {
            starRectTwo =
                    new RectF(centerX + innerCircleRadius - secondWidth / 2, centerY - secondWidth
                            / 2, centerX + innerCircleRadius + secondWidth / 2, centerY
                            + secondWidth / 2);
        } else {
            starRectTwo.left = centerX + innerCircleRadius - secondWidth / 2;
            starRectTwo.top = centerY - secondWidth / 2;
            starRectTwo.right = centerX + innerCircleRadius + secondWidth / 2;
            starRectTwo.bottom = centerY + secondWidth / 2;
        }

        if (starRectThree == null) {
            starRectThree =
                    new RectF(centerX + innerCircleRadius - thirdWidth / 2, centerY - thirdWidth
                            / 2, centerX + innerCircleRadius + thirdWidth / 2, centerY + thirdWidth
                            / 2);
        } else {
            starRectThree.left = centerX + innerCircleRadius - thirdWidth / 2;
            starRectThree.top = centerY - thirdWidth / 2;
            starRectThree.right = centerX + innerCircleRadius + thirdWidth / 2;
            starRectThree.bottom = centerY + thirdWidth / 2;
        }

        if (starRectFour == null) {
            // The fourth star sits half a radius right of the centre and a quarter radius up, with
            // a third of its width on each side rather than half.
            starRectFour =
                    new RectF(centerX + innerCircleRadius / 2 - fourthWidth / 3, centerY
                            - innerCircleRadius / 4 - fourthWidth / 3, centerX
                            + innerCircleRadius / 2 + fourthWidth / 3, centerY
                            - innerCircleRadius / 4 + fourthWidth / 3);
        } else {
            starRectFour.left = centerX + innerCircleRadius / 2 - fourthWidth / 3;
            starRectFour.top = centerY - innerCircleRadius / 4 - fourthWidth / 3;
            starRectFour.right = centerX + innerCircleRadius / 2 + fourthWidth / 3;
            starRectFour.bottom = centerY - innerCircleRadius / 4 + fourthWidth / 3;
        }

        // Gap lengths for the dashed circle are taken from the current star rectangle widths
        // multiplied by scale.
        int firstLength = (int)((starRectOne.right - starRectOne.left) * scale);
        int secondLength = (int)((starRectTwo.right - starRectTwo.left) * scale);
        int thirdLength = (int)((starRectThree.right - starRectThree.left) * scale);
        // 设置虚线图
        int totalLength = innerCircleRadius * 6;
        int interval = (int)(DisplayUtils.dpToPx(getContext(), 3) * scale);
        int interval2 = (int)(DisplayUtils.dpToPx(getContext(), 2) * scale);
        int interval3 = (int)(DisplayUtils.dpToPx(getContext(), 3) * scale);
        float[] stars =
                new float[] {totalLength * 20 / 360 - firstLength / 2, firstLength + interval,
                        totalLength * 200 / 360 - secondLength / 2, secondLength + interval2,
                        totalLength * 40 / 360 - thirdLength / 2 - interval3, thirdLength,
                        totalLength, 0};
        // Dash pattern with phase 0, applied to transitionPaint only while drawStars draws the
        // dotted circle.
        starDashEffect = new DashPathEffect(stars, 0);
        // Rightmost point of the inner circle; drawStar uses it as the pivot for scaling the first
        // three stars.
        starStartX = centerX + innerCircleRadius;
    }

    /** 外圈圆弧之间的间隔角度 */
    private final int outerCircleAngle = 40;
    /** 渐变透明色 */
    private final int transparentColor = Color.parseColor("#00FFFFFF");
    /** the colors of circleShader. (360 degree) . */
    private final int[] transGradientColors = new int[] {transparentColor, Color.WHITE};
    /** the locations of circleShader. (360 degree) . */
    private final float[] circleLocations = new float[] {0f, 0.9f};
    /** the rotate angle of the circles */
    private float rotateAngle = -36;
    /** the rotate angle of the outercircles */
    private float outerRotateAngle;
    /** 是否显示内圈 */
    private boolean showInnerCircle = true;
    /** transitionAngle is the sweep angle of the white transition arc on the inner circle. */
    private float transitionAngle = 1f;
    /** 是否显示白色过渡圆弧 */
    private boolean showTransitionCircle = false;

    /** the width of the broom and the rectangle that it is drawn with. */
    private int broomWidth;
    /** 扫帚动画位置区域 */
    private Rect broomRect;
    /** 切割出的broom区域 */
    private Path broomPath;
    /** 用于绘制过渡圆弧和星星 */
    private Paint transitionPaint;
    /** 扫帚图片 */
    private Drawable broomDrawable;
    /** 用于过渡动画的translate效果 */
    private OvershootInterpolator overshootInterpolator;

    /**
     * Places the broom two radii below the centre, outside the inner circle.
     * showBroomAnimationForReal raises its top by exactly 2r, so the broom ends centred. broomPath
     * is the inner circle, and drawBroom clips to it so the broom appears to rise into the ring.
     */
    private void setBroom() {
        broomWidth = innerCircleRadius * 2;
        if (broomRect == null) {
            broomRect =
                    new Rect(centerX - broomWidth / 2, centerY - broomWidth / 2 + innerCircleRadius
                            * 2, centerX + broomWidth / 2, centerY + broomWidth / 2 + innerCircleRadius
                            * 2);
        } else {
            broomRect.left = centerX - broomWidth / 2;
            broomRect.top = centerY - broomWidth / 2 + innerCircleRadius * 2;
            broomRect.right = centerX + broomWidth / 2;
            broomRect.bottom = centerY + broomWidth / 2 + innerCircleRadius * 2;
        }
        // A new Path is built each time so that the clip always matches the current centre and
        // radius.
        broomPath = new Path();
        // 从内圈最左侧的点开始
        broomPath.moveTo(centerX - innerCircleRadius, centerY);
        // 顺时针绘制圆形路径
        broomPath.addCircle(centerX, centerY, innerCircleRadius, Direction.CW);
        broomPath.close();
    }

    /**
     * Canvas offset applied to everything in render except the background, the tick and the result
     * text. The scan, clean, shrink and result animations all write these two fields.
     */
    private int moveTranslateY = 0;
    private int moveTranslateX = 0;

    /**
     * 动画过渡效果时，重新计算扫帚的位置信息
     */
    private void calculateBroom(){
        // Unlike setBroom, this centres the broom on the circle, which is where the broom
        // animation ends. It runs on every frame of the result centre animation, so the broom and
        // its clip shrink together with innerCircleRadius.
        broomWidth = innerCircleRadius * 2;
        if (broomRect == null) {
            broomRect =
                    new Rect(centerX - broomWidth / 2, centerY - broomWidth / 2, centerX + broomWidth / 2, centerY + broomWidth /2);
        } else {
            broomRect.left = centerX - broomWidth / 2;
            broomRect.top = centerY - broomWidth / 2;
            broomRect.right = centerX + broomWidth / 2;
            broomRect.bottom = centerY + broomWidth / 2;
        }
        broomPath = new Path();
        // 从内圈最左侧的点开始
        broomPath.moveTo(centerX - innerCircleRadius, centerY);
        // 顺时针绘制圆形路径
        broomPath.addCircle(centerX, centerY, innerCircleRadius, Direction.CW);
        broomPath.close();
    }
    /**
     * When true, render draws the broom and stars instead of the particles, circles and number. It
     * is set when the broom animation starts, and nothing shown sets it back to false.
     */
    private boolean hasBroom = false;

    // ---------- drawView status ----------
    private int fadeOutAlpha = 0;
    /**
     * useFadeInAlpha selects fadeInAlpha over fadeOutAlpha or overDesAlpha in every draw method.
     * It stays true only during the 300 ms scan fade-in.
     */
    private int fadeInAlpha = 0;
    private boolean useFadeInAlpha = true;
    /**
     * Particle alpha that drawParticles receives; it takes effect while useParticleFadeOutAlpha is
     * set by stopParticleAnimationForReal, and expandViewForReal clears that flag again.
     */
    private int particleFadeOutAlpha = 255;
    private boolean useParticleFadeOutAlpha = false;
    /**
     * Particle system that supplies both the scan rotation animator and the per-frame particle
     * drawing.
     */
    private ParticleSystem particles;
    private Paint mDotPaint;
    private String centerText;
    private String centerDesText;
    private Paint centerTextPaint;
    private TextPaint centerDesTextPaint;
    /**
     * Ensures the CENTER_TEXT_BG color animation is requested at most once per view, on the first
     * positive total.
     */
    private boolean hasBackAnimator = false;

    // --------背景-----
    /**
     * 背景色效果
     */
    private Paint backPaint;
    /**
     * Vertical scale applied only to the background in render; startScaleYAnimationForReal
     * animates it from 1 to a target.
     */
    private float scaleY;
    private ValueAnimator scaleYAnimator;

    // ---------- 变量 --------------
    private final int FIX_DOT_NUMBER = 30;

    private final int mDotBornMargin = 30;
    /** Controls the maximum radius of the particles. */
    private final int mDotMaxRadius = DisplayUtils.dpToPx(getContext(), 4);
    /**
     * Minimum particle radius in raw pixels, unlike the maximum radius and the speeds, which are
     * converted from dp.
     */
    private final int mDotMinRadius = 2;
    private final int mDotMaxVelocity = DisplayUtils.dpToPx(getContext(), 4);
    private final int mDotMinVelocity = DisplayUtils.dpToPx(getContext(), 2);
    /**
     * Alpha range copied into the particle system by setParticle.
     */
    private final int mDotMinAlpha = 100;
    private final int mDotMaxAlpha = 255;

    /**
     * The background color animation currently in use. Each phase cancels a running one before
     * storing its replacement here.
     */
    private AnimatorSet backGroundAnimatorSet;
    /**
     * Counts the centre number from its current value to the newest total;
     * createCenterTextAnimator cancels a running one before replacing it.
     */
    private ValueAnimator sizeAnimator;
    /**
     * Inner rotation, outer rotation and particle motion, all played together. Started when the
     * scan fade-in starts and cancelled when the broom animation starts.
     */
    private AnimatorSet circleRotateAnimatorSet;
    private ValueAnimator invalidateAnimator;

    /**
     * Stop positions that go with backColors in the LinearGradient built by setBackGround.
     */
    private final float[] backLocations = new float[] {0.2f, 1f};
    private final int[] backColors = new int[] {Color.parseColor("#0093E2"),
            Color.parseColor("#00D7C1")};

    @Override
    public void startScanAnimation() {
        // Only posts a message; the animator work happens in startScanAnimationForReal when
        // handlerThreadUtil delivers it.
        handlerThreadUtil.obtainMessage(START_SCAN_ANIMATION).sendToTarget();
    }

    /**
     * Builds the looping rotations without starting them. The 300 ms fade-in starts them from its
     * own start callback, so the arcs begin turning as they appear. restrictedDesLength is turned
     * on so setDesText shortens long lines during the scan.
     */
    private void startScanAnimationForReal() {
        restrictedDesLength = true;

        circleRotateAnimatorSet = new AnimatorSet();
        // Starts from the current rotateAngle, so a restarted scan continues from where the arc
        // is; the first time this is -36 to 324, one turn per second.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(rotateAngle, rotateAngle + 360);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rotateAngle = (Float)valueAnimator.getAnimatedValue();
            }

        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // One outer turn every 12 s. drawCircle applies the angle negated, so the outer arcs turn
        // the opposite way to the inner arc.
        ValueAnimator outerAnimator = ValueAnimator.ofFloat(0, 360);
        outerAnimator.setDuration(12000);
        outerAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                outerRotateAngle = (Float)valueAnimator.getAnimatedValue();
            }

        });
        outerAnimator.setInterpolator(new LinearInterpolator());
        outerAnimator.setRepeatMode(ValueAnimator.RESTART);
        outerAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The particle system supplies its own animator, so particle motion lives and dies with
        // circleRotateAnimatorSet.
        ValueAnimator particleValueAnimator = particles.createAnimator();
        circleRotateAnimatorSet.playTogether(valueAnimator, particleValueAnimator, outerAnimator);

        // Fades everything in from 0 to 255: while this flag is set, the draw methods read
        // fadeInAlpha.
        useFadeInAlpha = true;
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                fadeInAlpha = (Integer)valueAnimator.getAnimatedValue();
            }

        });
        animator.addListener(new AnimatorEndListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // The repaint driver and the rotations start together with the fade, not after it.
                invalidateAnimator.start();
                circleRotateAnimatorSet.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the draw methods switch to fadeOutAlpha at full opacity, so nothing
                // jumps. centerTextPaint gets its alpha too because drawCircle also paints the
                // small dot with it.
                fadeOutAlpha = 255;
                useFadeInAlpha = false;
                transitionPaint.setAlpha(255);
                centerTextPaint.setAlpha(fadeOutAlpha);
            }

        });
        animator.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    @Override
    public void scanOver() {
        // Posts the message for the phase that runs when scanning finishes with junk found.
        handlerThreadUtil.obtainMessage(SCAN_OVER).sendToTarget();
    }

    /**
     * Grows the white transition arc from 1° to a full ring over 800 ms while the circles slide up
     * by moveDistanceY in 200 ms, and replaces the background animation with an 800 ms one.
     * restrictedDesLength is turned off so later descriptions are shown in full.
     */
    private void scanOverForReal() {
        restrictedDesLength = false;
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Starts at 1° rather than 0 so the arc is visible from the first frame.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 360);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transitionAngle = (Float)valueAnimator.getAnimatedValue();
            }

        });
        animator.addListener(new AnimatorEndListener() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The transition arc is shown as soon as the sweep starts.
                showTransitionCircle = true;
            };

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The gradient inner circle is hidden only after the white arc has closed the
                // ring, so there is no frame with neither drawn.
                showInnerCircle = false;
            };
        });
        animator.setDuration(800);

        // Negative values move the canvas up; the end value -moveDistanceY is where
        // shrinkViewForReal and expandViewForReal expect the circle to be.
        ValueAnimator moveAnimator = ValueAnimator.ofInt(0, -moveDistanceY);
        moveAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                moveTranslateY = (Integer)valueAnimator.getAnimatedValue();
            }

        });
        moveAnimator.setDuration(200);
        animatorSet.playTogether(moveAnimator, animator);
        animatorSet.start();

        backGroundAnimatorSet =
                backGround.createAnimator(Color.parseColor("#FF476A"), Color.parseColor("#FF476A"),
                        Color.parseColor("#FD7F49"), Color.parseColor("#FD7F49"), 800);
        backGroundAnimatorSet.start();

    }

    @Override
    public void scanOverPerfect() {
        // Posts the message for the phase that runs when scanning finishes with nothing to clean.
        handlerThreadUtil.obtainMessage(SCAN_OVER_PERFECT).sendToTarget();
    }

    /**
     * Same arc sweep and background change as scanOverForReal, but without the upward slide, so
     * the circle stays centred.
     */
    private void scanOverPerfectForReal() {
        restrictedDesLength = false;
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 360);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transitionAngle = (Float)valueAnimator.getAnimatedValue();
            }

        });
        animator.addListener(new AnimatorEndListener() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showTransitionCircle = true;
            };

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInnerCircle = false;
            };
        });
        animator.setDuration(800);
        animatorSet.playTogether(animator);
        animatorSet.start();

        backGroundAnimatorSet =
                backGround.createAnimator(Color.parseColor("#FF476A"), Color.parseColor("#FF476A"),
                        Color.parseColor("#FD7F49"), Color.parseColor("#FD7F49"), 800);
        backGroundAnimatorSet.start();
    }

    @Override
    public void startCleanAnimation() {
        // Posts the message that starts the cleaning phase.
        handlerThreadUtil.obtainMessage(START_CLEAN_ANIMATION).sendToTarget();
    }

    /**
     * Runs the transition in reverse: the white arc shrinks from 360° to 1° over one second while
     * the gradient inner circle is shown again from the start. The white arc is hidden at the end.
     * The background switches to a 1500 ms animation.
     */
    private void startCleanAnimationForReal() {
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }

        ValueAnimator animator = ValueAnimator.ofFloat(360, 1f);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transitionAngle = (Float)animation.getAnimatedValue();
            }

        });
        animator.addListener(new AnimatorEndListener() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The inner circle is drawn again before the white arc shrinks, so the ring never
                // has a gap.
                showInnerCircle = true;
            };

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showTransitionCircle = false;
            };
        });
        animator.setDuration(1000);
        animator.start();

        backGroundAnimatorSet =
                backGround.createAnimator(Color.parseColor("#FAA421"), Color.parseColor("#FAA421"),
                        Color.parseColor("#F3D513"), Color.parseColor("#F3D513"), 1500);
        backGroundAnimatorSet.start();

    }

    @Override
    public void showCleanedAnimation() {
        // Posts the message that shows the finished-cleaning transition.
        handlerThreadUtil.obtainMessage(SHOW_CLEANED_ANIMATION).sendToTarget();
    }

    /**
     * After a 1000 ms delay, three 800-1000 ms animators run together: the circles slide back from
     * the raised position to 0, the arcs and number fade from 255 to 0, and the white arc grows to
     * a full ring. When the ring is complete, the broom animation is requested.
     */
    private void showCleanedAnimationForReal() {
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 360);
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transitionAngle = (Float)valueAnimator.getAnimatedValue();
            }

        });
        valueAnimator.addListener(new AnimatorEndListener() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showTransitionCircle = true;
            };

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInnerCircle = false;
                // Requested by posting a message, so the broom set is built in the same
                // message-handling path as every other phase.
                showBroomAnimation();
            };
        });
        valueAnimator.setDuration(1000);

        // useFadeInAlpha is already false after the scan fade-in, so this value controls the outer
        // arcs, inner circle and centre text.
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeOutAlpha = (Integer)animation.getAnimatedValue();
            }
        });

        animator.setDuration(800);

        // Runs the upward slide from scanOver in reverse.
        ValueAnimator animator2 = ValueAnimator.ofInt(-moveDistanceY, 0);
        animator2.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (Integer)animation.getAnimatedValue();
            }
        });
        animator2.setDuration(800);

        animatorSet.playTogether(animator2, animator, valueAnimator);

        // The delay applies to this set only; the background animation below starts immediately.
        animatorSet.setStartDelay(1000);
        animatorSet.start();

        backGroundAnimatorSet =
                backGround.createAnimator(Color.parseColor("#0093E2"), Color.parseColor("#40BA2C"),
                        Color.parseColor("#00D7C1"), Color.parseColor("#9DCF33"), 1000);
        backGroundAnimatorSet.start();
    }

    @Override
    public void showPerfectCleanedAnimation() {
        // Posts the message for the finished phase when there was nothing to clean.
        handlerThreadUtil.obtainMessage(SHOW_PERFECT_CLEANED_ANIMATION).sendToTarget();
    }

    /**
     * Restarts the repaint driver, then after 200 ms grows the white arc from 0° to a full ring
     * over one second and requests the broom animation when it completes. There is no slide and no
     * fade here, because the circle never moved in the perfect path.
     */
    private void showPerfectCleanedAnimationForReal() {
        if (invalidateAnimator != null) {
            invalidateAnimator.start();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360);
        animator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transitionAngle = (Float)valueAnimator.getAnimatedValue();
            }

        });
        animator.addListener(new AnimatorEndListener() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The fade-in mode, the white arc and the hidden inner circle are all set at the
                // start so the ring is drawn by the white arc alone.
                useFadeInAlpha = false;
                showTransitionCircle = true;
                showInnerCircle = false;
            };

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showBroomAnimation();
            };
        });
        animator.setDuration(1000);
        animatorSet.playTogether(animator);
        animatorSet.setStartDelay(200);
        animatorSet.start();
    }

    public void showBroomAnimation() {
        handlerThreadUtil.obtainMessage(SHOW_BROOM_ANIMATION).sendToTarget();
    }

    /**
     * Runs three animators for 800 ms: the broom's top rises by 2r with overshoot, the description
     * alpha runs from overDesAlpha to 255, and starScale grows from 0 to 1 with overshoot. For
     * example, with centerY 860 and r 226 the broom top moves from 1086 to 634, which is centerY -
     * r, so the broom ends centred in the circle.
     */
    private void showBroomAnimationForReal() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator =
                ValueAnimator.ofInt(broomRect.top, broomRect.top - innerCircleRadius * 2);
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                broomRect.top = (Integer)valueAnimator.getAnimatedValue();
                // The bottom follows the top so the broom keeps its full height broomWidth
                // throughout.
                broomRect.bottom = broomRect.top + broomWidth;
            }

        });
        valueAnimator.setInterpolator(overshootInterpolator);

        // Starts from the current overDesAlpha, so the description alpha is carried on from
        // whatever value it already has.
        ValueAnimator desAnimator = ValueAnimator.ofInt(overDesAlpha, 255);
        desAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                overDesAlpha = (Integer)valueAnimator.getAnimatedValue();
            }
        });

        desAnimator.setInterpolator(new LinearInterpolator());

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                starScale = (Float)valueAnimator.getAnimatedValue();
            }
        });

        /** 设置监听 */
        animatorSet.addListener(new AnimatorEndListener() {

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The rotations and particles stop as the broom appears; hasBroom switches render
                // to drawing the broom and stars.
                if (circleRotateAnimatorSet != null && circleRotateAnimatorSet.isRunning()) {
                    circleRotateAnimatorSet.cancel();
                }
                hasBroom = true;

            };

            public void onAnimationEnd(Animator animation) {
                if (invalidateAnimator != null) {
                    // Stopping the repaint driver at the end freezes the frame with the broom and
                    // full-size stars; later phases restart it when they need motion.
                    invalidateAnimator.cancel();
                }
            };
        });
        animator.setInterpolator(overshootInterpolator);
        // AnimatorSet.setDuration overrides each child's duration, so all three run for exactly
        // 800 ms.
        animatorSet.setDuration(800);
        animatorSet.playTogether(animator, valueAnimator, desAnimator);
        animatorSet.start();
    }

    @Override
    public void setScanDesText(String junkFileDesText) {
        // Restores scanDesTextSize first, because setDesText and the target calculations
        // temporarily switch this shared paint to other sizes. The X value centres the text within
        // the view width, and Y is anchored at the bottom of the outer circle.
        scanDesTextPaint.setTextSize(scanDesTextSize);
        scanDesTextStartX = getTextStartX(scanDesTextPaint, junkFileDesText, width);
        // 扫描信息纵坐标
        scanDesTextStartY = getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius);
        this.scanDesText = junkFileDesText;
    }

    /**
     * 创建一个ValueAnimator,用于产生数字跳动的动画,将当前的垃圾大小改变到最新设置的垃圾大小.
     * @param currentJunkSize 希望到达的数值
     */
    private void createCenterTextAnimator(float currentJunkSize) {
        // Restarts only when the target differs from the displayed value. A running animation is
        // cancelled, and the new one starts from the number shown now, so repeated updates keep
        // counting without jumping back.
        if (this.currentJunkSize != currentJunkSize) {
            if (sizeAnimator != null && sizeAnimator.isRunning()) {
                sizeAnimator.cancel();
            }
            sizeAnimator = ValueAnimator.ofFloat(this.currentJunkSize, currentJunkSize);
            sizeAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame stores the intermediate value and reformats it, so the number and
                    // its unit change as the count passes unit boundaries.
                    ScanViewImpl2.this.currentJunkSize = (Float)valueAnimator.getAnimatedValue();
                    formatCenterText();
                }
            });
            sizeAnimator.setDuration(1000);
            sizeAnimator.start();
        }
    }

    /** the text size of the number shown in the main scan animation*/
    private int centerTextSize;

    @Override
    public void setDesTextPerfect(String recommendText) {
        // Permanently switches the junk-line size to 22 dp, measures and positions the
        // recommendation text at that size, and then restores the paint size so drawing code that
        // relies on the paint's current size is unaffected.
        junkFileDesTextSize = (int)DisplayUtils.dpToPxFloat(getContext(), 22.0F);
        this.desText = recommendText;
        float textSize = scanDesTextPaint.getTextSize();
        scanDesTextPaint.setTextSize(junkFileDesTextSize);
        scanJunkTextStartX = getTextStartX(scanDesTextPaint, recommendText, width);
        // 扫描信息纵坐标
        scanJunkTextStartY =
                getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius + scanDesTextMarginTop
                        + scanDesTextHeight);

        scanDesTextPaint.setTextSize(textSize);
    }
    @Override
    public void setCenterText(long total) {

        // Only the first positive total posts the background animation; hasBackAnimator is never
        // cleared afterwards.
        if (!hasBackAnimator && total > 0) {
            hasBackAnimator = true;
            handlerThreadUtil.obtainMessage(CENTER_TEXT_BG).sendToTarget();
        }
        // The long total is widened to float for the animator.
        createCenterTextAnimator(total);
    }

    @Override
    public void setCenterTextNoAnimation(long total) {

        // Marks the background animation as handled without posting it, so a later setCenterText
        // will not start it either.
        if (!hasBackAnimator && total > 0) {
            hasBackAnimator = true;
        }
        // Sets the displayed value at once and reformats only when it changed.
        if(currentJunkSize != total) {
            currentJunkSize = total;
            formatCenterText();
        }
    }

    /**
     * Splits the formatted size into number and unit by character count: the last character is the
     * unit below 1024, and the last two characters otherwise. For a string such as "512B" this
     * gives "512" and "B", and for "3.2MB" it gives "3.2" and "MB", so the split depends on
     * DisplayUtils.formatSize using units of those lengths.
     */
    private void formatCenterText() {
        String desTemp = DisplayUtils.formatSize((long)currentJunkSize);
        if (currentJunkSize < 1024) {
            centerText = desTemp.substring(0, desTemp.length() - 1);
            centerDesText = desTemp.substring(desTemp.length() - 1);
        } else {
            centerText = desTemp.substring(0, desTemp.length() - 2);
            centerDesText = desTemp.substring(desTemp.length() - 2);
        }
    }

    /** the junk size currently shown at the center. */
    private float currentJunkSize = 0;
    @Override
    public void setDesText(String junkSizeDes) {
        // Saves the paint size, measures and positions at the junk-line size, and restores the
        // saved size at the end, because the paint is shared with the scan description line.
        float textSize = scanDesTextPaint.getTextSize();
        scanDesTextPaint.setTextSize(junkFileDesTextSize);
        if (restrictedDesLength) {
            scanDesTextPaint.setTextSize(junkFileDesTextSize);
            float length = scanDesTextPaint.measureText(junkSizeDes);
            // 控制描述文字长度，如果文字长度大于控件宽度的70%，则截断文字，后面加上...
            if (length > 0 && length > width * 0.7f) {
                float length_perChar = junkSizeDes.length();
                int cutIndex =
                        (int)Math.floor(width * 0.7f / length * length_perChar);
                // A cutIndex of 0 would make substring(0, -1) throw, so the text is kept whole in
                // that case.
                if (cutIndex > 0) {
                    desText = junkSizeDes.substring(0, cutIndex - 1) + "...";
                } else {
                    desText = junkSizeDes;
                }
            } else {
                desText = junkSizeDes;
            }
        } else {
            desText = junkSizeDes;
        }
        // Once shrunk, the line is pinned to the shrink target position instead of being
        // recentred, so new text stays beside the small circle.
        if (isShrinked) {
            scanJunkTextStartX = targetJunkStartX;
            scanJunkTextStartY = targetJunkStartY;
        } else {
            // 扫描信息的X,Y坐标
            scanJunkTextStartX = getTextStartX(scanDesTextPaint, desText, width);
            scanJunkTextStartY =
                    getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius + scanDesTextMarginTop
                            + scanDesTextHeight);
        }
        scanDesTextPaint.setTextSize(textSize);
    }

    /** release the bitmaps and cancel all animators. */
    private void reset() {
        // Drops the broom and star references, cancels each animator that is running (the repaint
        // driver is cancelled unconditionally) and removes their listeners. It then clears the
        // fade-in state, resets resultScale and quits handlerThreadUtil.
        broomDrawable = null;
        starBitmap = null;
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
            backGroundAnimatorSet.removeAllListeners();
        }
        if (sizeAnimator != null && sizeAnimator.isRunning()) {
            sizeAnimator.cancel();
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator.removeAllListeners();
        }
        if (circleRotateAnimatorSet != null && circleRotateAnimatorSet.isRunning()) {
            circleRotateAnimatorSet.cancel();
            circleRotateAnimatorSet.removeAllListeners();
        }
        if (invalidateAnimator != null) {
            invalidateAnimator.cancel();
            invalidateAnimator.removeAllListeners();
            invalidateAnimator.removeAllUpdateListeners();
        }
        if (scaleYAnimator != null && scaleYAnimator.isRunning()) {
            scaleYAnimator.cancel();
            scaleYAnimator.removeAllUpdateListeners();
            scaleYAnimator.removeAllListeners();
        }
        if(AdShrinkAnimation != null && AdShrinkAnimation.isRunning()) {
            AdShrinkAnimation.cancel();
            AdShrinkAnimation.removeAllListeners();
        }

        if (successTicker!=null) {
            successTicker.cancel();
        }

        useFadeInAlpha = false;
        fadeInAlpha = 0;
        resultScale = 1.f;
        // Called only from onDetachedFromWindow here; handlerThreadUtil is created only in init.
        handlerThreadUtil.quit();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All animation state is torn down whenever the view leaves its window.
        reset();
    }


    /**
     * 中心圆的最小半径
     */
    private final int SHRINK_SIZE = 43;
    /**
     * 中心圆和中心文字的收缩动画的持续时间
     */
    private final int SHRINK_DURATION = 400;

    private final int SHRINK_CENTER_TEXT_SIZE = 24;
    private final int SHRINK_UNIT_TEXT_SIZE = 14;
    private final int SHRINK_JUNK_TEXT_SIZE = 14;
    /**
     * Target pixel sizes for the shrunk number, unit and junk line, converted from 24, 14 and 14
     * dp.
     */
    private final int targetCenterTextSize = (int)DisplayUtils.dpToPxFloat(getContext(), 24.0F);
    private final int targetUnitTextSize = (int)DisplayUtils.dpToPxFloat(getContext(), 14.0F);
    private final int targetJunkTextSize = (int)DisplayUtils.dpToPxFloat(getContext(), 14.0F);
    /** 主体部分是否已收缩 */
    private boolean isShrinked = false;
    /**
     * Distances from the centre to the shrunk position; set by setShrink on every size change.
     */
    private int shrinkMoveDistanceY;
    private int shrinkMoveDistanceX;
    /**
     * Ratio of the 43 dp shrunk radius to the full inner radius; 1 until setShrink or
     * shrinkViewForReal computes it.
     */
    private double shrinkScale = 1;
    /**
     * Field initializers run before init and onSizeChanged, so these start from zero geometry;
     * setShrink and shrinkViewForReal overwrite them before the shrink and expand animators read
     * them.
     */
    private int originalOuterCircleRadius = outerCircleRadius;
    private int originalInnerCircleRadius = innerCircleRadius;
    private int originalDiffSpace = diffSpace;
    private int originalCenterTextSize = centerTextSize;
    private int originalUnitTextSize = originalCenterTextSize / 4;
    /**
     * Size difference between the shrunk unit text and the full-size unit text; the unit size
     * animators divide by it to get progress, and use 0 when it is zero.
     */
    private int gap = targetUnitTextSize - originalUnitTextSize;
    private int originalJunkTextSize = junkFileDesTextSize;
    /**
     * Bounds of the full-size outer circle, recomputed in shrinkViewForReal; the radius listeners
     * declare locals with the same names.
     */
    private int left = centerX - originalOuterCircleRadius;
    private int top = centerY - originalOuterCircleRadius;
    private int right = left + originalOuterCircleRadius * 2;
    private int bottom = top + originalOuterCircleRadius * 2;
    private int targetCenterX = (right + left) / 2;
    /**
     * Vertical target for the shrunk block. shrinkViewForReal recomputes it with a 12 dp margin
     * instead of scanDesTextMarginTop.
     */
    private int targetCenterY = (bottom + top) / 2 + scanDesTextMarginTop;
    private int scanDesStartX = scanDesTextStartX;
    /**
     * The description moves to the right of the shrunk circle: the circle's scaled outer radius
     * plus 24 dp, measured from the target centre.
     */
    private int targetDesStartX = targetCenterX
            + (int)(originalOuterCircleRadius * shrinkScale) + DisplayUtils.dpToPx(getContext(), 24);
    private int scanDesStartY = scanDesTextStartY;
    private int targetDesStartY = 0;
    private int scanJunkStartX = scanJunkTextStartX;
    private int scanJunkStartY = scanJunkTextStartY;
    private int targetJunkStartX = targetDesStartX;
    /**
     * shrinkViewForReal recomputes this junk-line target from the text heights, replacing this
     * initial value.
     */
    private int targetJunkStartY =
            targetCenterY + DisplayUtils.dpToPx(getContext(), 4);
    /**
     * Number of steps in the unit-baseline interpolation; cslinePosition ranges from 0 to this
     * value.
     */
    private final int transition = 8;

    // 广告页面的变量
    private boolean drawResultPageText = false;
    /**
     * Set at the end of the ad-shrink animation, after which render draws the success tick on
     * every frame.
     */
    private boolean drawSuccessTicker = false;
    /**
     * Tick indicator; calculateTargetPosition gives it absolute geometry, and it is drawn outside
     * the canvas translation.
     */
    IndicatorAnimator successTicker;

    /** 打钩的大小 */
    private final int successTickerWidth = DisplayUtils.dpToPx(getContext(), 36);
    private final int successTickerHeight = DisplayUtils.dpToPx(getContext(), 36);
    /**
     * Horizontal gap between the tick and the result texts.
     */
    private final int textPaddingStart = DisplayUtils.dpToPx(getContext(), 10);
    /**
     * Vertical gap between the title line and the size line.
     */
    private final int textPaddingTop = DisplayUtils.dpToPx(getContext(), 4);
    /**
     * Final sizes of the result title and result size texts.
     */
    private final float cleanedResultTitleTextSize =
            DisplayUtils.dpToPxFloat(getContext(), 14.0F);
    private final float cleanedResultSizeTextSize =
            DisplayUtils.dpToPxFloat(getContext(), 20.0F);
    /**
     * Height of the result row area: 84 dp, plus the status bar height on KitKat and later. Half
     * of it is used as the vertical centre of the tick and texts.
     */
    private final int resultPageMarginTopCompat = DisplayUtils.dpToPx(getContext(), 84) +
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT?
                    ViewUtils.getStatusBarHeight(getContext()) : 0);

    // 最终动画目标位置
    private int targetTotalWidth = 0;
    /**
     * End positions computed by calculateTargetPosition. Each ad-shrink first zeroes them in
     * resetTargetPosition, so none carries over from a previous run.
     */
    private int targetTotalHeight = 0;
    private int targetSuccessTickerTranslationX = 0;
    private int targetSuccessTickerTranslationY = 0;
    private int targetCleanResultTitleX = 0;
    private int targetCleanResultTitleY = 0;
    private int targetCleanResultSizeX = 0;
    private int targetCleanResultSizeY = 0;
    private int targetSuccessTickerX = 0;
    private int targetSuccessTickerY = 0;
    private int targetSuccessTickerCenterX = 0;
    private int targetSuccessTickerCenterY = 0;
    /**
     * Factor by which the inner circle shrinks so it ends at the tick's radius;
     * calculateTargetPosition sets it.
     */
    private float targetScale = 0;

    // 广告页信息
    private TextPaint cleanResultTitlePaint;
    /**
     * Separate paints for the two result lines, so their sizes can change without affecting
     * scanDesTextPaint.
     */
    private TextPaint cleanResultSizePaint;

    /**
     * Current positions and sizes of the result texts; the ad-shrink animators interpolate them
     * from the scan description's position to the targets.
     */
    private int cleanResultTitleStartX = 0;
    private int cleanResultTitleStartY = 0;
    private float cleanResultTitleTextSize;
    private int cleanResultSizeStartX = 0;
    private int cleanResultSizeStartY = 0;
    private float cleanResultSizeTextSize;
    private String cleanResultTitle;
    private String cleanSize;
    /**
     * Scale applied to the inner radius during the result animation; it starts at 1, and reset
     * sets it back to 1.
     */
    private float resultScale; // 中心点图片放大比例
    /**
     * Alpha of the broom and stars; both are skipped once it reaches 0.
     */
    private int resultBroomAndStarsAlpha; // 扫帚和星星图片透明度


    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing lives in render so that onDraw stays a single call.
        render(canvas);
    }

    /**
     * 绘制
     * @param canvas 画布
     */
    private void render(Canvas canvas) {
        // Only the background is scaled, around the top edge (pivot 0), so scaleY below 1
        // compresses it toward the top.
        canvas.save();
        canvas.scale(1f, scaleY);
        backGround.draw(canvas);
        canvas.restore();

        canvas.save();
        // Everything tied to the circle moves together through this translation; before the broom
        // appears, the particles, arcs and number are drawn, and afterwards the broom and stars.
        canvas.translate(moveTranslateX, moveTranslateY);
        if(!hasBroom) {
            drawParticle(canvas);
            drawCircle(canvas);
            drawCenterText(canvas);
        } else {
            drawBroom(canvas);
            drawStars(canvas);
        }
        // Once the result texts take over, the scan description lines stop being drawn.
        if (!drawResultPageText) {
            drawDesText(canvas);
        }
        canvas.restore();

        // Drawn after restore because the tick's geometry already includes the target translation
        // in absolute coordinates.
        if (drawSuccessTicker && successTicker != null) {
            successTicker.draw(canvas);
        }

        canvas.save();
        if(drawResultPageText) {
            drawResultText(canvas);
        }

        canvas.restore();
    }


    private void drawParticle(Canvas canvas) {
        // All alpha state is passed along, and the particle system chooses between the fade-in,
        // fade-out and particle fade values.
        particles.drawParticles(canvas, mDotPaint, useParticleFadeOutAlpha, fadeOutAlpha,
                particleFadeOutAlpha, useFadeInAlpha, fadeInAlpha);
    }


    /**
     * The outer arcs never exceed alpha 0x66 (102) in either fade mode, so they stay fainter than
     * the inner ring.
     */
    private void drawCircle(Canvas canvas) {
        canvas.save();

        if (useFadeInAlpha) {
            outerCirclePaint.setAlpha(Math.min(fadeInAlpha, 0x66));
        } else {
            outerCirclePaint.setAlpha(Math.min(fadeOutAlpha, 0x66));
        }
        // Three arcs of 120 - 40 = 80° each, starting at 0°, 120° and 240°, leaving 40° gaps; the
        // integer division 360 / 3 gives exactly 120.
        float outerSweepAngle = 360 / 3;
        // Drawing is skipped once the fade-out alpha reaches 0.
        if(useFadeInAlpha || Math.min(fadeOutAlpha, 0x66) > 0) {
            canvas.rotate(-outerRotateAngle, centerX, centerY);
            canvas.drawArc(outerRectF, 0, outerSweepAngle - outerCircleAngle, false,
                    outerCirclePaint);
            canvas.drawArc(outerRectF, outerSweepAngle, outerSweepAngle - outerCircleAngle, false,
                    outerCirclePaint);
            canvas.drawArc(outerRectF, 2 * outerSweepAngle, outerSweepAngle - outerCircleAngle, false,
                    outerCirclePaint);
        }

        canvas.restore();

        canvas.save();
        canvas.rotate(rotateAngle, centerX, centerY);

        // 360 / 5 = 72, so the inner arc sweeps 72 * 4 + 36 = 324° and leaves a 36° gap; the
        // canvas rotation also turns the sweep gradient with it.
        float innerSweepAngle = 360 / 5;
        if (showInnerCircle) {
            if (useFadeInAlpha) {
                innerCirclePaint.setAlpha(Math.min(fadeInAlpha, 255));
            } else {
                innerCirclePaint.setAlpha(Math.min(fadeOutAlpha, 255));
            }
            if(useFadeInAlpha || Math.min(fadeOutAlpha, 255) > 0) {
                canvas.drawArc(innerRectF, 0, innerSweepAngle * 4 + 36, false, innerCirclePaint);
            }
        }

        // Rotates to the end of the 324° arc, so the dot drawn at (centerX + r, centerY) sits at
        // the head of the arc.
        canvas.rotate(innerSweepAngle * 4 + 36, centerX, centerY);
        if (showInnerCircle) {// 画上尾部小圆点
            if (useFadeInAlpha) {
                // The dot is painted with centerTextPaint, so it shares the number's alpha.
                centerTextPaint.setAlpha(Math.min(fadeInAlpha, 255));
            }
            canvas.drawCircle(centerX + innerCircleRadius, centerY, littleCircleRadius,
                    centerTextPaint);
        }
        if (showTransitionCircle && !hasBroom) {
            if (useFadeInAlpha) {
                transitionPaint.setAlpha(Math.min(fadeInAlpha, 255));
            }
            // The negative sweep runs counter-clockwise back from the dot's position, so as
            // transitionAngle grows to 360 the white arc covers the whole ring.
            canvas.drawArc(innerRectF, 0, -transitionAngle, false, transitionPaint);
        }
        canvas.restore();
    }


    /**
     * 绘制中心数字文字
     * @param canvas
     */
    private void drawCenterText(Canvas canvas) {
        // Centres the number and unit as one pair. With a width of 1080, a number width of 200 and
        // a unit width of 60, the number is drawn at x 410 and the unit at (200 + 1080 - 60) / 2 =
        // 610, right after the number.
        if (!TextUtils.isEmpty(centerText)) {
            canvas.save();
            if (useFadeInAlpha) {
                centerTextPaint.setAlpha(fadeInAlpha);
            } else {
                centerTextPaint.setAlpha(fadeOutAlpha);
            }
            int textWidth = getTextWidth(centerTextPaint, centerText);
            int desTextWidth = getTextWidth(centerDesTextPaint, centerDesText);
            int x = (width - textWidth - desTextWidth) / 2;
            canvas.drawText(centerText, x, centerTextStartY, centerTextPaint);
            if (useFadeInAlpha) {
                centerDesTextPaint.setAlpha(fadeInAlpha);
            } else {
                centerDesTextPaint.setAlpha(fadeOutAlpha);
            }
            x = (textWidth + width - desTextWidth) / 2;
            canvas.drawText(centerDesText, x, unitTextStartY, centerDesTextPaint);
            canvas.restore();
        }
    }

    /**
     * 绘制扫列表信息以及未扫描完成时的文字
     * @param canvas
     */
    private void drawDesText(Canvas canvas) {
        // Both lines are skipped while scanDesText is empty, so the junk line appears only after
        // setScanDesText. Size and color are set again before each line because the two lines
        // share one paint.
        if (!TextUtils.isEmpty(scanDesText)) {
            canvas.save();
            scanDesTextPaint.setTextSize(scanDesTextSize);
            scanDesTextPaint.setColor(Color.WHITE);
            if (useFadeInAlpha) {
                scanDesTextPaint.setAlpha(fadeInAlpha);
            } else {
                scanDesTextPaint.setAlpha(overDesAlpha);
            }

            // The top margin is added here when drawing, not stored in scanDesTextStartY, and
            // resetTargetPosition adds it the same way.
            canvas.drawText(scanDesText, scanDesTextStartX, scanDesTextStartY + scanDesTextMarginTop,
                    scanDesTextPaint);

            canvas.restore();
            if (!TextUtils.isEmpty(desText)) {
                canvas.save();
                scanDesTextPaint.setTextSize(junkFileDesTextSize);
                scanDesTextPaint.setColor(junkFileDesTextColor);
                if (useFadeInAlpha) {
                    scanDesTextPaint.setAlpha(fadeInAlpha);
                } else {
                    scanDesTextPaint.setAlpha(overDesAlpha);
                }

                canvas.drawText(desText, scanJunkTextStartX, scanJunkTextStartY, scanDesTextPaint);

                canvas.restore();
            }
        }
    }

    /**
     * 在ad展示出来的时候绘制两个文字
     * @param canvas
     */
    private void drawResultText(Canvas canvas) {
        // Each result line is drawn only when it has text, at the size its animator currently
        // holds.
        canvas.save();

        if (!TextUtils.isEmpty(cleanResultTitle)) {
            cleanResultTitlePaint.setTextSize(cleanResultTitleTextSize);
            canvas.drawText(cleanResultTitle, cleanResultTitleStartX, cleanResultTitleStartY,
                cleanResultTitlePaint);
        }

        if (!TextUtils.isEmpty(cleanSize)) {
            cleanResultSizePaint.setTextSize(cleanResultSizeTextSize);
            canvas.drawText(cleanSize, cleanResultSizeStartX, cleanResultSizeStartY,
                    cleanResultSizePaint);
        }

        canvas.restore();
    }

    /**
     * 绘制扫帚动画
     * @param canvas
     */
    private void drawBroom(Canvas canvas) {
        // Skipped entirely once the broom has faded out. If clipPath throws, the exception is
        // swallowed and the broom is drawn without the circular clip.
        if(resultBroomAndStarsAlpha > 0) {
            canvas.save();
            try {
                canvas.clipPath(broomPath);
            } catch(Exception e){

            }

            broomDrawable.setBounds(broomRect);

            broomDrawable.setAlpha(resultBroomAndStarsAlpha);
            broomDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 绘制虚线圆以及星星
     * @param canvas
     */
    private void drawStars(Canvas canvas) {
        // The dotted circle is drawn with the dash effect, which is removed right away so later
        // transitionPaint strokes are solid. The stars go at 20°, 220° and 260° at full or 0x7D
        // alpha, and the fourth is scaled from 8/9 of the radius.
        transitionPaint.setPathEffect(starDashEffect);
        canvas.drawCircle(centerX, centerY, innerCircleRadius, transitionPaint);
        transitionPaint.setPathEffect(null);
        drawStar(canvas, 0xFF, 20, starStartX, starRectOne);
        drawStar(canvas, 0x7D, 220, starStartX, starRectTwo);
        drawStar(canvas, 0xFF, 260, starStartX, starRectThree);
        drawStar(canvas, 0x7D, 360, centerX + innerCircleRadius * 8 / 9, starRectFour);
        // Restores full alpha, because drawStar leaves transitionPaint at the last star's alpha.
        transitionPaint.setAlpha(255);
    }

    /**
     * Rotates the canvas around the centre so that a rectangle placed right of the circle lands at
     * the given angle, then scales by starScale from (scale_x, centerY) so the star grows in
     * place. The alpha is the lower of the star's own alpha and the broom-and-stars fade.
     */
    private void drawStar(Canvas canvas, int transitionAlpha, int angle, int scale_x, RectF rectf) {
        if(resultBroomAndStarsAlpha > 0) {
            canvas.save();
            transitionPaint.setAlpha(Math.min(transitionAlpha, resultBroomAndStarsAlpha));
            canvas.rotate(angle, centerX, centerY);
            canvas.scale(starScale, starScale, scale_x, centerY);
            canvas.drawBitmap(starBitmap, starBitmapRect, rectf, transitionPaint);
            canvas.restore();
        }
    }

    /**
     * 0 until the broom animation runs, so the stars are invisible before it.
     */
    private float starScale = 0f;
    /** 描述文字的透明度 */
    private int overDesAlpha = 255;


    @Override
    public void onHandleMessage(Message message) {
        // Every posted message goes through handleAnimationMessage.
        handleAnimationMessage(message);
    }

    /**
     * 切换shrinkView属性
     */
    private void setShrink() {
        // Distances to the shrunk position, each including the 43 dp shrunk radius and a margin;
        // vertically the margin-top and top-height dimensions are also subtracted, plus the status
        // bar on KitKat and later.
        shrinkMoveDistanceX =
                centerX - DisplayUtils.dpToPx(getContext(), 43) - DisplayUtils.dpToPx(getContext(), 20);
        shrinkMoveDistanceY =
                centerY-DisplayUtils.dpToPx(getContext(), 43) - DisplayUtils.dpToPx(getContext(), 14)-
                        getResources().getDimensionPixelOffset(R.dimen.scan_view_margin_top)-
                        getResources().getDimensionPixelOffset(R.dimen.common_top_height);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            shrinkMoveDistanceY -= ViewUtils.getStatusBarHeight(getContext());
        }

        // 缩放比例，即最终要缩放到的圆环半径/最初的圆环半径
        shrinkScale = 1;
        // Avoids dividing by zero before the layout has set a radius. For example, at 3 px per dp,
        // 129 / 226 gives about 0.57.
        if(innerCircleRadius != 0) {
            shrinkScale = (double)DisplayUtils.dpToPx(getContext(), 43) / innerCircleRadius;
        }
        // Captures the full-size text sizes and the unit-size gap from the current layout.
        originalCenterTextSize = centerTextSize;
        originalUnitTextSize = originalCenterTextSize / 4;
        gap = targetUnitTextSize - originalUnitTextSize;

    }
    @Override
    public void shrinkView(String junkFileDes) {
        // The description string travels in msg.obj to shrinkViewForReal.
        Message message = handlerThreadUtil.obtainMessage(SHRINK_VIEW);
        message.obj = junkFileDes;
        message.sendToTarget();
    }

    /**
     * Builds 400 ms animators that move the circle to the top-left, shrink its radii and text
     * sizes, and interpolate both description lines beside it. The Y translation starts at
     * -moveDistanceY, the raised position left by scanOver. The junk line turns to the white_a80
     * color.
     */
    private void shrinkViewForReal(String junkFileDes) {

        junkFileDesTextColor = ResourcesCompat.getColor(getResources(),
                R.color.white_a80, getContext().getTheme());
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator translateXAnimator = ValueAnimator.ofInt(0, -shrinkMoveDistanceX);
        translateXAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateX = (Integer) animation.getAnimatedValue();
            }
        });
        translateXAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator tranlslateYAnimator = ValueAnimator.ofInt(-moveDistanceY, -shrinkMoveDistanceY);
        tranlslateYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (Integer) animation.getAnimatedValue();
            }
        });
        tranlslateYAnimator.setDuration(SHRINK_DURATION);

        // Recomputed here too, in case the radius changed after setShrink.
        if(innerCircleRadius != 0) {
            shrinkScale = (double)DisplayUtils.dpToPx(getContext(), 43) / innerCircleRadius;
        }
        // The full-size radii are saved before the radius animator is built, so every frame scales
        // from fixed values rather than from values already shrunk.
        originalOuterCircleRadius = outerCircleRadius;
        originalInnerCircleRadius = innerCircleRadius;
        originalDiffSpace = diffSpace;

        ValueAnimator radiusAnimator = null;
        // The radii animate only when the target is smaller; a circle already at or below 43 dp
        // keeps its size.
        if(shrinkScale < 1) {
            // Works in integer percent: a scale of 0.57 gives 100 down to 57, and each radius is
            // value * original / 100 with truncation.
            radiusAnimator = ValueAnimator.ofInt(100, (int) (shrinkScale * 100));
            radiusAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    outerCircleRadius = value * originalOuterCircleRadius / 100;
                    innerCircleRadius = value * originalInnerCircleRadius / 100;
                    diffSpace = value * originalDiffSpace / 100;
                    int left = centerX - outerCircleRadius;
                    int top = centerY - outerCircleRadius;
                    int right = left + outerCircleRadius * 2;
                    int bottom = top + outerCircleRadius * 2;
                    if (outerRectF == null) {
                        outerRectF = new RectF(left, top, right, bottom);
                    } else {
                        outerRectF.left = left;
                        outerRectF.top = top;
                        outerRectF.right = right;
                        outerRectF.bottom = bottom;
                    }
                    if (innerRectF == null) {
                        innerRectF = new RectF(left + diffSpace, top + diffSpace, right - diffSpace,
                                bottom - diffSpace);
                    } else {
                        innerRectF.left = left + diffSpace;
                        innerRectF.top = top + diffSpace;
                        innerRectF.right = right - diffSpace;
                        innerRectF.bottom = bottom - diffSpace;
                    }
                }
            });
            radiusAnimator.setDuration(SHRINK_DURATION);
        }

        originalCenterTextSize = centerTextSize;

        // The number animates from its current size to 24 dp, and the baseline is recomputed each
        // frame so it stays vertically centred.
        ValueAnimator centerTextSizeAnimator = ValueAnimator.ofInt(originalCenterTextSize, targetCenterTextSize);
        centerTextSizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerTextSize = (Integer)animation.getAnimatedValue();
                centerTextPaint.setTextSize(centerTextSize);
                centerTextStartY =
                        getTextRealStartY(centerTextPaint, centerY - getTextHeight(centerTextPaint) / 2);
            }
        });
        centerTextSizeAnimator.setDuration(SHRINK_DURATION);

        originalUnitTextSize = originalCenterTextSize / 4;
        gap = targetUnitTextSize - originalUnitTextSize;
        ValueAnimator unitTextSizeAnimator = ValueAnimator.ofInt(originalUnitTextSize, targetUnitTextSize);
        unitTextSizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int unitTextSize = (Integer)animation.getAnimatedValue();
                // 对应的csline分布范围为0~8，
                int difference = unitTextSize - originalUnitTextSize;
                // ratio is progress from 0 to 1, and cslinePosition steps from 0 to 8. The unit's
                // offset factor runs from 22/12 of its height, matching setAllText, down to 14/12;
                // for example ratio 0.5 gives step 4 and 18/12.
                double ratio = gap != 0 ? difference / (double)gap : 0;
                // ratio是当前从startSize到endSize的比例
                int cslinePosition = (int)((ratio * transition) % (transition + 1));
                centerDesTextPaint.setTextSize(unitTextSize);
                int unitTextStartY = centerY + getTextHeight(centerTextPaint) / 2 -
                        (22 - cslinePosition) * getTextHeight(centerDesTextPaint) / 12;
                unitTextStartY = getTextRealStartY(centerDesTextPaint, unitTextStartY);
                ScanViewImpl2.this.unitTextStartY = unitTextStartY;
            }
        });
        unitTextSizeAnimator.setDuration(SHRINK_DURATION);

        int gapSize = DisplayUtils.dpToPx(getContext(), 4);

        // Fixed line heights taken from the target text sizes, used only to lay out the shrunk
        // text block.
        int centerTextHeight = (int)DisplayUtils.dpToPxFloat(getContext(), 24.0F);
        int unitTextHeight = (int)DisplayUtils.dpToPxFloat(getContext(), 14.0F);
        int margin = DisplayUtils.dpToPx(getContext(), 12);

        left = centerX - originalOuterCircleRadius;
        top = centerY - originalOuterCircleRadius;
        right = left + originalOuterCircleRadius * 2;
        bottom = top + originalOuterCircleRadius * 2;
        targetCenterX = (right + left) / 2;
        // The target centre of the text block is 12 dp below the full circle's centre.
        targetCenterY = (bottom + top) / 2 + margin;
        scanDesStartX = scanDesTextStartX;
        targetDesStartX = targetCenterX
                + (int)(originalOuterCircleRadius * shrinkScale) + DisplayUtils.dpToPx(getContext(), 24);
        // Interpolates from the start position saved in a field to the target; expandViewForReal
        // reuses the same fields with ratio running from 1 to 0 to return.
        ValueAnimator desStartXAnimator = ValueAnimator.ofFloat(0,1);
        desStartXAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanDesStartX;
                float abcValue = targetDesStartX - scanDesStartX;
                int finalValue = (int)(abcValue * ratio);
                scanDesTextStartX = finalValue + startValue;
            }
        });
        desStartXAnimator.setDuration(SHRINK_DURATION);

        scanDesStartY = scanDesTextStartY;
        // Top of the block made of the number, the unit and a 4 dp gap, centred on targetCenterY.
        targetDesStartY = targetCenterY - (centerTextHeight + unitTextHeight + gapSize) / 2;
        ValueAnimator desStartYAnimator = ValueAnimator.ofFloat(0,1);
        desStartYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanDesStartY;
                float abcValue = targetDesStartY - scanDesStartY;
                int finalValue = (int)(abcValue * ratio);
                scanDesTextStartY = finalValue + startValue;
            }
        });
        desStartYAnimator.setDuration(SHRINK_DURATION);

        scanJunkStartX = scanJunkTextStartX;
        scanJunkStartY = scanJunkTextStartY;
        targetJunkStartX = targetDesStartX;
        ValueAnimator junkStartXAnimator = ValueAnimator.ofFloat(0,1);
        junkStartXAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanJunkStartX;
                float abcValue = targetJunkStartX - scanJunkStartX;
                int finalValue = (int)(abcValue * ratio);
                scanJunkTextStartX = finalValue + startValue;
            }
        });
        junkStartXAnimator.setDuration(SHRINK_DURATION);

        // The junk line's position is the bottom of that block minus one unit-text height.
        targetJunkStartY = targetCenterY + (centerTextHeight + unitTextHeight + gapSize) / 2
                - unitTextHeight;
        ValueAnimator junkStartYAnimator = ValueAnimator.ofFloat(0,1);
        junkStartYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanJunkStartY;
                float abcValue = targetJunkStartY - scanJunkStartY;
                int finalValue = (int)(abcValue * ratio);
                scanJunkTextStartY = finalValue + startValue;
            }
        });
        junkStartYAnimator.setDuration(SHRINK_DURATION);

        originalJunkTextSize = junkFileDesTextSize;
        // The junk text size shrinks to 14 dp; setDesText and drawDesText read it on each use.
        ValueAnimator junkTextSizeAnimator = ValueAnimator.ofInt(originalJunkTextSize, targetJunkTextSize);
        junkTextSizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                junkFileDesTextSize = (Integer)animation.getAnimatedValue();
            }
        });
        junkTextSizeAnimator.setDuration(SHRINK_DURATION);


        // The radius animator is included only when it was created above.
        if(radiusAnimator != null) {
            animatorSet.playTogether(translateXAnimator, tranlslateYAnimator, radiusAnimator,
                    centerTextSizeAnimator, unitTextSizeAnimator, desStartXAnimator, desStartYAnimator,
                    junkStartXAnimator, junkStartYAnimator, junkTextSizeAnimator);
        } else {
            animatorSet.playTogether(translateXAnimator, tranlslateYAnimator,
                    centerTextSizeAnimator, unitTextSizeAnimator, desStartXAnimator, desStartYAnimator,
                    junkStartXAnimator, junkStartYAnimator, junkTextSizeAnimator);
        }

        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束，同步更新状态
                isShrinked = true;
            }
        });
    }
    /** 主体部分展开的动画 */
    @Override
    public void expandView() {
        // Posts the message that expands the view again.
        handlerThreadUtil.obtainMessage(EXPAND_VIEW).sendToTarget();
    }

    /**
     * Runs the shrink in reverse, using the saved originals and targets, so it depends on
     * shrinkViewForReal having run first. The junk line is cleared and turned white before the
     * animation, and particle alpha rises from 0 to 255.
     */
    private void expandViewForReal() {
        junkFileDesTextColor = Color.WHITE;
        // Called while isShrinked may still be true, so the empty text takes the pinned target
        // position.
        setDesText("");
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 255);
        alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                particleFadeOutAlpha = (Integer) animation.getAnimatedValue();
            }
        });
        alphaAnimator.setDuration(SHRINK_DURATION);


        ValueAnimator translateXAnimator = ValueAnimator.ofInt(-shrinkMoveDistanceX, 0);
        translateXAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateX = (Integer) animation.getAnimatedValue();
            }
        });
        translateXAnimator.setDuration(SHRINK_DURATION);

        // Returns to the raised position -moveDistanceY, not to 0.
        ValueAnimator tranlslateYAnimator = ValueAnimator.ofInt(-shrinkMoveDistanceY, -moveDistanceY);
        tranlslateYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (Integer) animation.getAnimatedValue();
            }
        });
        tranlslateYAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator radiusAnimator = null;
        if(shrinkScale < 1) {
            // Same percent steps as the shrink, now from the shrunk percent back to 100.
            radiusAnimator = ValueAnimator.ofInt((int) (shrinkScale * 100), 100);
            radiusAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    outerCircleRadius = value * originalOuterCircleRadius / 100;
                    innerCircleRadius = value * originalInnerCircleRadius / 100;
                    diffSpace = value * originalDiffSpace / 100;
                    int left = centerX - outerCircleRadius;
                    int top = centerY - outerCircleRadius;
                    int right = left + outerCircleRadius * 2;
                    int bottom = top + outerCircleRadius * 2;
                    if (outerRectF == null) {
                        outerRectF = new RectF(left, top, right, bottom);
                    } else {
                        outerRectF.left = left;
                        outerRectF.top = top;
                        outerRectF.right = right;
                        outerRectF.bottom = bottom;
                    }
                    if (innerRectF == null) {
                        innerRectF = new RectF(left + diffSpace, top + diffSpace, right - diffSpace,
                                bottom - diffSpace);
                    } else {
                        innerRectF.left = left + diffSpace;
                        innerRectF.top = top + diffSpace;
                        innerRectF.right = right - diffSpace;
                        innerRectF.bottom = bottom - diffSpace;
                    }
                }
            });
            radiusAnimator.setDuration(SHRINK_DURATION);
        }



        // Returns to the size captured when the shrink began.
        ValueAnimator centerTextSizeAnimator = ValueAnimator.ofInt(targetCenterTextSize, originalCenterTextSize);
        centerTextSizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerTextSize = (Integer)animation.getAnimatedValue();
                centerTextPaint.setTextSize(centerTextSize);
                centerTextStartY =
                        getTextRealStartY(centerTextPaint, centerY - getTextHeight(centerTextPaint) / 2);
            }
        });
        centerTextSizeAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator unitTextSizeAnimator = ValueAnimator.ofInt(targetUnitTextSize, originalUnitTextSize);
        unitTextSizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int unitTextSize = (Integer)animation.getAnimatedValue();
                int difference = unitTextSize - originalUnitTextSize;
                // Here ratio runs from 1 to 0, so cslinePosition steps from 8 back to 0 and the
                // unit baseline returns to its full-size offset.
                double ratio = gap != 0 ? difference / (double)gap : 0;
                // ratio是当前从targetSize到originalSize的比例
                int cslinePosition = (int)((ratio * transition) % (transition + 1));
                centerDesTextPaint.setTextSize(unitTextSize);
                int unitTextStartY = centerY + getTextHeight(centerTextPaint) / 2 -
                        (22 - cslinePosition) * getTextHeight(centerDesTextPaint) / 12;
                unitTextStartY = getTextRealStartY(centerDesTextPaint, unitTextStartY);
                ScanViewImpl2.this.unitTextStartY = unitTextStartY;
            }
        });
        unitTextSizeAnimator.setDuration(SHRINK_DURATION);


        // With ratio going from 1 to 0, the start plus (target - start) * ratio moves from the
        // shrink target back to the saved start position.
        ValueAnimator desStartXAnimator = ValueAnimator.ofFloat(1,0);
        desStartXAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanDesStartX;
                float abcValue = targetDesStartX - scanDesStartX;
                int finalValue = (int)(abcValue * ratio);
                scanDesTextStartX = finalValue + startValue;
            }
        });
        desStartXAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator desStartYAnimator = ValueAnimator.ofFloat(1,0);
        desStartYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanDesStartY;
                float abcValue = targetDesStartY - scanDesStartY;
                int finalValue = (int)(abcValue * ratio);
                scanDesTextStartY = finalValue + startValue;
            }
        });
        desStartYAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator junkStartXAnimator = ValueAnimator.ofFloat(1,0);
        junkStartXAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanJunkStartX;
                float abcValue = targetJunkStartX - scanJunkStartX;
                int finalValue = (int)(abcValue * ratio);
                scanJunkTextStartX = finalValue + startValue;
            }
        });
        junkStartXAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator junkStartYAnimator = ValueAnimator.ofFloat(1,0);
        junkStartYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                int startValue = scanJunkStartY;
                float abcValue = targetJunkStartY - scanJunkStartY;
                int finalValue = (int)(abcValue * ratio);
                scanJunkTextStartY = finalValue + startValue;
            }
        });
        junkStartYAnimator.setDuration(SHRINK_DURATION);

        ValueAnimator junkTextSizeAnimator = ValueAnimator.ofInt(targetJunkTextSize, originalJunkTextSize);
        junkTextSizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                junkFileDesTextSize = (Integer)animation.getAnimatedValue();
            }
        });
        junkTextSizeAnimator.setDuration(SHRINK_DURATION);

        if(radiusAnimator != null) {
            animatorSet.playTogether(alphaAnimator, translateXAnimator, tranlslateYAnimator, radiusAnimator,
                    centerTextSizeAnimator, unitTextSizeAnimator, desStartXAnimator, desStartYAnimator,
                    junkStartXAnimator, junkStartYAnimator, junkTextSizeAnimator);
        } else {
            animatorSet.playTogether(alphaAnimator, translateXAnimator, tranlslateYAnimator,
                    centerTextSizeAnimator, unitTextSizeAnimator, desStartXAnimator, desStartYAnimator,
                    junkStartXAnimator, junkStartYAnimator, junkTextSizeAnimator);
        }
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束，同步更新状态
                useParticleFadeOutAlpha = false;
                isShrinked = false;
            }
        });

    }

    @Override
    public void stopParticleAnimation() {
        // Posts the message that fades out the particles.
        handlerThreadUtil.obtainMessage(STOP_PARTICLE_ANIMATION).sendToTarget();
    }

    /**
     * Fades the particles from 255 to 0 over 2 s; the flag makes drawParticles use
     * particleFadeOutAlpha.
     */
    private void stopParticleAnimationForReal() {
        useParticleFadeOutAlpha = true;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                particleFadeOutAlpha = (Integer) animation.getAnimatedValue();
            }
        });
        valueAnimator.setDuration(2000);
        valueAnimator.start();
    }

    @Override
    public void startScaleYAnimation(float targetScale, long duration) {
        // The two arguments travel in a Bundle whose keys must match the ones read in
        // handleAnimationMessage.
        Message message = handlerThreadUtil.obtainMessage(START_SCALEY_ANIMATION);
        Bundle bundle = new Bundle();
        bundle.putFloat("targetScale", targetScale);
        bundle.putLong("duration", duration);
        message.setData(bundle);
        message.sendToTarget();
    }

    private void startScaleYAnimationForReal(float targetScale, long duration) {
        // Makes sure frames are drawn during the scale, because the scale listener only writes
        // scaleY.
        if (invalidateAnimator != null && !invalidateAnimator.isRunning()) {
            invalidateAnimator.start();
        }
        // Always starts from 1, whatever scaleY currently is.
        scaleYAnimator = ValueAnimator.ofFloat(1f, targetScale);
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleY = (float) animation.getAnimatedValue();
            }
        });
        scaleYAnimator.addListener(new AnimatorEndListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }

        });
        scaleYAnimator.start();
    }


    /**
     * Splits scanDesText at single spaces: the first token becomes the title and the rest, joined
     * with single spaces, the size. For example "Cleaned 12.5 MB" gives "Cleaned" and "12.5 MB";
     * text without a space gives a title and an empty size.
     */
    private void splitResultText() {
        if(!TextUtils.isEmpty(scanDesText)) {
            String[] result = scanDesText.split(" ");
            if(result.length > 0) {
                try {
                    StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < result.length ; i++) {
                        if(i==0) {
                            cleanResultTitle = result[i];
                        } else {
                            if(sb.length() != 0) {
                                sb.append(" ");
                            }
                            sb.append(result[i]);
                        }
                    }
                    cleanSize = sb.toString();
                } catch(Exception e){
                }
            }
        }
    }

    @Override
    public void startAdShrinkAnimation(Animator animator) {
        // The caller's animator travels in msg.obj; only its duration is used.
        Message message = handlerThreadUtil.obtainMessage(START_AD_SHRINK_ANIMATION);
        message.obj = animator;
        message.sendToTarget();
    }

    /** 隐藏广告的animator */
    AnimatorSet AdShrinkAnimation;

    /**
     * Calls shrinkViewForReal and expandViewForReal for the fields they set, such as
     * originalInnerCircleRadius and an empty junk line. It then switches to result text, splits
     * the description, computes the targets, and runs the title, size and centre animators for the
     * given animator's duration. When they end, the tick animates, and when the tick ends the
     * repaint driver stops.
     */
    public void startAdShrinkAnimationForReal(final Animator animator) {
        shrinkViewForReal("");
        expandViewForReal();
        drawResultPageText = true;
        splitResultText();
        calculateTargetPosition();
        AdShrinkAnimation = new AnimatorSet();
        ValueAnimator titleAnimator = getCleanResultTitleAnimation(animator);
        ValueAnimator resultAnimator = getCleanResultSizeAnimation(animator);
        ValueAnimator centerAnimator = getCleanResultCenterAnimation(animator);
        // The title animator is null when the description had no title, so only the other two are
        // played.
        if (titleAnimator != null) {
            AdShrinkAnimation.playTogether(titleAnimator, resultAnimator, centerAnimator);
        } else {
            AdShrinkAnimation.playTogether(resultAnimator, centerAnimator);
        }
        AdShrinkAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drawSuccessTicker = true;

                ValueAnimator successTickerAnimator = successTicker.createAnimator();

                successTickerAnimator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(invalidateAnimator!= null && invalidateAnimator.isRunning()) {
                            invalidateAnimator.cancel();
                        }
                    }
                });

                successTickerAnimator.start();
            }
        });

        AdShrinkAnimation.start();
    }

    private ValueAnimator getCleanResultTitleAnimation(Animator animator) {
        // Returns null when there is no title; otherwise the start position and size are captured
        // now and interpolated toward the targets, with the size truncated to whole pixels.
        ValueAnimator valueAnimator = null;
        if(!TextUtils.isEmpty(cleanResultTitle)) {
            final int startX = cleanResultTitleStartX;
            final int startY = cleanResultTitleStartY;
            final float startSize = cleanResultTitleTextSize;
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (Float)animation.getAnimatedValue();
                    cleanResultTitleStartX = (int)(startX + (targetCleanResultTitleX - startX) * ratio);
                    cleanResultTitleStartY = (int)(startY + (targetCleanResultTitleY - startY) * ratio);
                    cleanResultTitleTextSize =
                            (int)(startSize + (cleanedResultTitleTextSize - startSize) * ratio);
                }
            });

            valueAnimator.setDuration(animator.getDuration());
        }
        return valueAnimator;
    }

    private ValueAnimator getCleanResultSizeAnimation(Animator animator) {
        // Always returns an animator; when cleanSize is empty it has no update listener and keeps
        // the default duration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        if(!TextUtils.isEmpty(cleanSize)) {
            final int startX = cleanResultSizeStartX;
            final int startY = cleanResultSizeStartY;
            final float startSize = cleanResultSizeTextSize;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (Float)animation.getAnimatedValue();
                    cleanResultSizeStartX = (int)(startX + (targetCleanResultSizeX - startX) * ratio);
                    cleanResultSizeStartY = (int)(startY + (targetCleanResultSizeY - startY) * ratio);
                    cleanResultSizeTextSize =
                            (int)(startSize + (cleanedResultSizeTextSize - startSize) * ratio);
                }
            });
            valueAnimator.setDuration(animator.getDuration());
        }

        return valueAnimator;
    }

    private ValueAnimator getCleanResultCenterAnimation(Animator animator) {
        // Moves the circle's translation to the tick position, scales the inner radius by
        // resultScale from originalInnerCircleRadius, fades the broom and stars to 0, and rebuilds
        // the star rectangles and broom bounds each frame. For example, a 108 px tick and r = 226
        // give targetScale 54 / 226, about 0.24.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        final int startX = moveTranslateX;
        final int startY = moveTranslateY;
        final float startScale = resultScale;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                moveTranslateX = (int)(startX + (targetSuccessTickerTranslationX - startX) * ratio);
                moveTranslateY = (int)(startY + (targetSuccessTickerTranslationY - startY) * ratio);
                resultScale = startScale + (targetScale - startScale) * ratio;
                innerCircleRadius =
                        (int)((originalInnerCircleRadius) * resultScale);
                resultBroomAndStarsAlpha = (int)((1 - ratio) * 0xFF);
                setStar(resultScale);
                calculateBroom();
            }
        });
        valueAnimator.setDuration(animator.getDuration());
        return valueAnimator;
    }

    /**
     * 计算清理完成后打钩图标和两个文字的最终位置，以及中心圆的缩放比例
     */
    private void calculateTargetPosition() {
        // The order matters: targets are zeroed first, then X and Y are computed, and the tick
        // gets absolute geometry at the centre plus the target translation. targetScale is taken
        // from the current inner radius.
        resetTargetPosition();
        calculateTargetPositionX();
        calculateTargetPositionY();
        successTicker.setGeometry(successTickerWidth,
                successTickerHeight, centerX + targetSuccessTickerTranslationX,
                centerY + targetSuccessTickerTranslationY, successTickerWidth / 2);
        targetScale = successTickerWidth / 2f / innerCircleRadius;
    }

    /**
     * Result texts start where the scan description is drawn, at its size. The size line starts
     * after the width of the junk_cleaned string, and both get the same top margin that
     * drawDesText adds.
     */
    private void resetTargetPosition() {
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
        targetScale = 1f;
        cleanResultTitleTextSize = scanDesTextSize;
        cleanResultSizeTextSize = scanDesTextSize;
        cleanResultTitleStartX = scanDesTextStartX;
        cleanResultSizeStartX = scanDesTextStartX +
                getTextWidth(scanDesTextPaint, "" + getResources().getString(R.string.junk_cleaned));
        cleanResultTitleStartY = scanDesTextStartY + scanDesTextMarginTop;
        cleanResultSizeStartY = scanDesTextStartY + scanDesTextMarginTop;
    }

    /**
     * 计算X坐标
     */
    private void calculateTargetPositionX() {
        // The row is the tick, the padding and the widest result line, centred on centerX. For
        // example, 108 + 30 + 300 = 438 gives a tick left edge at 540 - 219 = 321, a tick centre
        // at 375, and text at x 459.
        targetTotalWidth += (successTickerWidth + textPaddingStart);
        // The shared paint is switched to each result size only to measure, then restored.
        float paintSize = scanDesTextPaint.getTextSize();
        int maxTextWidth = 0;
        if(!TextUtils.isEmpty(cleanResultTitle)) {
            scanDesTextPaint.setTextSize(cleanedResultTitleTextSize);
            maxTextWidth =  getTextWidth(scanDesTextPaint, cleanResultTitle);
            scanDesTextPaint.setTextSize(paintSize);
        }
        if(!TextUtils.isEmpty(cleanSize)) {
            scanDesTextPaint.setTextSize(cleanedResultSizeTextSize);
            int tempTextWidth = getTextWidth(scanDesTextPaint, cleanSize);
            if (maxTextWidth < tempTextWidth) {
                maxTextWidth = tempTextWidth;
            }
            scanDesTextPaint.setTextSize(paintSize);
        }
        targetTotalWidth += maxTextWidth;
        targetSuccessTickerX = centerX - targetTotalWidth / 2;
        targetSuccessTickerCenterX = targetSuccessTickerX + successTickerWidth / 2;
        // The translation target is the offset from the centre to the tick centre, plus the
        // current moveTranslateX.
        targetSuccessTickerTranslationX = targetSuccessTickerCenterX - centerX + moveTranslateX;
        targetCleanResultTitleX = targetSuccessTickerX + (successTickerWidth + textPaddingStart);
        targetCleanResultSizeX = targetCleanResultTitleX;
    }

    /**
     * 计算Y坐标
     */
    private void calculateTargetPositionY() {
        // The text block is the title, the padding and the size line (or whichever of them
        // exists), centred on half of resultPageMarginTopCompat. The tick centre uses the same
        // half plus scanDesTextMarginTop.
        targetTotalHeight = successTickerHeight;
        int titleHeight = 0;
        int textTotalHeight = 0;
        float paintSize = scanDesTextPaint.getTextSize();
        if(!TextUtils.isEmpty(cleanResultTitle)) {
            scanDesTextPaint.setTextSize(cleanedResultTitleTextSize);
            titleHeight = getTextHeight(scanDesTextPaint);
            scanDesTextPaint.setTextSize(paintSize);
            textTotalHeight = titleHeight;
        }
        if(!TextUtils.isEmpty(cleanSize)) {
            scanDesTextPaint.setTextSize(cleanedResultSizeTextSize);
            int sizeHeight = getTextHeight(scanDesTextPaint);
            textTotalHeight = textTotalHeight == 0 ? sizeHeight :
                    textTotalHeight + textPaddingTop + sizeHeight;
            scanDesTextPaint.setTextSize(paintSize);
        }
        targetTotalHeight = Math.max(targetTotalHeight, textTotalHeight);
        targetSuccessTickerCenterY = resultPageMarginTopCompat / 2 + scanDesTextMarginTop;
        targetSuccessTickerTranslationY = targetSuccessTickerCenterY - centerY;
        targetSuccessTickerY = targetSuccessTickerCenterY - successTickerHeight / 2;
        targetCleanResultTitleY = resultPageMarginTopCompat / 2 - textTotalHeight / 2;
        // The padding is added only when there is a title, so a lone size line starts at the block
        // top.
        targetCleanResultSizeY = targetCleanResultTitleY + titleHeight + (titleHeight == 0? 0 : textPaddingTop);
        // The status bar height is added to every Y target here without an SDK check, unlike
        // resultPageMarginTopCompat, which adds it only from KitKat on.
        int offset = ViewUtils.getStatusBarHeight(getContext());
        targetSuccessTickerCenterY += offset;
        targetSuccessTickerY += offset;
        targetCleanResultTitleY += offset;
        targetCleanResultSizeY += offset;
    }
}
