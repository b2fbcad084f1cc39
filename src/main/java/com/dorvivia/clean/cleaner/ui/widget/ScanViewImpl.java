/*
 * Draws and animates a junk-scan screen: a gradient background, a rotating ring with orbiting
 * particles and a size readout, two lines of description text, then a broom with stars, a shrunken
 * layout and finally a result header with a success ticker. The public methods do not animate
 * directly; each posts a message code to a BackgroundHandler, and onHandleMessage routes it
 * through handleAnimationMessage to the matching ForReal method that builds ValueAnimators. Those
 * animators only write shared fields such as angles, alphas, translations, radii and text
 * positions, while the repeating invalidateAnimator keeps calling postInvalidate so that render
 * redraws from those fields. Geometry is computed in onSizeChanged, and the later steps reuse
 * values left by earlier ones: expand undoes the last shrink, and the result animation starts from
 * the current scan title and circle. Detaching from the window cancels the animators and quits the
 * handler.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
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
 * Implements the ScanView operations as posted steps; onHandleMessage is the listener callback
 * through which every posted code comes back to be run.
 */
public class ScanViewImpl extends ScanView implements BackgroundHandler.MessageListener {

    /**
     * Message codes posted by the public methods and switched on in handleAnimationMessage; the
     * values only need to be distinct, and a new step needs both a code here and a case there.
     */
    private static final int START_SCAN_ANIMATION = 256;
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
     * Duration in ms of every child animator in the shrink and expand sets, so both directions
     * take the same time.
     */
    private final int SHRINK_DURATION = 400;
    /**
     * Shrunk inner radius in dp; its pixel value divided by innerCircleRadius gives shrinkScale,
     * and it also sets how far left and up setShrink moves the shrunk circle.
     */
    private final int SHRINK_SIZE = 43;
    /**
     * Shrunk text sizes in dp, converted to pixels by the target size fields further down.
     */
    private final int SHRINK_CENTER_TEXT_SIZE = 24;
    private final int SHRINK_UNIT_TEXT_SIZE = 14;
    private final int SHRINK_JUNK_TEXT_SIZE = 14;
    /**
     * Particle count written into the RotatingParticleSystem by setParticle.
     */
    private final int FIX_DOT_NUMBER = 30;
    /**
     * While useFadeInAlpha is true the circles, center text and description read fadeInAlpha;
     * otherwise they read fadeOutAlpha (circles and number) or overDesAlpha (description).
     */
    private int fadeOutAlpha = 255;
    private int fadeInAlpha = 0;
    /**
     * Starts true with fadeInAlpha at 0, so the ring and text are drawn fully transparent until
     * startScanAnimationForReal raises fadeInAlpha to 255.
     */
    private boolean useFadeInAlpha = true;
    /**
     * Particle fade value passed to drawParticles together with useParticleFadeOutAlpha;
     * stopParticleAnimationForReal sets the flag and lowers this from 255 to 0.
     */
    private int particleFadeOutAlpha = 255;
    private boolean useParticleFadeOutAlpha = false;
    /**
     * Upward distance set in setBaseParam; scanOverForReal animates moveTranslateY from 0 to its
     * negative, and the cleaned, shrink and expand steps treat -moveDistanceY as the raised
     * position.
     */
    private int moveDistanceY;
    /**
     * Canvas offsets applied in render to particles, ring, center text, broom, stars and
     * description, but not to the background, ticker or result text.
     */
    private int moveTranslateY = 0;
    private int moveTranslateX = 0;
    /**
     * When true, render draws broom and stars in place of particles, ring and center text; set
     * when the broom animation starts and not cleared anywhere in this class.
     */
    private boolean hasBroom = false;
    /**
     * Draws the full-size gradient; its createAnimator returns AnimatorSets that recolor it, kept
     * in backGroundAnimatorSet so the next step can cancel a running one.
     */
    private GradientShape backGround;
    /**
     * Gradient stops: the first color at 20% of the height, the second at the bottom; used both by
     * GradientBar and by the LinearGradient built in setBackGround.
     */
    private final float[] backLocations = new float[]{0.2f, 1};
    private final int[] backColors = new int[]{Color.parseColor("#0093E2"), Color.parseColor("#00D7C1")};
    private Paint backPaint;
    private AnimatorSet backGroundAnimatorSet;
    /**
     * Vertical scale applied to the background only; canvas.scale without a pivot scales about the
     * top edge, so 0.5 squeezes the gradient into the upper half of the view.
     */
    private float scaleY;
    /**
     * Lets setCenterText post CENTER_TEXT_BG only for the first positive size;
     * setCenterTextNoAnimation sets it without posting, which also stops later setCenterText calls
     * from posting.
     */
    private boolean hasBackAnimator = false;
    private final int mDotBornMargin = 30;
    /**
     * Dot limits in pixels handed to the particle system; field initializers run after the super
     * constructor, so getContext() already returns the view's context here.
     */
    private final int mDotMaxRadius = DisplayUtils.dpToPx(getContext(), 4);
    private final int mDotMinRadius = 2;
    private final int mDotMaxVelocity = DisplayUtils.dpToPx(getContext(), 4);
    private final int mDotMinVelocity = DisplayUtils.dpToPx(getContext(), 2);
    private final int mDotMinAlpha = 100;
    private final int mDotMaxAlpha = 255;
    private Paint mDotPaint;
    private ParticleSystem particles;
    /**
     * Stroke widths read from attributes; the inner width is also used by transitionPaint for the
     * closing arc and the dashed star ring.
     */
    private int innerCircleWidth;
    private int outerCircleWidth;
    private int outerCircleColor;
    private Paint outerCirclePaint;
    private Paint innerCirclePaint;
    private Shader innerCircleShader;
    /**
     * Main radius, 21% of the view width after layout; shrink, expand and the result center
     * animation rewrite it, and the rects, stars, broom and particles are derived from it.
     */
    private int innerCircleRadius;
    private int outerCircleRadius;
    /**
     * 43dp in pixels divided by innerCircleRadius; the circles are resized during shrink and
     * expand only while this is below 1.
     */
    private double shrinkScale = 1;
    /**
     * Values captured at the start of shrinkViewForReal; each frame computes original * percent /
     * 100, so rounding does not build up, and expand scales these same values back.
     */
    private int originalInnerCircleRadius;
    private int originalOuterCircleRadius;
    /**
     * Gap between the inner and outer ring radii, 4% of the width; innerRectF is outerRectF inset
     * by it, so its radius equals innerCircleRadius.
     */
    private int diffSpace;
    private int originalDiffSpace;
    /**
     * Radius of the dot drawn at the leading end of the inner arc.
     */
    private int littleCircleRadius;
    private RectF innerRectF;
    private RectF outerRectF;
    private ValueAnimator angleAnimation;
    private ValueAnimator outerAngleAnimation;
    /**
     * Start angle of the 324-degree inner arc; angleAnimation runs from the current value to 360
     * more, so a restart continues from where the arc stopped.
     */
    private float rotateAngle = -36;
    /**
     * Applied as a negative rotation in drawCircle, so the outer arcs turn the other way from the
     * inner arc.
     */
    private float outerRotateAngle;
    /**
     * Cleared when a transition sweep has closed the ring and set again when
     * startCleanAnimationForReal reopens it.
     */
    private boolean showInnerCircle = true;
    // Keeps the view redrawing while animations run
    private ValueAnimator invalidateAnimator;
    /**
     * Title line drawn below the ring; scanDesTextHeight is measured once in initDescText at the
     * attribute size and used as the offset of the second line.
     */
    private String scanDesText;
    private int scanDesTextSize;
    private int scanDesTextHeight;
    /**
     * Shared by the title line, the description line and the result-layout measurements, so
     * methods that change its text size restore it or reset it before drawing the other line.
     */
    private TextPaint scanDesTextPaint;
    /**
     * Sizes from before shrinking, used by expandViewForReal as end values; the unit size is a
     * quarter of the center size, matching initCenterText.
     */
    private int originalUnitTextSize;
    private int originalJunkTextSize;
    private int originalCenterTextSize;
    /**
     * Shrunk text sizes in pixels, the end values of the shrink size animators and the start
     * values of the expand ones.
     */
    private final int targetCenterTextSize = (int) DisplayUtils.dpToPxFloat(getContext(), SHRINK_CENTER_TEXT_SIZE);
    private final int targetUnitTextSize = (int) DisplayUtils.dpToPxFloat(getContext(), SHRINK_UNIT_TEXT_SIZE);
    private final int targetJunkTextSize = (int) DisplayUtils.dpToPxFloat(getContext(), SHRINK_JUNK_TEXT_SIZE);
    /**
     * Change in unit size during shrink; at construction originalUnitTextSize is still 0, so
     * setShrink and shrinkViewForReal recompute it before the unit-text animators read it.
     */
    private int gap = targetUnitTextSize - originalUnitTextSize;
    /**
     * Second line under the title; starts as a single space, and junkFileDesTextSize and
     * junkFileDesTextColor apply to this line only.
     */
    private String desText;
    private int junkFileDesTextSize;
    /**
     * Extra offset added to the title y when drawing and to the result-page start and ticker
     * positions.
     */
    private int scanDesTextMarginTop;
    private int junkFileDesTextColor;
    /**
     * Also paints the small dot at the end of the inner arc, so the dot follows the center text
     * alpha.
     */
    private Paint centerTextPaint;
    private int centerTextSize;
    private String centerText;
    // Unit of the center size text, e.g. KB
    private String centerDesText;
    /**
     * Baselines from getTextRealStartY for the number and its unit; setAllText and the shrink
     * animators recompute them when sizes change.
     */
    private int centerTextStartY;
    private int unitTextStartY;
    private TextPaint centerDesTextPaint;
    private Paint transitionPaint;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private final int transition = 8;
    /**
     * Position of the desText line; setDesText sets it and the shrink and expand animators
     * interpolate it.
     */
    private int scanJunkTextStartX;
    private int scanJunkTextStartY;
    /**
     * Title x goal in the shrunk layout, replaced in shrinkViewForReal; targetJunkStartX copies
     * this initial value at construction.
     */
    private int targetDesStartX = DisplayUtils.dpToPx(getContext(), 24);
    private int targetDesStartY;
    private int scanDesTextStartX;
    private int scanDesTextStartY;
    /**
     * Start positions captured in shrinkViewForReal; expand interpolates between these and the
     * targets with a factor falling from 1 to 0, so it ends where shrink began.
     */
    private int scanJunkStartX;
    private int scanJunkStartY;
    private int targetJunkStartX = targetDesStartX;
    private int targetJunkStartY = DisplayUtils.dpToPx(getContext(), 4);
    private int scanDesStartX;
    private int scanDesStartY;
    /**
     * Outer ring square before shrinking, used only to derive targetCenterX and targetCenterY.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int targetCenterX;
    private int targetCenterY;
    /**
     * True once the shrink set ends; setDesText then places new text at the shrunk targets instead
     * of below the ring, and expand clears it at its end.
     */
    private boolean isShrinked = false;

    /**
     * Tension 1.2, shared by the broom rise and the star growth so both overshoot together.
     */
    private OvershootInterpolator overshootInterpolator;

    /**
     * Scale pivot x for the first three stars, the point on the inner circle's right edge where
     * their rects are centered.
     */
    private int starStartX;

    /**
     * Byte count shown in the center; a float so sizeAnimator can pass in-between values, and
     * formatCenterText casts it to long.
     */
    private float currentJunkSize = 0;
    /**
     * True while scanning; setDesText truncates only when it is set, and scanOver and
     * scanOverPerfect clear it.
     */
    private boolean restrictedDesLength = true;
    /**
     * Alpha of the title and description once the fade-in is over; showBroomAnimationForReal
     * animates it from its current value up to 255.
     */
    private int overDesAlpha = 255;
    /**
     * Star scale; 0 hides the stars until the broom animation grows them to 1 with overshoot.
     */
    private float starScale = 0;
    private Bitmap starBitmap;
    private Rect starBitmapRect;
    private DashPathEffect starDashEffect;
    /**
     * Half the sweep of each outer arc: three 80-degree arcs at 0, 120 and 240 degrees leave
     * 40-degree gaps.
     */
    private final int outerCircleAngle = 40;
    /**
     * Sweep gradient for the inner ring: the first color at angle 0 and the second reached at 90%
     * of the turn.
     */
    private final int[] transGradientColors = new int[]{Color.parseColor("#00FFFFFF"), Color.WHITE};
    private final float[] circleLocations = new float[]{0, 0.9f};
    private final int transparentColor = Color.parseColor("#00FFFFFF");
    /**
     * Sweep of the closing arc, drawn backward from the end of the inner arc; animating 1 to 360
     * closes the ring and 360 to 1 opens it again.
     */
    private float transitionAngle = 1;
    private boolean showTransitionCircle = false;
    /**
     * Side of the square broomRect, twice innerCircleRadius so the broom spans the circle.
     */
    private int broomWidth;
    private Drawable broomDrawable;
    private Rect broomRect;
    /**
     * Circle of innerCircleRadius around the center, used to clip the broom.
     */
    private Path broomPath;
    /**
     * Upper alpha limit for broom and stars; at 0 they are skipped, and the result center
     * animation lowers it from 255 to 0.
     */
    private int resultBroomAndStarsAlpha;

    /**
     * Parts of scanDesText split by splitResultText; drawResultText draws each only when
     * non-empty.
     */
    private String cleanResultTitle;
    private String cleanSize;
    /**
     * Result text sizes, animated from scanDesTextSize to the cleaned sizes.
     */
    private float cleanResultTitleTextSize;
    private float cleanResultSizeTextSize;
    private TextPaint cleanResultTitlePaint;
    private TextPaint cleanResultSizePaint;
    /**
     * Set when the result animation starts; render then draws the result text outside the
     * translation and stops drawing the description.
     */
    private boolean drawResultPageText;
    private boolean drawSuccessTicker;
    /**
     * Drawn by render only after AdShrinkAnimation ends and drawSuccessTicker is set; its geometry
     * comes from calculateTargetPosition.
     */
    IndicatorAnimator successTicker;
    /**
     * Ticker size and the padding between ticker and text, in pixels.
     */
    private final int successTickerWidth = DisplayUtils.dpToPx(getContext(), 36);
    private final int successTickerHeight = DisplayUtils.dpToPx(getContext(), 36);
    private final int textPaddingStart = DisplayUtils.dpToPx(getContext(), 10);
    private final int textPaddingTop = DisplayUtils.dpToPx(getContext(), 4);
    /**
     * Runs the inner rotation, outer rotation and particle animator together; cancelled when the
     * broom appears and in reset.
     */
    private AnimatorSet circleRotateAnimatorSet;
    /**
     * Circle scale during the result animation, moving from 1 toward targetScale, which is the
     * ticker radius divided by the inner radius.
     */
    private float resultScale;
    private float targetScale;
    /**
     * Final text sizes of the result header.
     */
    private final float cleanedResultTitleTextSize = DisplayUtils.dpToPxFloat(getContext(), 14.0f);
    private final float cleanedResultSizeTextSize = DisplayUtils.dpToPxFloat(getContext(), 20.0f);
    /**
     * Height of the result header band: 84dp plus the status bar on API 19 and later; half of it
     * is used as the vertical center of the ticker and text block.
     */
    private final int resultPageMarginTopCompat = DisplayUtils.dpToPx(getContext(), 84)
            + (Build.VERSION.SDK_INT >= 19 ? ViewUtils.getStatusBarHeight(getContext()) : 0);
    /**
     * Result layout filled by calculateTargetPosition; the translation pair is written into
     * moveTranslateX and moveTranslateY so the circle center lands on the ticker center.
     */
    private int targetTotalWidth;
    private int targetTotalHeight;
    private int targetCleanResultTitleX;
    private int targetCleanResultTitleY;
    private int targetCleanResultSizeX;
    private int targetCleanResultSizeY;
    private int targetSuccessTickerX;
    private int targetSuccessTickerY;
    private int targetSuccessTickerTranslationX;
    private int targetSuccessTickerTranslationY;
    private int targetSuccessTickerCenterX;
    private int targetSuccessTickerCenterY;
    /**
     * Current result text positions, animated from the scan title position to the targets.
     */
    private int cleanResultTitleStartX;
    private int cleanResultTitleStartY;
    private int cleanResultSizeStartX;
    private int cleanResultSizeStartY;
    /**
     * Combined result animation, kept so reset can cancel it.
     */
    AnimatorSet AdShrinkAnimation;
    private ValueAnimator scaleYAnimator;
    private ValueAnimator sizeAnimator;
    /**
     * Carries every posted message code back through onHandleMessage; reset quits it.
     */
    private BackgroundHandler handlerThreadUtil;

    /**
     * All three constructors end in init; this one has no attributes to read.
     */
    public ScanViewImpl(Context context) {
        super(context);
        init(null);
    }

    public ScanViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScanViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Without attrs every dimension stays 0, which also leaves the text paints at size 0.
     */
    private void init(AttributeSet attrs) {
        // Attributes are read before the init helpers because initCenterText, initDescText and
        // initCircles copy these values into paints; text sizes default to 22 px and the outer
        // color to white.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ScanViewImpl);
            scanDesTextMarginTop = ta.getDimensionPixelOffset(R.styleable.ScanViewImpl_scanDesTextMarginTop, 0);
            innerCircleWidth = ta.getDimensionPixelOffset(R.styleable.ScanViewImpl_innerCircleWidth, 0);
            outerCircleWidth = ta.getDimensionPixelOffset(R.styleable.ScanViewImpl_outerCircleWidth, 0);
            littleCircleRadius = ta.getDimensionPixelOffset(R.styleable.ScanViewImpl_littleCircleRadius, 0);
            outerCircleColor = ta.getColor(R.styleable.ScanViewImpl_outerCircleColor, Color.WHITE);
            scanDesTextSize = ta.getDimensionPixelSize(R.styleable.ScanViewImpl_scanDesTextSize, 22);
            junkFileDesTextSize = ta.getDimensionPixelSize(R.styleable.ScanViewImpl_junkFileDesTextSize, 22);
            centerTextSize = ta.getDimensionPixelSize(R.styleable.ScanViewImpl_centerTextSize, 22);
            ta.recycle();
        }

        // The 0 to 600 range is never read; each update only calls postInvalidate, and with
        // infinite repeats it keeps ticking until the broom end, the ticker end or reset cancels
        // it.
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
        // Width, height and radii are still 0 here, so the particle system, broom rect and star
        // geometry built now are replaced in onSizeChanged.
        initBackground();
        initParticle();
        initCenterText();
        initDescText();
        initCircles();
        initStarts();
        initBroom();
        initCleanResult();
        successTicker = new SpinnerIndicator(getContext());
        // Named workerThread with this view as listener; every public step posts to it.
        handlerThreadUtil = new BackgroundHandler("workerThread", this);
    }

    /**
     * Runs one posted step; msg.obj carries the Animator for the result shrink and the String for
     * the view shrink, and the scale step reads Bundle keys that must match those written in
     * startScaleYAnimation.
     */
    private void handleAnimationMessage(Message msg) {
        switch (msg.what) {
            case START_AD_SHRINK_ANIMATION:
                startAdShrinkAnimationForReal((Animator) msg.obj);
                break;
            case START_CLEAN_ANIMATION:
                startCleanAnimationForReal();
                break;
            case STOP_PARTICLE_ANIMATION:
                stopParticleAnimationForReal();
                break;
            case START_SCAN_ANIMATION:
                startScanAnimationForReal();
                break;
            case SCAN_OVER:
                scanOverForReal();
                break;
            case SCAN_OVER_PERFECT:
                scanOverPerfectForReal();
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
            case START_SCALEY_ANIMATION:
                Bundle bundle = msg.getData();
                startScaleYAnimationForReal(bundle.getFloat("targetScale"), bundle.getLong("duration"));
                break;
            case CENTER_TEXT_BG:
                // Posted once by setCenterText for the first positive size; the 4000 ms recolor is
                // kept in backGroundAnimatorSet so scanOver can cancel it.
                backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#FAA421"), Color.parseColor("#40BA2C"), Color.parseColor("#F3D513"), Color.parseColor("#9DCF33"), 4000);
                backGroundAnimatorSet.start();
                break;
            default:
                break;
        }
    }

    /**
     * GradientBar shares backPaint; the paint's shader is set later in setBackGround once the
     * height is known.
     */
    private void initBackground() {
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backGround = new GradientBar(backPaint, backLocations, backColors);
        scaleY = 1.0f;
    }

    private void initParticle() {
        mDotPaint = new Paint();
        mDotPaint.setColor(Color.WHITE);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);
        // Built with zero radius and size; setParticle assigns the real values and calls
        // initParticles after layout.
        particles = new RotatingParticleSystem(innerCircleRadius, width, height, mDotMaxVelocity, mDotMinVelocity, mDotMaxRadius);
    }

    private void initStarts() {
        // Decoded once; the source rect covers the whole bitmap, and drawStar maps it onto each
        // star rect.
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_star);
        starBitmapRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
    }

    private void initCenterText() {
        // Shows "0" with unit "KB" until the first size arrives; the unit paint is a quarter of
        // the number size, for example 88 px gives 22 px.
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

    private void initDescText() {
        // A single space rather than empty, so the description branch in drawDesText still runs
        // before any real text is set.
        desText = " ";
        junkFileDesTextColor = Color.WHITE;
        scanDesTextPaint = new TextPaint();
        scanDesTextPaint.setColor(junkFileDesTextColor);
        scanDesTextPaint.setTextSize(scanDesTextSize);
        scanDesTextPaint.setAntiAlias(true);
        // Measured at the attribute size and not remeasured when text sizes change later.
        scanDesTextHeight = ScanViewImpl.this.getTextHeight(scanDesTextPaint);
    }

    /**
     * Three stroke paints; transitionPaint has round caps and is also used for the dashed star
     * ring and for the star bitmaps' alpha.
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
        transitionPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initBroom() {
        // broomRect here is built around a zero center; setBroom moves it after layout.
        overshootInterpolator = new OvershootInterpolator(1.2f);
        broomDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.pic_swipe, getContext().getTheme());
        broomRect = new Rect(centerX - broomWidth / 2, centerY - broomWidth / 2 + innerCircleRadius * 2, centerX + broomWidth / 2, centerY + broomWidth / 2 + innerCircleRadius * 2);
    }

    /**
     * Result text stays hidden until the result animation; scale starts at 1 and broom alpha at
     * full.
     */
    private void initCleanResult() {
        drawResultPageText = false;
        cleanResultTitlePaint = new TextPaint();
        cleanResultTitlePaint.setAntiAlias(true);
        cleanResultTitlePaint.setColor(Color.WHITE);
        cleanResultSizePaint = new TextPaint();
        cleanResultSizePaint.setAntiAlias(true);
        cleanResultSizePaint.setColor(Color.WHITE);
        resultScale = 1.0f;
        resultBroomAndStarsAlpha = 255;
    }

    /**
     * setBaseParam runs first because every later setter reads width, center and radii; setShrink
     * runs last because it reads centerTextSize and the radius. setStar gets resultScale so a
     * relayout keeps the current result scale.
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
     * Example at 1080 x 1920: centerX 540, centerY 860 (100 px above the middle),
     * innerCircleRadius 226, diffSpace 43, outerCircleRadius 269.
     */
    private void setBaseParam() {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2 - 100;

        innerCircleRadius = (int) (width * 0.21);
        diffSpace = (int) (width * 0.04);
        outerCircleRadius = innerCircleRadius + diffSpace;

        // After translating by -moveDistanceY the outer ring's top lands 56dp plus
        // scan_view_margin_top below the view top, plus the status bar height on KitKat and later.
        moveDistanceY = centerY - outerCircleRadius - DisplayUtils.dpToPx(getContext(), 56) - getResources().getDimensionPixelOffset(R.dimen.scan_view_margin_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            moveDistanceY -= ViewUtils.getStatusBarHeight(getContext());
        }
    }

    private void setBackGround() {
        // Top-to-bottom gradient over the full height, with CLAMP holding the end colors beyond
        // the stops.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, backColors, backLocations, Shader.TileMode.CLAMP);
        backPaint.setShader(shader);
        backGround.width = width;
        backGround.height = height;
    }

    private void setParticle() {
        // initParticle is the only place particles is assigned and it creates a
        // RotatingParticleSystem, so these values reach it; initParticles receives y before x.
        if (particles instanceof RotatingParticleSystem) {
            RotatingParticleSystem particleSystem = (RotatingParticleSystem) particles;
            particleSystem.particleCount = FIX_DOT_NUMBER;
            particleSystem.innerRadius = innerCircleRadius;
            particleSystem.maxAlpha = mDotMaxAlpha;
            particleSystem.minAlpha = mDotMinAlpha;
            particleSystem.width = width;
            particleSystem.height = height;
            particleSystem.maxSpeed = mDotMaxVelocity;
            particleSystem.minSpeed = mDotMinVelocity;
            particleSystem.maxRadius = mDotMaxRadius;
            particleSystem.minRadius = mDotMinRadius;
            particles.initParticles(centerY, centerX);
        }
    }

    /**
     * Example with center (540, 860) and outer radius 269: outer rect (271, 591, 809, 1129), inner
     * rect (314, 634, 766, 1086). The sweep gradient is centered on the circle, so it turns with
     * the canvas rotation of the inner arc.
     */
    private void setCircle() {
        int l = centerX - outerCircleRadius;
        int t = centerY - outerCircleRadius;
        int r = l + outerCircleRadius * 2;
        int b = t + outerCircleRadius * 2;
        outerRectF = new RectF(l, t, r, b);
        innerRectF = new RectF(l + diffSpace, t + diffSpace, r - diffSpace, b - diffSpace);
        innerCircleShader = new SweepGradient(centerX, centerY, transGradientColors, circleLocations);
        innerCirclePaint.setShader(innerCircleShader);
    }

    private void setAllText() {
        // The number is positioned from centerY minus half its height.
        centerTextStartY = ScanViewImpl.this.getTextRealStartY(centerTextPaint, centerY - ScanViewImpl.this.getTextHeight(centerTextPaint) / 2);
        // The unit is placed from the number's lower edge moved up by 22/12 of the unit height;
        // for number height 120, unit height 30 and centerY 860 this gives 920 - 55 = 865.
        int startY = centerY + ScanViewImpl.this.getTextHeight(centerTextPaint) / 2 - (ScanViewImpl.this.getTextHeight(centerDesTextPaint) * 22 / 12);
        unitTextStartY = ScanViewImpl.this.getTextRealStartY(centerDesTextPaint, startY);
        scanDesTextStartX = ScanViewImpl.this.getTextStartX(scanDesTextPaint, scanDesText, width);
        // Title line just below the outer ring; the description line sits a margin plus one title
        // height lower.
        scanDesTextStartY = ScanViewImpl.this.getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius);
        scanJunkTextStartX = ScanViewImpl.this.getTextStartX(scanDesTextPaint, desText, width);
        scanJunkTextStartY = ScanViewImpl.this.getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius + scanDesTextMarginTop + scanDesTextHeight);
    }

    private RectF starRectOne;
    private RectF starRectTwo;
    private RectF starRectThree;
    private RectF starRectFour;

    /**
     * Star one is a quarter of the inner radius wide and ignores scale; stars two to four are 0.6,
     * 1.3 and 0.8 of that times scale. With radius 226 and scale 1: 56, 33, 72 and 44 px.
     */
    private void setStar(float scale) {
        int starWidth = innerCircleRadius / 4;
        int starWidth2 = (int) (starWidth * 0.6 * scale);
        int starWidth3 = (int) (starWidth * 1.3 * scale);
        int starWidth4 = (int) (starWidth * 0.8 * scale);
        if (starRectOne == null) {
            starRectOne = new RectF(centerX + innerCircleRadius - starWidth / 2, centerY - starWidth / 2, centerX + innerCircleRadius + starWidth / 2, centerY + starWidth / 2);
        } else {
            starRectOne.left = centerX + innerCircleRadius - starWidth / 2;
            starRectOne.top = centerY - starWidth / 2;
            starRectOne.right = centerX + innerCircleRadius + starWidth / 2;
            starRectOne.bottom = centerY + starWidth / 2;
        }
        if (starRectTwo == null) {
            starRectTwo = new RectF(centerX + innerCircleRadius - starWidth2 / 2, centerY - starWidth2 / 2, centerX + innerCircleRadius + starWidth2 / 2, centerY + starWidth2 / 2);
        } else {
            starRectTwo.left = centerX + innerCircleRadius - starWidth2 / 2;
            starRectTwo.top = centerY - starWidth2 / 2;
            starRectTwo.right = centerX + innerCircleRadius + starWidth2 / 2;
            starRectTwo.bottom = centerY + starWidth2 / 2;
        }
        if (starRectThree == null) {
            starRectThree = new RectF(centerX + innerCircleRadius - starWidth3 / 2, centerY - starWidth3 / 2, centerX + innerCircleRadius + starWidth3 / 2, centerY + starWidth3 / 2);
        } else {
            starRectThree.left = centerX + innerCircleRadius - starWidth3 / 2;
            starRectThree.top = centerY - starWidth3 / 2;
            starRectThree.right = centerX + innerCircleRadius + starWidth3 / 2;
            starRectThree.bottom = centerY + starWidth3 / 2;
        }
        if (starRectFour == null) {
            // Star four is centered at (centerX + r/2, centerY - r/4) with half-side starWidth4 /
            // 3, so it sits inside the circle.
            starRectFour = new RectF(centerX + (innerCircleRadius / 2) - starWidth4 / 3, centerY - (innerCircleRadius / 4) - starWidth4 / 3, centerX + (innerCircleRadius / 2) + starWidth4 / 3, centerY - (innerCircleRadius / 4) + starWidth4 / 3);
        } else {
            starRectFour.left = centerX + (innerCircleRadius / 2) - starWidth4 / 3;
            starRectFour.top = centerY - (innerCircleRadius / 4) - starWidth4 / 3;
            starRectFour.right = centerX + (innerCircleRadius / 2) + starWidth4 / 3;
            starRectFour.bottom = centerY - (innerCircleRadius / 4) + starWidth4 / 3;
        }

        int gap1 = (int) ((starRectOne.right - starRectOne.left) * scale);
        int gap2 = (int) ((starRectTwo.right - starRectTwo.left) * scale);
        int gap3 = (int) ((starRectThree.right - starRectThree.left) * scale);
        // Six times the radius is used as the ring length, and each dash is an angle fraction of
        // it. With radius 226 at density 3 the gaps come out near 20, 220 and 260 degrees along
        // the ring, the angles drawStars rotates the first three stars to, each gap a star width
        // plus a small blank.
        int radius = innerCircleRadius * 6;
        int blank1 = (int) (DisplayUtils.dpToPx(getContext(), 3) * scale);
        int blank2 = (int) (DisplayUtils.dpToPx(getContext(), 2) * scale);
        int blank3 = (int) (DisplayUtils.dpToPx(getContext(), 3) * scale);
        // Dash pattern that leaves gaps in the ring where the stars are drawn
        float[] pathEffect = new float[]{
                radius * 20 / 360 - gap1 / 2,
                gap1 + blank1,
                radius * 200 / 360 - gap2 / 2,
                gap2 + blank2,
                radius * 40 / 360 - gap3 / 2 - blank3,
                gap3,
                radius,
                0};
        starDashEffect = new DashPathEffect(pathEffect, 0);
        // Pivot for scaling the first three stars about their own centers.
        starStartX = centerX + innerCircleRadius;
    }

    /**
     * The broom starts centered two radii below the center, its top at centerY + r, so it lies
     * wholly outside the clip circle until showBroomAnimationForReal raises it by 2r.
     */
    private void setBroom() {
        broomWidth = innerCircleRadius * 2;
        if (broomRect == null) {
            broomRect = new Rect(centerX - broomWidth / 2, centerY - broomWidth / 2 + innerCircleRadius * 2, centerX + broomWidth / 2, centerY + broomWidth / 2 + innerCircleRadius * 2);
        } else {
            broomRect.left = centerX - broomWidth / 2;
            broomRect.top = centerY - broomWidth / 2 + innerCircleRadius * 2;
            broomRect.right = centerX + broomWidth / 2;
            broomRect.bottom = centerY + broomWidth / 2 + innerCircleRadius * 2;
        }
        broomPath = new Path();
        broomPath.moveTo(centerX - innerCircleRadius, centerY);
        broomPath.addCircle(centerX, centerY, innerCircleRadius, Path.Direction.CW);
        broomPath.close();
    }

    /**
     * Same layout as setBroom but centered on the circle, the broom's end position; the result
     * animation calls it each frame with the shrinking radius.
     */
    private void calculateBroom() {
        broomWidth = innerCircleRadius * 2;
        if (broomRect == null) {
            broomRect = new Rect(centerX - broomWidth / 2, centerY - broomWidth / 2, centerX + broomWidth / 2, centerY + broomWidth / 2);
        } else {
            broomRect.left = centerX - broomWidth / 2;
            broomRect.top = centerY - broomWidth / 2;
            broomRect.right = centerX + broomWidth / 2;
            broomRect.bottom = centerY + broomWidth / 2;
        }
        broomPath = new Path();
        broomPath.moveTo(centerX - innerCircleRadius, centerY);
        broomPath.addCircle(centerX, centerY, innerCircleRadius, Path.Direction.CW);
        broomPath.close();
    }

    private int shrinkMoveDistanceX;

    private int shrinkMoveDistanceY;

    private void setShrink() {
        // At density 3: 540 - 129 - 60 = 351, so the shrunk center ends 189 px from the left edge.
        shrinkMoveDistanceX = centerX - DisplayUtils.dpToPx(getContext(), SHRINK_SIZE) - DisplayUtils.dpToPx(getContext(), 20);
        // Vertically the shrunk center ends 43dp + 14dp plus both top dimensions below the view
        // top, plus the status bar on API 19 and later.
        shrinkMoveDistanceY = centerY - DisplayUtils.dpToPx(getContext(), SHRINK_SIZE) - DisplayUtils.dpToPx(getContext(), 14)
                - getResources().getDimensionPixelOffset(R.dimen.scan_view_margin_top) - getResources().getDimensionPixelOffset(R.dimen.common_top_height);
        if (Build.VERSION.SDK_INT >= 19) {
            shrinkMoveDistanceY -= ViewUtils.getStatusBarHeight(getContext());
        }
        // Reset to 1 before recomputing, so a zero radius leaves no circle resize; at density 3
        // with radius 226 it becomes 129 / 226 = 0.57.
        shrinkScale = 1;
        if (innerCircleRadius != 0) {
            shrinkScale = (double) DisplayUtils.dpToPx(getContext(), SHRINK_SIZE) / innerCircleRadius;
        }
        // Records sizes after layout; shrinkViewForReal records them again at shrink time.
        originalCenterTextSize = centerTextSize;
        originalUnitTextSize = originalCenterTextSize / 4;
        gap = targetUnitTextSize - originalUnitTextSize;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        render(canvas);
    }

    private void render(Canvas canvas) {
        // The background is scaled alone and restored before the translation, so moving content
        // does not shift the gradient.
        canvas.save();
        canvas.scale(1, scaleY);
        backGround.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(moveTranslateX, moveTranslateY);
        // Ring mode and broom mode are exclusive; the description stays inside the translation so
        // it moves with the circle until the result text replaces it.
        if (!hasBroom) {
            drawParticle(canvas);
            drawCircle(canvas);
            drawCenterText(canvas);
        } else {
            drawBroom(canvas);
            drawStars(canvas);
        }
        if (!drawResultPageText) {
            drawDesText(canvas);
        }
        canvas.restore();
        // Success Ticker
        if (drawSuccessTicker && successTicker != null) {
            successTicker.draw(canvas);
        }
        // Result Page Text
        canvas.save();
        if (drawResultPageText) {
            drawResultText(canvas);
        }
        canvas.restore();
    }

    private void drawParticle(Canvas canvas) {
        // Both alpha sources and their flags go to the particle system, which chooses between
        // them.
        particles.drawParticles(canvas, mDotPaint, useParticleFadeOutAlpha, fadeOutAlpha, particleFadeOutAlpha, useFadeInAlpha, fadeInAlpha);
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();
        if (useFadeInAlpha) {
            // The outer arcs are capped at 102, so they never get more opaque than that; a
            // fade-out to 0 skips them.
            outerCirclePaint.setAlpha(Math.min(fadeInAlpha, 102));
        } else {
            outerCirclePaint.setAlpha(Math.min(fadeOutAlpha, 102));
        }
        if (useFadeInAlpha || Math.min(fadeOutAlpha, 102) > 0) {
            canvas.rotate(-outerRotateAngle, centerX, centerY);
            canvas.drawArc(outerRectF, 0, outerCircleAngle * 2, false, outerCirclePaint);
            canvas.drawArc(outerRectF, 120, outerCircleAngle * 2, false, outerCirclePaint);
            canvas.drawArc(outerRectF, 240, outerCircleAngle * 2, false, outerCirclePaint);
        }
        canvas.restore();
        canvas.save();
        // The inner arc spans 324 degrees from rotateAngle; the extra 324-degree rotation moves
        // the dot at (centerX + r, centerY) to the arc's end. With rotateAngle -36 the arc covers
        // -36 to 288 and the dot sits at 288.
        canvas.rotate(rotateAngle, centerX, centerY);
        if (showInnerCircle) {
            if (useFadeInAlpha) {
                innerCirclePaint.setAlpha(Math.min(fadeInAlpha, 255));
            } else {
                innerCirclePaint.setAlpha(Math.min(fadeOutAlpha, 255));
            }
            if (useFadeInAlpha || Math.min(fadeOutAlpha, 255) > 0) {
                canvas.drawArc(innerRectF, 0, 324, false, innerCirclePaint);
            }
        }
        canvas.rotate(324, centerX, centerY);
        if (showInnerCircle) {
            if (useFadeInAlpha) {
                centerTextPaint.setAlpha(Math.min(fadeInAlpha, 255));
            }
            canvas.drawCircle(centerX + innerCircleRadius, centerY, littleCircleRadius, centerTextPaint);
        }
        if (showTransitionCircle && !hasBroom) {
            // Alpha is set only during fade-in; the fade-in end listener leaves transitionPaint at
            // 255.
            if (useFadeInAlpha) {
                transitionPaint.setAlpha(Math.min(fadeInAlpha, 255));
            }
            // A negative sweep draws the closing arc backward from the dot, so at 360 it fills the
            // missing 36 degrees and overlaps the rest.
            canvas.drawArc(innerRectF, 0, -transitionAngle, false, transitionPaint);
        }
        canvas.restore();
    }

    private void drawCenterText(Canvas canvas) {
        if (!TextUtils.isEmpty(centerText)) {
            canvas.save();
            if (useFadeInAlpha) {
                centerTextPaint.setAlpha(fadeInAlpha);
            } else {
                centerTextPaint.setAlpha(fadeOutAlpha);
            }
            int width1 = ScanViewImpl.this.getTextWidth(centerTextPaint, centerText);
            int width2 = ScanViewImpl.this.getTextWidth(centerDesTextPaint, centerDesText);
            // The number and unit are centered as one block: with width 1080, number 200 and unit
            // 80 px wide, the number starts at 400 and the unit at 600, right after it.
            canvas.drawText(centerText, (width - width1 - width2) / 2, centerTextStartY, centerTextPaint);
            if (useFadeInAlpha) {
                centerDesTextPaint.setAlpha(fadeInAlpha);
            } else {
                centerDesTextPaint.setAlpha(fadeOutAlpha);
            }
            canvas.drawText(centerDesText, (width1 + width - width2) / 2, unitTextStartY, centerDesTextPaint);
            canvas.restore();
        }
    }

    private void drawDesText(Canvas canvas) {
        if (!TextUtils.isEmpty(scanDesText)) {
            // Title Text
            canvas.save();
            // Size and color are set on each draw because the description line below changes the
            // same paint.
            scanDesTextPaint.setTextSize(scanDesTextSize);
            scanDesTextPaint.setColor(Color.WHITE);
            if (useFadeInAlpha) {
                scanDesTextPaint.setAlpha(fadeInAlpha);
            } else {
                scanDesTextPaint.setAlpha(overDesAlpha);
            }
            // The title adds the margin at draw time, while the description's y already includes
            // it.
            canvas.drawText(scanDesText, scanDesTextStartX, scanDesTextStartY + scanDesTextMarginTop, scanDesTextPaint);
            canvas.restore();
            // Desc Text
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

    private void drawResultText(Canvas canvas) {
        canvas.save();
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            // Sizes come from the animated fields, so the text grows or shrinks each frame.
            cleanResultTitlePaint.setTextSize(cleanResultTitleTextSize);
            canvas.drawText(cleanResultTitle, cleanResultTitleStartX, cleanResultTitleStartY, cleanResultTitlePaint);
        }
        if (!TextUtils.isEmpty(cleanSize)) {
            cleanResultSizePaint.setTextSize(cleanResultSizeTextSize);
            canvas.drawText(cleanSize, cleanResultSizeStartX, cleanResultSizeStartY, cleanResultSizePaint);
        }
        canvas.restore();
    }

    private void drawBroom(Canvas canvas) {
        if (resultBroomAndStarsAlpha > 0) {
            canvas.save();
            try {
                // Clipping to the circle hides the broom outside the ring while it rises; if
                // clipPath throws, the broom is drawn unclipped.
                canvas.clipPath(broomPath);
            } catch (Exception e) {
            }
            // Bounds and alpha are set on each draw because broomRect and the alpha change during
            // the broom and result animations.
            broomDrawable.setBounds(broomRect);
            broomDrawable.setAlpha(resultBroomAndStarsAlpha);
            broomDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawStars(Canvas canvas) {
        // The effect is cleared right after the ring, since transitionPaint also draws the closing
        // arc.
        transitionPaint.setPathEffect(starDashEffect);
        canvas.drawCircle(centerX, centerY, innerCircleRadius, transitionPaint);
        transitionPaint.setPathEffect(null);
        // Stars two and four use 125 alpha; the fourth is rotated a full turn and scaled about a
        // point 8/9 of the radius out.
        drawStar(canvas, 255, 20, starStartX, starRectOne);
        drawStar(canvas, 125, 220, starStartX, starRectTwo);
        drawStar(canvas, 255, 260, starStartX, starRectThree);
        drawStar(canvas, 125, 360, centerX + innerCircleRadius * 8 / 9, starRectFour);
        // drawStar leaves the paint at the last star's alpha, so it is set back for the next arc.
        transitionPaint.setAlpha(255);
    }

    private void drawStar(Canvas canvas, int alpha, int offsetAngle, int pivotX, RectF rect) {
        if (resultBroomAndStarsAlpha > 0) {
            canvas.save();
            transitionPaint.setAlpha(Math.min(alpha, resultBroomAndStarsAlpha));
            // Rotation is about the circle center; the scale pivot (pivotX, centerY) is the center
            // of rects one to three before rotation, so those stars grow in place.
            canvas.rotate(offsetAngle, centerX, centerY);
            canvas.scale(starScale, starScale, pivotX, centerY);
            canvas.drawBitmap(starBitmap, starBitmapRect, rect, transitionPaint);
            canvas.restore();
        }
    }

    @Override
    public void startScanAnimation() {
        handlerThreadUtil.obtainMessage(START_SCAN_ANIMATION).sendToTarget();
    }

    private void startScanAnimationForReal() {
        // Enables truncation of description text while scanning.
        restrictedDesLength = true;
        circleRotateAnimatorSet = new AnimatorSet();
        // One inner turn per second and one outer turn per 12 seconds, both linear and repeating
        // until cancelled.
        angleAnimation = ValueAnimator.ofFloat(rotateAngle, rotateAngle + 360);
        angleAnimation.setDuration(1000);
        angleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotateAngle = (float) animation.getAnimatedValue();
            }
        });
        angleAnimation.setInterpolator(new LinearInterpolator());
        angleAnimation.setRepeatMode(ValueAnimator.RESTART);
        angleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        outerAngleAnimation = ValueAnimator.ofFloat(0, 360);
        outerAngleAnimation.setDuration(12000);
        outerAngleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerRotateAngle = (float) animation.getAnimatedValue();
            }
        });
        outerAngleAnimation.setInterpolator(new LinearInterpolator());
        outerAngleAnimation.setRepeatMode(ValueAnimator.RESTART);
        outerAngleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // The particle animator runs with the two rotations; the set is started only when the
        // fade-in begins.
        ValueAnimator particleAnimator = particles.createAnimator();
        circleRotateAnimatorSet.playTogether(angleAnimation, particleAnimator, outerAngleAnimation);
        // Fade everything in, then start the rotation
        useFadeInAlpha = true;
        AnimatorSet rotateAnimatorSet = new AnimatorSet();
        ValueAnimator alphaAnimation = ValueAnimator.ofInt(0, 255);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeInAlpha = (int) animation.getAnimatedValue();
            }
        });
        alphaAnimation.addListener(new AnimatorEndListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The redraw ticker and the rotation start together with the 300 ms fade-in.
                invalidateAnimator.start();
                circleRotateAnimatorSet.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the fade, drawing switches to fadeOutAlpha, still 255 until a cleaned
                // animation lowers it; the two paints are reset because the draw methods only set
                // them during fade-in.
                useFadeInAlpha = false;
                transitionPaint.setAlpha(255);
                centerTextPaint.setAlpha(fadeOutAlpha);
            }
        });
        alphaAnimation.setDuration(300);
        rotateAnimatorSet.playTogether(alphaAnimation);
        rotateAnimatorSet.start();
    }

    @Override
    public void scanOver() {
        handlerThreadUtil.obtainMessage(SCAN_OVER).sendToTarget();
    }

    private void scanOverForReal() {
        restrictedDesLength = false;
        // A running recolor is cancelled before the next one starts.
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }
        AnimatorSet scanOverAnimatorSet = new AnimatorSet();
        ValueAnimator transitionAnimation = ValueAnimator.ofFloat(1, 360);
        transitionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transitionAngle = (float) animation.getAnimatedValue();
            }
        });
        transitionAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The closing arc appears when the sweep starts and the inner arc is hidden once
                // the ring is closed.
                showTransitionCircle = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInnerCircle = false;
            }
        });
        transitionAnimation.setDuration(800);
        // The content rises over 200 ms while the ring closes over 800 ms.
        ValueAnimator translateAnimatorY = ValueAnimator.ofInt(0, -moveDistanceY);
        translateAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (int) animation.getAnimatedValue();
            }
        });

        translateAnimatorY.setDuration(200);
        scanOverAnimatorSet.playTogether(translateAnimatorY, transitionAnimation);
        scanOverAnimatorSet.start();
        backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#FF476A"), Color.parseColor("#FF476A"), Color.parseColor("#FD7F49"), Color.parseColor("#FD7F49"), 800);
        backGroundAnimatorSet.start();
    }

    @Override
    public void scanOverPerfect() {
        handlerThreadUtil.obtainMessage(SCAN_OVER_PERFECT).sendToTarget();
    }

    /**
     * Same as scanOverForReal but without moving the content up.
     */
    private void scanOverPerfectForReal() {
        restrictedDesLength = false;
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }
        AnimatorSet scanOverAnimatorSet = new AnimatorSet();
        ValueAnimator transitionAnimation = ValueAnimator.ofFloat(1, 360);
        transitionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transitionAngle = (float) animation.getAnimatedValue();

            }
        });
        transitionAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showTransitionCircle = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInnerCircle = false;
            }
        });
        transitionAnimation.setDuration(800);
        scanOverAnimatorSet.playTogether(transitionAnimation);
        scanOverAnimatorSet.start();
        backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#FF476A"), Color.parseColor("#FF476A"), Color.parseColor("#FD7F49"), Color.parseColor("#FD7F49"), 800);
        backGroundAnimatorSet.start();
    }

    @Override
    public void startCleanAnimation() {
        handlerThreadUtil.obtainMessage(START_CLEAN_ANIMATION).sendToTarget();
    }

    private void startCleanAnimationForReal() {
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }
        // A single animator reopens the ring: the inner arc returns at the start and the closing
        // arc is hidden when its sweep reaches 1.
        ValueAnimator transitionAnimation = ValueAnimator.ofFloat(360, 1);
        transitionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transitionAngle = (float) animation.getAnimatedValue();
            }
        });
        transitionAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showInnerCircle = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showTransitionCircle = false;
            }
        });
        transitionAnimation.setDuration(1000);
        transitionAnimation.start();
        backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#FAA421"), Color.parseColor("#FAA421"), Color.parseColor("#F3D513"), Color.parseColor("#F3D513"), 1500);
        backGroundAnimatorSet.start();
    }

    @Override
    public void showCleanedAnimation() {
        handlerThreadUtil.obtainMessage(SHOW_CLEANED_ANIMATION).sendToTarget();
    }

    /**
     * After a one-second delay the ring closes, the circles, number and particles fade out through
     * fadeOutAlpha, and the content moves back down; the recolor starts without that delay.
     */
    private void showCleanedAnimationForReal() {
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }
        AnimatorSet cleanedAnimatorSet = new AnimatorSet();
        ValueAnimator transitionAnimation = ValueAnimator.ofFloat(1, 360);
        transitionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transitionAngle = (float) animation.getAnimatedValue();
            }
        });
        transitionAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showTransitionCircle = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInnerCircle = false;
                // Posts the broom step once the ring is closed, so the broom follows the cleaned
                // animation.
                showBroomAnimation();
            }
        });
        transitionAnimation.setDuration(1000);
        ValueAnimator circleAlphaAnimation = ValueAnimator.ofInt(255, 0);
        circleAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeOutAlpha = (int) animation.getAnimatedValue();
            }
        });
        circleAlphaAnimation.setDuration(800);
        ValueAnimator translateAnimatorY = ValueAnimator.ofInt(-moveDistanceY, 0);
        translateAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (int) animation.getAnimatedValue();
            }
        });
        translateAnimatorY.setDuration(800);
        cleanedAnimatorSet.playTogether(translateAnimatorY, circleAlphaAnimation, transitionAnimation);
        cleanedAnimatorSet.setStartDelay(1000);
        cleanedAnimatorSet.start();
        backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#0093E2"), Color.parseColor("#40BA2C"), Color.parseColor("#00D7C1"), Color.parseColor("#9DCF33"), 1000);
        backGroundAnimatorSet.start();
    }

    @Override
    public void showPerfectCleanedAnimation() {
        handlerThreadUtil.obtainMessage(SHOW_PERFECT_CLEANED_ANIMATION).sendToTarget();
    }

    /**
     * Same as showCleanedAnimationForReal but without moving the content.
     */
    private void showPerfectCleanedAnimationForReal() {
        if (backGroundAnimatorSet != null && backGroundAnimatorSet.isRunning()) {
            backGroundAnimatorSet.cancel();
        }
        AnimatorSet cleanedAnimatorSet = new AnimatorSet();
        ValueAnimator transitionAnimation = ValueAnimator.ofFloat(1, 360);
        transitionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                transitionAngle = (float) animation.getAnimatedValue();
            }
        });
        transitionAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showTransitionCircle = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showInnerCircle = false;
                showBroomAnimation();
            }
        });
        transitionAnimation.setDuration(1000);
        ValueAnimator circleAlphaAnimation = ValueAnimator.ofInt(255, 0);
        circleAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeOutAlpha = (int) animation.getAnimatedValue();
            }
        });
        circleAlphaAnimation.setDuration(800);
        cleanedAnimatorSet.playTogether(circleAlphaAnimation, transitionAnimation);
        cleanedAnimatorSet.setStartDelay(1000);
        cleanedAnimatorSet.start();
        backGroundAnimatorSet = backGround.createAnimator(Color.parseColor("#0093E2"), Color.parseColor("#40BA2C"), Color.parseColor("#00D7C1"), Color.parseColor("#9DCF33"), 1000);
        backGroundAnimatorSet.start();
    }

    public void showBroomAnimation() {
        handlerThreadUtil.obtainMessage(SHOW_BROOM_ANIMATION).sendToTarget();
    }

    private void showBroomAnimationForReal() {
        AnimatorSet broomAnimatorSet = new AnimatorSet();
        // With setBroom's layout the top moves from centerY + r to centerY - r, centering the
        // broom on the circle; the bottom is derived from the top on each frame.
        ValueAnimator translationAnimation = ValueAnimator.ofInt(broomRect.top, broomRect.top - innerCircleRadius * 2);
        translationAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                broomRect.top = (int) animation.getAnimatedValue();
                broomRect.bottom = broomRect.top + broomWidth;
            }
        });
        translationAnimation.setInterpolator(overshootInterpolator);
        // Animates overDesAlpha, which drawDesText uses for both text lines, from its current
        // value to 255.
        ValueAnimator starsAlphaAnimation = ValueAnimator.ofInt(overDesAlpha, 255);
        starsAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                overDesAlpha = (int) animation.getAnimatedValue();
            }
        });
        starsAlphaAnimation.setInterpolator(new LinearInterpolator());
        ValueAnimator starsSizeAnimation = ValueAnimator.ofFloat(0, 1);
        starsSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                starScale = (float) animation.getAnimatedValue();
            }
        });
        broomAnimatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Stops the rotation and switches render to broom mode as soon as the set begins.
                if (circleRotateAnimatorSet != null && circleRotateAnimatorSet.isRunning()) {
                    circleRotateAnimatorSet.cancel();
                }
                hasBroom = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the redraw ticker after the broom settles, so the view no longer redraws
                // every frame.
                if (invalidateAnimator != null) {
                    invalidateAnimator.cancel();
                }
            }
        });
        starsSizeAnimation.setInterpolator(overshootInterpolator);
        // The set duration overrides each child's, so all three run 800 ms.
        broomAnimatorSet.setDuration(800);
        broomAnimatorSet.playTogether(starsSizeAnimation, translationAnimation, starsAlphaAnimation);
        broomAnimatorSet.start();
    }

    @Override
    public void setScanDesText(String text) {
        // The title size is set before measuring because the paint may still hold another size.
        scanDesTextPaint.setTextSize(scanDesTextSize);
        scanDesTextStartX = ScanViewImpl.this.getTextStartX(scanDesTextPaint, text, width);
        scanDesTextStartY = ScanViewImpl.this.getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius);
        scanDesText = text;
    }

    @Override
    public void setCenterText(long target) {
        // Only the first positive size posts the background recolor; every call still animates the
        // number.
        if (!hasBackAnimator && target > 0) {
            hasBackAnimator = true;
            handlerThreadUtil.obtainMessage(CENTER_TEXT_BG).sendToTarget();
        }
        createCenterTextAnimator(target);
    }

    @Override
    public void setCenterTextNoAnimation(long target) {
        // Marks the background recolor as done without posting it, then jumps straight to the
        // value.
        if (!hasBackAnimator && target > 0) {
            hasBackAnimator = true;
        }
        if(currentJunkSize != target){
            currentJunkSize = target;
            formatCenterText();
        }
    }

    private void formatCenterText(){
        String sizeString = DisplayUtils.formatSize((long)currentJunkSize);
        // Below 1024 the last character of formatSize's result becomes the unit, otherwise the
        // last two; for a result such as "12.5MB" the number is "12.5" and the unit "MB".
        if (currentJunkSize < 1024) {
            centerText = sizeString.substring(0, sizeString.length() - 1);
            centerDesText = sizeString.substring(sizeString.length() - 1);
        } else {
            centerText = sizeString.substring(0, sizeString.length() - 2);
            centerDesText = sizeString.substring(sizeString.length() - 2);
        }
    }

    private void createCenterTextAnimator(final float target) {
        // A running animator is cancelled so the new one starts from the value shown now; each
        // frame reformats the text over one second.
        if (currentJunkSize != target) {
            if (sizeAnimator != null && sizeAnimator.isRunning()) {
                sizeAnimator.cancel();
            }
            sizeAnimator = ValueAnimator.ofFloat(currentJunkSize, target);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentJunkSize = (float) animation.getAnimatedValue();
                    formatCenterText();
                }
            });
            sizeAnimator.setDuration(1000);
            sizeAnimator.start();
        }
    }

    @Override
    public void setDesTextPerfect(String text) {
        // A fixed 22dp size is written into junkFileDesTextSize so drawDesText uses it; the
        // paint's size is changed only for measuring and then restored. The text is not truncated
        // here.
        junkFileDesTextSize = (int) DisplayUtils.dpToPxFloat(getContext(), 22.0f);
        desText = text;
        float origSize = scanDesTextPaint.getTextSize();
        scanDesTextPaint.setTextSize(junkFileDesTextSize);
        scanJunkTextStartX = ScanViewImpl.this.getTextStartX(scanDesTextPaint, text, width);
        scanJunkTextStartY = ScanViewImpl.this.getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius + scanDesTextMarginTop + scanDesTextHeight);
        scanDesTextPaint.setTextSize(origSize);
    }

    @Override
    public void setDesText(String text) {
        float origSize = scanDesTextPaint.getTextSize();
        scanDesTextPaint.setTextSize(junkFileDesTextSize);

        // Cut the text to 70% of the view width while scanning
        if (restrictedDesLength) {
            scanDesTextPaint.setTextSize(junkFileDesTextSize);
            float textWidth = scanDesTextPaint.measureText(text);
            if (textWidth > 0 && textWidth > width * 0.7f) {
                float shouldWidth = width * 0.7f;
                float textLength = text.length();
                int length = (int) Math.floor(shouldWidth / textWidth * textLength);
                if (length > 0) {
                    desText = text.substring(0, length - 1) + "...";
                } else {
                    desText = text;
                }
            } else {
                desText = text;
            }
        } else {
            desText = text;
        }
        // Once shrunk, new text goes straight to the shrunk targets instead of below the ring.
        if (isShrinked) {
            scanJunkTextStartX = targetJunkStartX;
            scanJunkTextStartY = targetJunkStartY;
        } else {
            scanJunkTextStartX = ScanViewImpl.this.getTextStartX(scanDesTextPaint, desText, width);
            scanJunkTextStartY = ScanViewImpl.this.getTextRealStartY(scanDesTextPaint, centerY + outerCircleRadius + scanDesTextMarginTop + scanDesTextHeight);
        }
        // The paint goes back to its earlier size, which the title drawing expects.
        scanDesTextPaint.setTextSize(origSize);
    }

    private void reset() {
        broomDrawable = null;
        starBitmap = null;
        // The redraw ticker and the ticker indicator are always cancelled; the other animators are
        // cancelled and stripped of listeners only while running.
        if (invalidateAnimator != null) {
            invalidateAnimator.cancel();
            invalidateAnimator.removeAllUpdateListeners();
            invalidateAnimator.removeAllListeners();
        }
        if (angleAnimation != null && angleAnimation.isRunning()) {
            angleAnimation.cancel();
            angleAnimation.removeAllUpdateListeners();
            angleAnimation.removeAllListeners();
        }
        if (outerAngleAnimation != null && outerAngleAnimation.isRunning()) {
            outerAngleAnimation.cancel();
            outerAngleAnimation.removeAllUpdateListeners();
            outerAngleAnimation.removeAllListeners();
        }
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
        if (scaleYAnimator != null && scaleYAnimator.isRunning()) {
            scaleYAnimator.cancel();
            scaleYAnimator.removeAllUpdateListeners();
            scaleYAnimator.removeAllListeners();
        }
        if (AdShrinkAnimation != null && AdShrinkAnimation.isRunning()) {
            AdShrinkAnimation.cancel();
            AdShrinkAnimation.removeAllListeners();
        }
        if (successTicker != null) {
            successTicker.cancel();
        }
        // Fade state and result scale go back to their starting values before the handler is quit.
        useFadeInAlpha = false;
        fadeInAlpha = 0;
        resultScale = 1.0f;
        handlerThreadUtil.quit();
    }

    @Override
    public void shrinkView(String text) {
        Message msg = handlerThreadUtil.obtainMessage(SHRINK_VIEW);
        msg.obj = text;
        msg.sendToTarget();
    }

    private void shrinkViewForReal(String text) {
        // Text, color and positions are set first, so the start positions captured below are those
        // of the new text.
        junkFileDesTextColor = ResourcesCompat.getColor(getResources(), R.color.white_a80, getContext().getTheme());
        setScanDesText(getContext().getResources().getString(R.string.junk_scaned_title));
        setDesText(getContext().getResources().getString(R.string.junk_selected, text));

        AnimatorSet shrinkMoveAnimatorSet = new AnimatorSet();
        // The content moves left by shrinkMoveDistanceX and from the raised position
        // -moveDistanceY to -shrinkMoveDistanceY, so scanOver is expected to have raised it.
        ValueAnimator moveAnimatorX = ValueAnimator.ofInt(0, -shrinkMoveDistanceX);
        moveAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateX = (int) animation.getAnimatedValue();
            }
        });
        moveAnimatorX.setDuration(SHRINK_DURATION);

        ValueAnimator moveAnimatorY = ValueAnimator.ofInt(-moveDistanceY, -shrinkMoveDistanceY);
        moveAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (int) animation.getAnimatedValue();
            }
        });
        moveAnimatorY.setDuration(SHRINK_DURATION);

        if (innerCircleRadius != 0) {
            shrinkScale = (double) DisplayUtils.dpToPx(getContext(), SHRINK_SIZE) / innerCircleRadius;
        }

        originalOuterCircleRadius = outerCircleRadius;
        originalInnerCircleRadius = innerCircleRadius;
        originalDiffSpace = diffSpace;

        // Circles only shrink when the target size is smaller than the current one
        ValueAnimator circleareaSizeAnimation = null;
        // Percent steps as ints: with shrinkScale 0.57 the animator runs from 100 to 57 and each
        // frame rebuilds both rects around the fixed center.
        if (shrinkScale < 1) {
            circleareaSizeAnimation = ValueAnimator.ofInt(100, (int) (shrinkScale * 100));
            circleareaSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int scale = (int) animation.getAnimatedValue();
                    outerCircleRadius = originalOuterCircleRadius * scale / 100;
                    innerCircleRadius = originalInnerCircleRadius * scale / 100;
                    diffSpace = originalDiffSpace * scale / 100;
                    int l = centerX - outerCircleRadius;
                    int t = centerY - outerCircleRadius;
                    int r = l + outerCircleRadius * 2;
                    int b = t + outerCircleRadius * 2;
                    if (outerRectF == null) {
                        outerRectF = new RectF(l, t, r, b);
                    } else {
                        outerRectF.left = l;
                        outerRectF.top = t;
                        outerRectF.right = r;
                        outerRectF.bottom = b;
                    }

                    if (innerRectF == null) {
                        innerRectF = new RectF(l + diffSpace, t + diffSpace, r - diffSpace, b - diffSpace);
                    } else {
                        innerRectF.left = l + diffSpace;
                        innerRectF.top = t + diffSpace;
                        innerRectF.right = r - diffSpace;
                        innerRectF.bottom = b - diffSpace;
                    }
                }
            });
            circleareaSizeAnimation.setDuration(SHRINK_DURATION);
        }

        originalCenterTextSize = centerTextSize;
        // Each frame updates the paint and recomputes the baseline so the number stays vertically
        // centered.
        ValueAnimator centerTextSizeAnimation = ValueAnimator.ofInt(originalCenterTextSize, targetCenterTextSize);
        centerTextSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerTextSize = (int) animation.getAnimatedValue();
                centerTextPaint.setTextSize(centerTextSize);
                centerTextStartY = ScanViewImpl.this.getTextRealStartY(centerTextPaint, centerY - ScanViewImpl.this.getTextHeight(centerTextPaint) / 2);
            }
        });
        centerTextSizeAnimation.setDuration(SHRINK_DURATION);

        originalUnitTextSize = originalCenterTextSize / 4;
        gap = targetUnitTextSize - originalUnitTextSize;

        ValueAnimator centerDesTextSizeAnimation = ValueAnimator.ofInt(originalUnitTextSize, targetUnitTextSize);
        centerDesTextSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int textSize = (int) animation.getAnimatedValue();
                int gap1 = textSize - originalUnitTextSize;
                // Progress 0 to 1 of the unit size maps to frame 0 to 8, which moves the unit's
                // offset from 22/12 to 14/12 of its height; at halfway frame is 4 and the factor
                // 18/12. With gap 0, frame stays 0.
                int frame = (int) ((gap != 0 ? (double) gap1 / gap : 0) * 8 % 9);
                centerDesTextPaint.setTextSize(textSize);
                int textStartY = centerY + ScanViewImpl.this.getTextHeight(centerTextPaint) / 2 - ((22 - frame) * ScanViewImpl.this.getTextHeight(centerDesTextPaint) / 12);
                unitTextStartY = ScanViewImpl.this.getTextRealStartY(centerDesTextPaint, textStartY);
            }
        });
        centerDesTextSizeAnimation.setDuration(SHRINK_DURATION);

        int gap3 = DisplayUtils.dpToPx(getContext(), 4);
        int targetCenterTextHeight = (int) DisplayUtils.dpToPxFloat(getContext(), SHRINK_CENTER_TEXT_SIZE);
        int scanDesTextHeight = (int) DisplayUtils.dpToPxFloat(getContext(), SHRINK_UNIT_TEXT_SIZE);
        int scanTitleTextMarginTop = DisplayUtils.dpToPx(getContext(), 12);

        left = centerX - originalOuterCircleRadius;
        top = centerY - originalOuterCircleRadius;
        right = left + originalOuterCircleRadius * 2;
        bottom = top + originalOuterCircleRadius * 2;
        // targetCenterX equals centerX; targetCenterY is 12dp below the original center.
        targetCenterX = (left + right) / 2;
        targetCenterY = (top + bottom) / 2 + scanTitleTextMarginTop;
        scanDesStartX = scanDesTextStartX;
        // Example at density 3: 540 + 269 * 0.57 (153) + 72 = 765 px for the title's target x.
        targetDesStartX = targetCenterX + (int) (originalOuterCircleRadius * shrinkScale) + DisplayUtils.dpToPx(getContext(), 24);
        ValueAnimator animationDx = ValueAnimator.ofFloat(0, 1);
        animationDx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Linear interpolation from the captured start to the target by the animated
                // fraction.
                scanDesTextStartX = (int) ((targetDesStartX - scanDesStartX) * (float) animation.getAnimatedValue()) + scanDesStartX;
            }
        });
        animationDx.setDuration(SHRINK_DURATION);

        scanDesStartY = scanDesTextStartY;
        // Title target: half of the 24dp + 14dp + 4dp block above targetCenterY, 63 px at density
        // 3.
        targetDesStartY = targetCenterY - (targetCenterTextHeight + scanDesTextHeight + gap3) / 2;
        ValueAnimator animationDy = ValueAnimator.ofFloat(0, 1);
        animationDy.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanDesTextStartY = (int) ((targetDesStartY - scanDesStartY) * (float) animation.getAnimatedValue()) + scanDesStartY;
            }
        });
        animationDy.setDuration(SHRINK_DURATION);

        scanJunkStartX = scanJunkTextStartX;
        scanJunkStartY = scanJunkTextStartY;

        targetJunkStartX = targetDesStartX;
        ValueAnimator animationFx = ValueAnimator.ofFloat(0, 1);
        animationFx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanJunkTextStartX = (int) ((targetJunkStartX - scanJunkStartX) * (float) animation.getAnimatedValue()) + scanJunkStartX;
            }
        });
        animationFx.setDuration(SHRINK_DURATION);

        // Description target: half the same block below targetCenterY, less one description size;
        // at density 3 that is 63 - 42 = 21 px below.
        targetJunkStartY = targetCenterY + (targetJunkTextSize + targetCenterTextHeight + gap3) / 2 - targetJunkTextSize;
        ValueAnimator animationFy = ValueAnimator.ofFloat(0, 1);
        animationFy.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanJunkTextStartY = (int) ((targetJunkStartY - scanJunkStartY) * (float) animation.getAnimatedValue()) + scanJunkStartY;
            }

        });
        animationFy.setDuration(SHRINK_DURATION);

        originalJunkTextSize = junkFileDesTextSize;
        ValueAnimator junkTextSizeAnimation = ValueAnimator.ofInt(originalJunkTextSize, targetJunkTextSize);
        junkTextSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                junkFileDesTextSize = (int) animation.getAnimatedValue();
            }
        });
        junkTextSizeAnimation.setDuration(SHRINK_DURATION);
        if (circleareaSizeAnimation != null) {
            shrinkMoveAnimatorSet.playTogether(moveAnimatorX, moveAnimatorY, circleareaSizeAnimation, centerTextSizeAnimation, centerDesTextSizeAnimation, animationDx, animationDy, animationFx, animationFy,
                    junkTextSizeAnimation);
        } else {
            shrinkMoveAnimatorSet.playTogether(moveAnimatorX, moveAnimatorY, centerTextSizeAnimation, centerDesTextSizeAnimation, animationDx, animationDy, animationFx, animationFy, junkTextSizeAnimation);
        }
        shrinkMoveAnimatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only when the whole set ends, so setDesText calls during the shrink still
                // use the unshrunk layout.
                isShrinked = true;
            }
        });
        shrinkMoveAnimatorSet.start();


    }

    @Override
    public void expandView() {
        handlerThreadUtil.obtainMessage(EXPAND_VIEW).sendToTarget();
    }

    /**
     * Reverses the last shrinkViewForReal: it reuses the originals, starts and targets that call
     * captured, so a shrink must have run first.
     */
    private void expandViewForReal() {
        junkFileDesTextColor = Color.WHITE;
        // Clears the description line and restores the white description color.
        setDesText(null);

        AnimatorSet shrinkMoveAnimatorSet = new AnimatorSet();

        // Particles fade back in while the flag is still on; the end listener clears it afterward.
        ValueAnimator particleAlphaAnimation = ValueAnimator.ofInt(0, 255);
        particleAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                particleFadeOutAlpha = (int) animation.getAnimatedValue();
            }
        });
        particleAlphaAnimation.setDuration(SHRINK_DURATION);


        ValueAnimator moveAnimatorX = ValueAnimator.ofInt(-shrinkMoveDistanceX, 0);
        moveAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateX = (int) animation.getAnimatedValue();
            }
        });
        moveAnimatorX.setDuration(SHRINK_DURATION);

        ValueAnimator moveAnimatorY = ValueAnimator.ofInt(-shrinkMoveDistanceY, -moveDistanceY);
        moveAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTranslateY = (int) animation.getAnimatedValue();
            }
        });
        moveAnimatorY.setDuration(SHRINK_DURATION);

        ValueAnimator circleareaSizeAnimation = null;
        if (shrinkScale < 1) {
            // Percent steps back from the shrunk value to 100, rebuilding the rects each frame.
            circleareaSizeAnimation = ValueAnimator.ofInt((int) (shrinkScale * 100), 100);
            circleareaSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int scale = (int) animation.getAnimatedValue();
                    outerCircleRadius = originalOuterCircleRadius * scale / 100;
                    innerCircleRadius = originalInnerCircleRadius * scale / 100;
                    diffSpace = originalDiffSpace * scale / 100;
                    int l = centerX - outerCircleRadius;
                    int t = centerY - outerCircleRadius;
                    int r = l + outerCircleRadius * 2;
                    int b = t + outerCircleRadius * 2;
                    if (outerRectF == null) {
                        outerRectF = new RectF(l, t, r, b);
                    } else {
                        outerRectF.left = l;
                        outerRectF.top = t;
                        outerRectF.right = r;
                        outerRectF.bottom = b;
                    }

                    if (innerRectF == null) {
                        innerRectF = new RectF(l + diffSpace, t + diffSpace, r - diffSpace, b - diffSpace);
                    } else {
                        innerRectF.left = l + diffSpace;
                        innerRectF.top = t + diffSpace;
                        innerRectF.right = r - diffSpace;
                        innerRectF.bottom = b - diffSpace;
                    }
                }
            });
            circleareaSizeAnimation.setDuration(SHRINK_DURATION);
        }

        ValueAnimator centerTextSizeAnimation = ValueAnimator.ofInt(targetCenterTextSize, originalCenterTextSize);
        centerTextSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerTextSize = (int) animation.getAnimatedValue();
                centerTextPaint.setTextSize(centerTextSize);
                centerTextStartY = ScanViewImpl.this.getTextRealStartY(centerTextPaint, centerY - ScanViewImpl.this.getTextHeight(centerTextPaint) / 2);
            }
        });
        centerTextSizeAnimation.setDuration(SHRINK_DURATION);

        ValueAnimator centerDesTextSizeAnimation = ValueAnimator.ofInt(targetUnitTextSize, originalUnitTextSize);
        centerDesTextSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int textSize = (int) animation.getAnimatedValue();
                int gap1 = textSize - originalUnitTextSize;
                int frame = (int) ((gap != 0 ? (double) gap1 / gap : 0) * 8 % 9);

                centerDesTextPaint.setTextSize(textSize);
                int textStartY = centerY + ScanViewImpl.this.getTextHeight(centerTextPaint) / 2 - ((22 - frame) * ScanViewImpl.this.getTextHeight(centerDesTextPaint) / 12);
                unitTextStartY = ScanViewImpl.this.getTextRealStartY(centerDesTextPaint, textStartY);
            }
        });
        centerDesTextSizeAnimation.setDuration(SHRINK_DURATION);

        // The same interpolation as in shrink with the factor running 1 to 0, returning each text
        // to its captured start.
        ValueAnimator animationDx = ValueAnimator.ofFloat(1, 0);
        animationDx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanDesTextStartX = (int) ((targetDesStartX - scanDesStartX) * (float) animation.getAnimatedValue()) + scanDesStartX;
            }
        });
        animationDx.setDuration(SHRINK_DURATION);

        ValueAnimator animationDy = ValueAnimator.ofFloat(1, 0);
        animationDy.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanDesTextStartY = (int) ((targetDesStartY - scanDesStartY) * (float) animation.getAnimatedValue()) + scanDesStartY;
            }
        });
        animationDy.setDuration(SHRINK_DURATION);

        ValueAnimator animationFx = ValueAnimator.ofFloat(1, 0);
        animationFx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanJunkTextStartX = (int) ((targetJunkStartX - scanJunkStartX) * (float) animation.getAnimatedValue()) + scanJunkStartX;
            }
        });
        animationFx.setDuration(SHRINK_DURATION);

        ValueAnimator animationFy = ValueAnimator.ofFloat(1, 0);
        animationFy.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanJunkTextStartY = (int) ((targetJunkStartY - scanJunkStartY) * (float) animation.getAnimatedValue()) + scanJunkStartY;
            }
        });
        animationFy.setDuration(SHRINK_DURATION);

        ValueAnimator junkTextSizeAnimation = ValueAnimator.ofInt(targetJunkTextSize, originalJunkTextSize);
        junkTextSizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                junkFileDesTextSize = (int) animation.getAnimatedValue();
            }
        });
        junkTextSizeAnimation.setDuration(SHRINK_DURATION);

        if (circleareaSizeAnimation != null) {
            shrinkMoveAnimatorSet.playTogether(particleAlphaAnimation, moveAnimatorX, moveAnimatorY, circleareaSizeAnimation, centerTextSizeAnimation, centerDesTextSizeAnimation, animationDx, animationDy,
                    animationFx, animationFy, junkTextSizeAnimation);
        } else {
            shrinkMoveAnimatorSet.playTogether(particleAlphaAnimation, moveAnimatorX, moveAnimatorY, centerTextSizeAnimation, centerDesTextSizeAnimation, animationDx, animationDy, animationFx, animationFy,
                    junkTextSizeAnimation);
        }
        shrinkMoveAnimatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                useParticleFadeOutAlpha = false;
                isShrinked = false;
            }
        });
        shrinkMoveAnimatorSet.start();
    }

    @Override
    public void stopParticleAnimation() {
        handlerThreadUtil.obtainMessage(STOP_PARTICLE_ANIMATION).sendToTarget();
    }

    private void stopParticleAnimationForReal() {
        // The flag makes the particle system see the fading alpha, which drops from 255 to 0 over
        // two seconds.
        useParticleFadeOutAlpha = true;
        ValueAnimator particleAlphaAnimation = ValueAnimator.ofInt(255, 0);
        particleAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                particleFadeOutAlpha = (int) animation.getAnimatedValue();
            }
        });
        particleAlphaAnimation.setDuration(2000);
        particleAlphaAnimation.start();
    }

    @Override
    public void startScaleYAnimation(float target, long duration) {
        Message msg = handlerThreadUtil.obtainMessage(START_SCALEY_ANIMATION);
        Bundle bundle = new Bundle();
        bundle.putFloat("targetScale", target);
        bundle.putLong("duration", duration);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void startScaleYAnimationForReal(float target, long duration) {
        // The redraw ticker is restarted if it has stopped, for example after the broom animation
        // ended it.
        if (invalidateAnimator != null && !invalidateAnimator.isRunning()) {
            invalidateAnimator.start();
        }
        // The scale starts at 1, not at the current value.
        scaleYAnimator = ValueAnimator.ofFloat(1, target);
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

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

    private void splitResultText() {
        if (!TextUtils.isEmpty(scanDesText)) {
            // Example: "Cleaned 12 MB" splits into title "Cleaned" and size "12 MB"; a leading
            // space leaves the title empty, and drawResultText then skips it.
            String[] arr = scanDesText.split(" ");
            if (arr.length > 0) {
                try {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < arr.length; i++) {
                        if (i == 0) {
                            // First word is the title, the rest is the size text
                            cleanResultTitle = arr[i];
                        } else {
                            if (sb.length() != 0) {
                                sb.append(" ");
                            }
                            sb.append(arr[i]);
                        }
                    }
                    cleanSize = sb.toString();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Start values first, then horizontal and vertical targets, then the ticker geometry at the
     * circle center plus the target translation.
     */
    private void calculateTargetPosition() {
        resetTargetPosition();
        calculateTargetPositionX();
        calculateTargetPositionY();
        successTicker.setGeometry(successTickerWidth,
                successTickerHeight,
                centerX + targetSuccessTickerTranslationX,
                centerY + targetSuccessTickerTranslationY,
                successTickerWidth / 2);
        // With a 36dp ticker at density 3 and radius 226: 54 / 226 gives about 0.24, so the circle
        // shrinks to the ticker's radius.
        targetScale = successTickerWidth / 2.0f / innerCircleRadius;
    }

    private void resetTargetPosition() {
        targetTotalWidth = 0;
        targetTotalHeight = 0;
        targetCleanResultTitleX = 0;
        targetCleanResultTitleY = 0;
        targetCleanResultSizeX = 0;
        targetCleanResultSizeY = 0;
        targetSuccessTickerX = 0;
        targetSuccessTickerY = 0;
        targetSuccessTickerTranslationX = 0;
        targetSuccessTickerTranslationY = 0;
        targetSuccessTickerCenterX = 0;
        targetSuccessTickerCenterY = 0;
        targetScale = 1.0f;
        // Both result texts start at the title size.
        cleanResultTitleTextSize = scanDesTextSize;
        cleanResultSizeTextSize = scanDesTextSize;
        // Start positions follow the current scan description text
        cleanResultTitleStartX = scanDesTextStartX;
        // The size text starts after the junk_cleaned string, measured with the paint at its
        // current size.
        cleanResultSizeStartX = scanDesTextStartX + getTextWidth(scanDesTextPaint, "" + getResources().getString(R.string.junk_cleaned));
        cleanResultTitleStartY = scanDesTextStartY + scanDesTextMarginTop;
        cleanResultSizeStartY = scanDesTextStartY + scanDesTextMarginTop;
    }

    private void calculateTargetPositionX() {
        int wt = 0;
        int ws = 0;
        int maxW = 0;
        // Total width is ticker plus padding plus the wider of the two texts, each measured at its
        // final size and the paint restored after.
        targetTotalWidth += successTickerWidth + textPaddingStart;

        float origTextSize = scanDesTextPaint.getTextSize();
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            scanDesTextPaint.setTextSize(cleanedResultTitleTextSize);
            wt = getTextWidth(scanDesTextPaint, cleanResultTitle);
            maxW = wt;
            scanDesTextPaint.setTextSize(origTextSize);
        }
        if (!TextUtils.isEmpty(cleanSize)) {
            scanDesTextPaint.setTextSize(cleanedResultSizeTextSize);
            ws = getTextWidth(scanDesTextPaint, cleanSize);
            if (wt < ws) {
                maxW = ws;
            } else {
                maxW = wt;
            }
            scanDesTextPaint.setTextSize(origTextSize);
        }
        targetTotalWidth += maxW;
        // Example: ticker 108, padding 30, text 300 gives total 438; with centerX 540 the ticker
        // starts at 321, its center is 375, and the text starts at 459.
        targetSuccessTickerX = centerX - targetTotalWidth / 2;
        targetSuccessTickerCenterX = targetSuccessTickerX + successTickerWidth / 2;
        // The translation is the offset from the circle center to the ticker center, with the
        // current horizontal offset added.
        targetSuccessTickerTranslationX = targetSuccessTickerCenterX - centerX + moveTranslateX;

        targetCleanResultTitleX = targetSuccessTickerX + (successTickerWidth + textPaddingStart);
        targetCleanResultSizeX = targetCleanResultTitleX;
    }

    private void calculateTargetPositionY() {
        int ht = 0;
        int hs = 0;
        int totalH = 0;
        // The block height is the larger of the ticker and the stacked texts.
        targetTotalHeight = successTickerHeight;

        float origTextSize = scanDesTextPaint.getTextSize();
        if (!TextUtils.isEmpty(cleanResultTitle)) {
            scanDesTextPaint.setTextSize(cleanedResultTitleTextSize);
            ht = ScanViewImpl.this.getTextHeight(scanDesTextPaint);
            totalH = ht;
            scanDesTextPaint.setTextSize(origTextSize);
        }
        if (!TextUtils.isEmpty(cleanSize)) {
            scanDesTextPaint.setTextSize(cleanedResultSizeTextSize);
            hs = ScanViewImpl.this.getTextHeight(scanDesTextPaint);
            if (totalH == 0) {
                totalH = hs;
            } else {
                // Two lines are stacked with textPaddingTop between them.
                totalH += textPaddingTop + hs;
            }
            scanDesTextPaint.setTextSize(origTextSize);
        }
        targetTotalHeight = Math.max(targetTotalHeight, totalH);


        // The ticker is centered in half of the header band plus the title margin, and the texts
        // are centered around half of the band.
        targetSuccessTickerCenterY = resultPageMarginTopCompat / 2 + scanDesTextMarginTop;
        targetSuccessTickerTranslationY = targetSuccessTickerCenterY - centerY;
        targetSuccessTickerY = targetSuccessTickerCenterY - successTickerHeight / 2;
        targetCleanResultTitleY = resultPageMarginTopCompat / 2 - totalH / 2;
        targetCleanResultSizeY = targetCleanResultTitleY + ht + (ht != 0 ? textPaddingTop : 0);

        // The status bar height shifts all vertical targets down.
        int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
        targetSuccessTickerCenterY += statusBarHeight;
        targetSuccessTickerY += statusBarHeight;
        targetCleanResultTitleY += statusBarHeight;
        targetCleanResultSizeY += statusBarHeight;
    }

    @Override
    public void startAdShrinkAnimation(Animator scanAnimator) {
        Message msg = handlerThreadUtil.obtainMessage(START_AD_SHRINK_ANIMATION);
        msg.obj = scanAnimator;
        msg.sendToTarget();
    }

    public void startAdShrinkAnimationForReal(Animator scanAnimator) {
        // Result text replaces the description before the split and layout, and the three
        // animators share the duration of the passed animator.
        drawResultPageText = true;
        splitResultText();
        calculateTargetPosition();
        AdShrinkAnimation = new AnimatorSet();
        ValueAnimator titleAnimator = getCleanResultTitleAnimation(scanAnimator);
        ValueAnimator sizeAnimation = getCleanResultSizeAnimation(scanAnimator);
        ValueAnimator centerAnimation = getCleanResultCenterAnimation(scanAnimator);
        AdShrinkAnimation.playTogether(titleAnimator, sizeAnimation, centerAnimation);
        AdShrinkAnimation.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The ticker is drawn and animated only after the text and circle have moved; its
                // end stops the redraw ticker.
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

    private ValueAnimator getCleanResultTitleAnimation(Animator scanAnimator) {
        final ValueAnimator titleAnimation;
        // With no title the animator has no listener and keeps its default duration; it only adds
        // to the set's timing.
        if (TextUtils.isEmpty(cleanResultTitle)) {
            titleAnimation = ValueAnimator.ofFloat(0, 1);
        } else {
            final int startX = cleanResultTitleStartX;
            final int startY = cleanResultTitleStartY;
            final float startTextSize = cleanResultTitleTextSize;
            titleAnimation = ValueAnimator.ofFloat(0, 1);
            titleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue();
                    cleanResultTitleStartX = (int) (startX + (targetCleanResultTitleX - startX) * rate);
                    cleanResultTitleStartY = (int) (startY + (targetCleanResultTitleY - startY) * rate);
                    // The size is cast to int each frame, so it changes in whole pixels.
                    cleanResultTitleTextSize = (int) (startTextSize + rate * (cleanedResultTitleTextSize - startTextSize));
                }
            });
            titleAnimation.setDuration(scanAnimator.getDuration());
        }
        return titleAnimation;
    }

    private ValueAnimator getCleanResultSizeAnimation(Animator scanAnimator) {
        ValueAnimator sizeAnimation = ValueAnimator.ofFloat(0, 1);
        // With no size text the animator has no listener and keeps its default duration.
        if (!TextUtils.isEmpty(cleanSize)) {
            final int startX = cleanResultSizeStartX;
            final int startY = cleanResultSizeStartY;
            final float startTextSize = cleanResultSizeTextSize;
            sizeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue();
                    cleanResultSizeStartX = (int) (startX + (targetCleanResultSizeX - startX) * rate);
                    cleanResultSizeStartY = (int) (startY + (targetCleanResultSizeY - startY) * rate);
                    cleanResultSizeTextSize = (int) (startTextSize + rate * (cleanedResultSizeTextSize - startTextSize));
                }
            });
            sizeAnimation.setDuration(scanAnimator.getDuration());
        }
        return sizeAnimation;
    }

    /**
     * Moves the content to the ticker position and shrinks the circle from resultScale to
     * targetScale. The radius is rebuilt from the inner radius captured when the animation is
     * created. Broom and stars fade from 255 to 0 and are laid out again on every frame, which is
     * why setStar and calculateBroom reuse their rects.
     */
    private ValueAnimator getCleanResultCenterAnimation(Animator scanAnimator) {
        ValueAnimator centerAnimation = ValueAnimator.ofFloat(0, 1);
        final int startX = moveTranslateX;
        final int startY = moveTranslateY;
        final float startScale = resultScale;
        final int startRadius = innerCircleRadius;
        centerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (Float) animation.getAnimatedValue();
                // Both offsets move linearly from the captured translation to the ticker
                // translation.
                moveTranslateX = (int) (startX + (targetSuccessTickerTranslationX - startX) * rate);
                moveTranslateY = (int) (startY + (targetSuccessTickerTranslationY - startY) * rate);
                resultScale = (startScale + rate * (targetScale - startScale));
                innerCircleRadius = (int) (startRadius * resultScale);
                // Example at rate 0.5 with startScale 1 and targetScale 0.24: resultScale 0.62,
                // radius 226 becomes 140, alpha 127.
                resultBroomAndStarsAlpha = (int) ((1 - rate) * 255);
                setStar(resultScale);
                calculateBroom();
            }
        });
        centerAnimation.setDuration(scanAnimator.getDuration());
        return centerAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels animators and quits the handler once the view leaves the window.
        reset();
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Callback from handlerThreadUtil; every posted step goes through here.
        handleAnimationMessage(msg);
    }
}
