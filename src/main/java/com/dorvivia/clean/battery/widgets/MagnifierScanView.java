/*
 * Draws an animated battery-scan screen. It stacks a vertical gradient background, a battery ring
 * drawn by a RingDrawerBase, a magnifier bitmap circling the centre, a status line and a save-time
 * line. The public calls run the phases: startScan fades in the battery and magnifier and sets the
 * magnifier looping, showScanResult fades the magnifier out, shrinks the background and fades in
 * the save-time text, and startClean fades the battery out. The animators only write shared fields
 * (alpha, scaleY, batteryTextAlpha, magnifierRectF) and never invalidate. The endlessly repeating
 * invalidateAnimator, started by startScan, posts a redraw on every frame so onDraw picks those
 * values up. onSizeChanged works out the geometry each draw step relies on.
 */
package com.dorvivia.clean.battery.widgets;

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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.cleanapps.master.R;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.cleaner.ui.widget.GradientBar;
import com.dorvivia.clean.cleaner.ui.widget.GradientShape;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.base.BaseView;

public class MagnifierScanView extends BaseView
{

    /**
     * Plain text drawn by the fallback branch of drawBatteryText; setTextSaveTime sets it to null.
     */
    private CharSequence batteryText;

    // Text parts drawn with separate sizes and typefaces
    private String batteryTextPartOne;
    private String batteryTextPartTwo;
    private String batteryTextPartThree;
    /**
     * When true, drawBatteryText draws the three parts built by updateBatteryText instead of
     * batteryText; each setText overload sets it back to false.
     */
    private boolean useSpannableString = false;

    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * context here.
     */
    final float batteryTextSizeSmall = DisplayUtils.dpToPx(getContext(), 14.0F);
    final float batteryTextSizeNormal = DisplayUtils.dpToPx(getContext(), 18.0F);

    private Paint mBatteryPaint;

    /**
     * Flag set by updateBatteryText: -1 means the number was not found in the formatted string and
     * no parts were built, 2 means the parts are valid; drawBatteryText only tests for -1.
     */
    private int SpannableIndex;

    // Animation control
    private final int SHOW_RESULT_ANIMATION = 800;
    private final int FADE_IN_DURATION = 200;
    private final int SCAN_DURATION = 1000;

    // Background properties
    private Paint backPaint;
    /**
     * Gradient stops for the two backColors, from the top edge (0) to the bottom edge (1) of the
     * view.
     */
    private final float backLocations[] = {0, 1};
    private final int primaryColor = ResourcesCompat.getColor(getResources(),
        R.color.primary_color, getContext().getTheme());
    /**
     * Depends on primaryColor being declared above it, because field initializers run in source
     * order.
     */
    private final int backColors[] = {primaryColor, Color.parseColor("#00D7C1")};

    // Battery view
    private RingDrawerBase battery;
    /**
     * Only used to push the status text below the battery centre in drawStatusText.
     */
    final int mInitialRadius = DisplayUtils.dpToPx(getContext(), 68);
    private int batteryStartY;
    private int batteryStartX;
    private int batteryMoveDistanceY;

    // Magnifier properties
    private Bitmap magnifier;
    private RectF magnifierRectF;
    private Rect magnifierRect;
    private Paint magnifierPaint;

    // Text properties
    private Paint mStatusPaint;
    private String statusText;
    private int batteryTextStartY;

    // Position and alpha control
    private int width, height, centerX, centerY;
    /**
     * Shared by the magnifier and the status text. It starts at 0, so both stay invisible until
     * startScan's fade-in raises it.
     */
    private int alpha;
    /**
     * Vertical scale applied to the background only. showScanResult animates it from 1 down to
     * 0.33.
     */
    private float scaleY;

    // Animators
    AnimatorSet flashAnimator;
    AnimatorSet powerAnimator;
    AnimatorSet slideUpStretchAnimator;
    /**
     * Redraw driver: its values are ignored and its only job is to call postInvalidate on every
     * frame while any of the other animators change fields.
     */
    private ValueAnimator invalidateAnimator;
    AnimatorSet fadeOutAnimator;
    AnimatorSet magnifierSet;
    ValueAnimator scaleYAnimator;

    ValueAnimator batteryTextAlphaAnimator;


    private GradientShape backGround;

    /**
     * Saved time in minutes, split into hours and minutes by updateBatteryText.
     */
    private int batterySaveTime;
    private int batteryTextAlpha;

    public MagnifierScanView(Context context)
    {
        super(context);
        // init does not read attrs, so a null here only means no XML attributes.
        init(null);
    }

    public MagnifierScanView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public MagnifierScanView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Sets up the redraw loop and then each drawing part. The layout-dependent values are filled
     * in later, in onSizeChanged.
     */
    private void init(AttributeSet attrs)
    {
        invalidateAnimator = ValueAnimator.ofInt(0, 600);
        invalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation)
            {
                postInvalidate();
            }
        });
        invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Because the repeat count is INFINITE, the 10 s duration only sets the cycle length; the
        // loop runs until onDetachedFromWindow cancels it.
        invalidateAnimator.setDuration(10000);
        initBattery();
        initBackground();
        initMagnifier();
        initText();
    }

    private void initBattery()
    {
        batteryMoveDistanceY = 0;
        int emptyColor = ResourcesCompat.getColor(getContext().getResources(),
            R.color.battery_empty_color, getContext().getTheme());
        int fullColor = ResourcesCompat.getColor(getContext().getResources(),
            R.color.battery_full_color, getContext().getTheme());

        int batteryWidth = DisplayUtils.dpToPx(getContext(), 80);
        int batteryHeight = DisplayUtils.dpToPx(getContext(), 40);
        int strokeWidth = DisplayUtils.dpToPx(getContext(), 4);
        int innerPadding = DisplayUtils.dpToPx(getContext(), 16);

        // Battery size in dp: 80 by 40, a 4 dp stroke and 16 dp inner padding, drawn with a
        // gradient from the empty colour to the full colour.
        battery = new FlashRingDrawer(batteryWidth, batteryHeight, strokeWidth, innerPadding, new int[]{emptyColor, fullColor});
    }

    private void initBackground()
    {
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backGround = new GradientBar(backPaint, backLocations, backColors);
        // Full height until showScanResult shrinks it.
        scaleY = 1.0f;
    }

    private void initMagnifier()
    {
        try
        {
            magnifier = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
            // Source rect covers the whole bitmap, so drawMagnifier scales it into magnifierRectF.
            magnifierRect = new Rect(0, 0, magnifier.getWidth(), magnifier.getHeight());
        }
        catch (Exception | OutOfMemoryError e)
        {
            // Magnifier stays hidden when the bitmap fails to load
        }
        // Created even when decoding failed; drawMagnifier then skips the bitmap, since it checks
        // magnifier for null.
        magnifierPaint = new Paint();
        magnifierPaint.setAntiAlias(true);
    }

    private void initText()
    {
        // Status text paint
        mStatusPaint = new Paint();
        mStatusPaint.setAntiAlias(true);
        mStatusPaint.setStyle(Paint.Style.FILL);
        mStatusPaint.setColor(Color.WHITE);
        mStatusPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 20.0F));

        // Battery text paint
        mBatteryPaint = new Paint();
        mBatteryPaint.setAntiAlias(true);
        mBatteryPaint.setStyle(Paint.Style.FILL);
        mBatteryPaint.setColor(Color.WHITE);
        mBatteryPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 14.0F));

        // Calculate battery text position
        batteryTextStartY = DisplayUtils.dpToPx(getContext(), 76) +
            getResources().getDimensionPixelSize(R.dimen.common_top_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // On API 19 and above the status bar height is added as well, moving the text further
            // down.
            batteryTextStartY += ViewUtils.getStatusBarHeight(getContext());
        }

        batteryTextAlpha = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Order matters: setBaseParam computes width, height and the centre that the three later
        // steps read.
        setBaseParam();
        setBackGround();
        setBattery(w, h, oldw, oldh);
        setMagnifier();
    }

    private void setBaseParam()
    {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        // The visual centre sits 50 dp above the middle of the view. For example, a 1200 px tall
        // view at density 2 gives centerY = 600 - 100 = 500.
        centerY = height / 2 - DisplayUtils.dpToPx(getContext(), 50);
    }

    private void setBackGround()
    {
        // Top-to-bottom gradient over the full view height; CLAMP keeps the end colours past the
        // stops.
        LinearGradient gradient = new LinearGradient(
            0,
            0,
            0,
            height,
            backColors,
            backLocations, Shader.TileMode.CLAMP
        );
        backPaint.setShader(gradient);
        backGround.width = width;
        backGround.height = height;
    }

    private void setBattery(int w, int h, int oldw, int oldh)
    {
        batteryStartY = centerX - battery.height / 2;
        batteryStartY = centerY - battery.width / 2 - battery.sideExtent;

        // Centres the battery on the shifted centre; updateRect runs after both coordinates are
        // set, so the battery's bounds use the new position.
        battery.centerX = centerX;
        battery.centerY = centerY;
        battery.updateRect();
    }

    private void setMagnifier()
    {
        if (magnifier != null)
        {
            magnifierRectF = new RectF();
            // Places the bitmap centred on the centre point until startScan's animators start
            // moving it.
            magnifierRectF.left = centerX - magnifier.getWidth() / 2;
            magnifierRectF.right = centerX + magnifier.getWidth() / 2;
            magnifierRectF.top = centerY - magnifier.getHeight() / 2;
            magnifierRectF.bottom = centerY + magnifier.getHeight() / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        render(canvas);
    }

    private void render(Canvas canvas)
    {
        // The scale pivots on the top-left corner, so as scaleY drops the background shrinks
        // toward the top. At 0.33 on a 1200 px tall view it covers about the top 396 px. save and
        // restore keep the other parts unscaled.
        canvas.save();
        canvas.scale(1, scaleY);
        backGround.draw(canvas);
        canvas.restore();

        // Draw order sets the stacking: the background first, then the battery, the magnifier and
        // the two text lines on top.
        drawBattery(canvas);
        drawMagnifier(canvas);
        drawStatusText(canvas);
        drawBatteryText(canvas);
    }

    private void drawBattery(Canvas canvas)
    {
        canvas.save();
        // batteryMoveDistanceY is set to 0 in initBattery, so the translate is skipped unless that
        // value changes.
        if (batteryMoveDistanceY != 0)
        {
            canvas.translate(0, batteryMoveDistanceY);
        }
        // The inner save and restore undo the rotation around the battery centre before the outer
        // restore undoes the translation.
        canvas.save();
        canvas.rotate(battery.startAngle, battery.centerX, battery.centerY);
        battery.drawTrack(canvas);
        battery.drawProgress(canvas);
        battery.drawFlash(canvas);
        battery.drawInnerRing(canvas);
        canvas.restore();
        canvas.restore();
    }

    private void drawMagnifier(Canvas canvas)
    {
        if (magnifier != null)
        {
            // Uses the shared alpha, so the magnifier fades in step with the status text.
            magnifierPaint.setAlpha(alpha);
            canvas.drawBitmap(magnifier, magnifierRect, magnifierRectF, magnifierPaint);
        }
    }

    private void drawStatusText(Canvas canvas)
    {
        canvas.save();
        if (!TextUtils.isEmpty(statusText))
        {
            mStatusPaint.setAlpha(alpha);
            int textStartX = getTextStartX(mStatusPaint, statusText, width);
            // The baseline reference lies 68 dp plus 50 dp below centerY, under the battery.
            int textRealStartY = getTextRealStartY(mStatusPaint,
                centerY + mInitialRadius + DisplayUtils.dpToPx(getContext(), 50));
            canvas.drawText(statusText, textStartX, textRealStartY, mStatusPaint);
        }
        canvas.restore();
    }

    private void drawBatteryText(Canvas canvas)
    {
        int textY = 0;
        canvas.save();

        // Draw the save-time text in separately styled parts
        if (useSpannableString && SpannableIndex != -1)
        {
            mBatteryPaint.setAlpha(batteryTextAlpha);

            int beforeWidth = 0;
            int indexWidth = 0;

            // Calculate widths using the text parts
            if (!TextUtils.isEmpty(batteryTextPartOne))
            {
                mBatteryPaint.setTextSize(batteryTextSizeSmall);
                mBatteryPaint.setTypeface(Typeface.SANS_SERIF);
                beforeWidth += getTextWidth(mBatteryPaint, batteryTextPartOne);
            }

            if (!TextUtils.isEmpty(batteryTextPartTwo))
            {
                mBatteryPaint.setTextSize(batteryTextSizeNormal);
                mBatteryPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // textY comes only from part two's bold, larger metrics and is shared by all
                // parts. If part two is empty it stays 0.
                textY = getTextRealStartY(mBatteryPaint, batteryTextStartY);
                indexWidth += getTextWidth(mBatteryPaint, batteryTextPartTwo);
            }

            if (!TextUtils.isEmpty(batteryTextPartThree))
            {
                mBatteryPaint.setTextSize(batteryTextSizeSmall);
                mBatteryPaint.setTypeface(Typeface.SANS_SERIF);
                beforeWidth += getTextWidth(mBatteryPaint, batteryTextPartThree);
            }

            // Parts one and three are added into beforeWidth and part two into indexWidth; only
            // their sum is used. For example, a width of 1080 with parts of 200, 100 and 150 px
            // gives a start x of (1080 - 450) / 2 = 315.
            int textStartX = (width - (beforeWidth + indexWidth)) / 2;

            // Draw each part
            if (!TextUtils.isEmpty(batteryTextPartOne))
            {
                mBatteryPaint.setTextSize(batteryTextSizeSmall);
                mBatteryPaint.setTypeface(Typeface.SANS_SERIF);
                canvas.drawText(batteryTextPartOne, textStartX, textY, mBatteryPaint);
                // Each part starts where the previous one ended, at its own measured width.
                textStartX += getTextWidth(mBatteryPaint, batteryTextPartOne);
            }

            if (!TextUtils.isEmpty(batteryTextPartTwo))
            {
                mBatteryPaint.setTextSize(batteryTextSizeNormal);
                mBatteryPaint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(batteryTextPartTwo, textStartX, textY, mBatteryPaint);
                textStartX += getTextWidth(mBatteryPaint, batteryTextPartTwo);
            }

            if (!TextUtils.isEmpty(batteryTextPartThree))
            {
                mBatteryPaint.setTextSize(batteryTextSizeSmall);
                mBatteryPaint.setTypeface(Typeface.SANS_SERIF);
                canvas.drawText(batteryTextPartThree, textStartX, textY, mBatteryPaint);
            }
        }
        else if (!TextUtils.isEmpty(batteryText))
        {
            // Fallback to simple text drawing
            mBatteryPaint.setAlpha(batteryTextAlpha);
            mBatteryPaint.setTextSize(batteryTextSizeSmall);
            mBatteryPaint.setTypeface(Typeface.SANS_SERIF);
            int textStartX = getTextStartX(mBatteryPaint, batteryText.toString(), width);
            int textRealStartY = getTextRealStartY(mBatteryPaint, batteryTextStartY);
            canvas.drawText(batteryText.toString(), textStartX, textRealStartY, mBatteryPaint);
        }

        canvas.restore();
    }

    public void startScan()
    {
        ValueAnimator magnifierFadeOut;
        ValueAnimator magnifierAnim;
        ValueAnimator magnifierCircle;

        // The redraw loop is started only once and left running across repeated scans.
        if (invalidateAnimator != null && !invalidateAnimator.isRunning())
        {
            invalidateAnimator.start();
        }

        // A previous magnifier sequence is stopped before being replaced, since its last step
        // repeats forever.
        if (magnifierSet != null && magnifierSet.isRunning())
        {
            magnifierSet.cancel();
        }
        magnifierSet = new AnimatorSet();
        final int rOffset = DisplayUtils.dpToPx(getContext(), 9);
        // startOffset is exactly twice rOffset, which makes the loop begin where the half circle
        // ends.
        final int startOffset = DisplayUtils.dpToPx(getContext(), 18);

        // Half circle motion animator
        magnifierAnim = ValueAnimator.ofInt(0, 180);
        magnifierAnim.setDuration(500);
        magnifierAnim.setInterpolator(new LinearInterpolator());
        magnifierAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation)
            {
                int angle = (Integer)animation.getAnimatedValue();
                if (magnifier != null)
                {
                    // Half circle from the centre: at 0° it sits at (cx, cy), at 90° at (cx - 9
                    // dp, cy + 9 dp), and at 180° at (cx - 18 dp, cy). That is the loop's starting
                    // point.
                    float magnifierCircleX = centerX - rOffset * (1.0F - (float)Math.cos(angle *
                        Math.PI / 180));
                    float magnifierCircleY = (float)Math.sin(angle * Math.PI / 180) * rOffset
                        + centerY;
                    // The rect may not exist yet if this runs before onSizeChanged has placed it.
                    if (magnifierRectF == null)
                    {
                        magnifierRectF = new RectF();
                    }
                    magnifierRectF.left = magnifierCircleX - magnifier.getWidth() / 2;
                    magnifierRectF.right = magnifierCircleX + magnifier.getWidth() / 2;
                    magnifierRectF.top = magnifierCircleY - magnifier.getHeight() / 2;
                    magnifierRectF.bottom = magnifierCircleY + magnifier.getHeight() / 2;
                }
            }
        });

        // Continuous circle motion animator
        magnifierFadeOut = ValueAnimator.ofInt(0, 360);
        magnifierFadeOut.setInterpolator(new LinearInterpolator());
        magnifierFadeOut.setDuration(1000);
        magnifierFadeOut.setRepeatCount(ValueAnimator.INFINITE);
        magnifierFadeOut.setRepeatMode(ValueAnimator.RESTART);
        magnifierFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation)
            {
                // The angle is negated, so the magnifier goes from (cx - 18 dp, cy) at 0 to (cx,
                // cy - 18 dp) at 90, moving clockwise on screen, one full turn per second.
                int angle = -(Integer)animation.getAnimatedValue();
                if (magnifier != null)
                {
                    float magnifierX = centerX - (float)startOffset * (float)Math.cos(angle *
                        Math.PI / 180);
                    float magnifierY = (float)Math.sin(angle * Math.PI / 180) * startOffset
                        + centerY;
                    if (magnifierRectF == null )
                    {
                        magnifierRectF = new RectF();
                    }
                    magnifierRectF.left = magnifierX - magnifier.getWidth() / 2;
                    magnifierRectF.right = magnifierX + magnifier.getWidth() / 2;
                    magnifierRectF.top = magnifierY - magnifier.getHeight() / 2;
                    magnifierRectF.bottom = magnifierY + magnifier.getHeight() / 2;
                }
            }
        });

        // Magnifier alpha animator for initial appearance
        magnifierCircle = ValueAnimator.ofInt(0, 255);
        magnifierCircle.setDuration(FADE_IN_DURATION);
        // Alpha rises from 0 to 255 over 200 ms after a 50 ms delay. It is the first step of
        // magnifierSet, so the motion starts only once it is fully visible.
        magnifierCircle.setStartDelay(50);
        magnifierCircle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation)
            {
                alpha = (Integer)animation.getAnimatedValue();
            }
        });

        // Battery animation sequence
        AnimatorSet batteryFadeInSet = battery.buildFadeIn();
        // Kept in a field and rebuilt on every call; it starts only when the battery fade-in ends.
        flashAnimator = battery.buildFlashPulse();

        batteryFadeInSet.addListener(new AnimatorEndListener()
        {
            @Override
            public final void onAnimationEnd(Animator animation)
            {
                flashAnimator.start();
            }
        });

        // Start battery fade-in
        batteryFadeInSet.start();

        // Play magnifier sequence
        magnifierSet.playSequentially(magnifierCircle, magnifierAnim, magnifierFadeOut);
        magnifierSet.start();
    }

    public void showScanResult()
    {
        // Fade out magnifier
        ValueAnimator magnifierAlpha = ValueAnimator.ofInt(255, 0);
        magnifierAlpha.setDuration(FADE_IN_DURATION);
        magnifierAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Integer) animation.getAnimatedValue();
            }
        });
        magnifierAlpha.addListener(new AnimatorEndListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Stops the endless circling once the magnifier is invisible. Until then the
                // bitmap keeps moving while it fades.
                if (magnifierSet != null && magnifierSet.isRunning()) {
                    magnifierSet.cancel();
                }
            }
        });
        magnifierAlpha.start();

        // Battery animations
        slideUpStretchAnimator = battery.buildSweep();
        powerAnimator = battery.buildShimmer();

        slideUpStretchAnimator.start();

        // Background scale animation
        scaleYAnimator = ValueAnimator.ofFloat(1f, 0.33f);
        scaleYAnimator.setDuration(SHOW_RESULT_ANIMATION);
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                scaleY = (Float) animation.getAnimatedValue();
            }
        });
        scaleYAnimator.addListener(new AnimatorEndListener()
        {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Battery text fade in
                batteryTextAlphaAnimator = ValueAnimator.ofInt(0, 255);
                batteryTextAlphaAnimator.setDuration(FADE_IN_DURATION);
                batteryTextAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        batteryTextAlpha = (Integer) animation.getAnimatedValue();
                    }
                });
                batteryTextAlphaAnimator.start();
            }
        });
        scaleYAnimator.start();
    }

    public void startClean()
    {
        // Built fresh on each call and kept in a field.
        fadeOutAnimator = battery.buildFadeOut();
        fadeOutAnimator.start();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The redraw loop and the magnifier circling both repeat forever, so they must be
        // cancelled here or they would keep running on a detached view.
        battery.cancelAnimations();
        if (invalidateAnimator != null && invalidateAnimator.isRunning())
        {
            invalidateAnimator.cancel();
        }
        if (scaleYAnimator != null && scaleYAnimator.isRunning())
        {
            scaleYAnimator.cancel();
        }
        if (magnifierSet != null && magnifierSet.isRunning())
        {
            magnifierSet.cancel();
        }
        if (batteryTextAlphaAnimator != null && batteryTextAlphaAnimator.isRunning())
        {
            batteryTextAlphaAnimator.cancel();
        }
    }

    public void setPower(int power, int level)
    {
        // The drawer takes level first and then power, the reverse of this method's parameters.
        battery.startLevelAnimation(level, power);
    }

    public void setStatusText(String statusText)
    {
        // No redraw is requested here; the text shows on the next frame drawn by the running
        // redraw loop.
        this.statusText = statusText;
    }

    public void setText(String text)
    {
        this.batteryText = text;
        // Turns off part mode so the fallback branch of drawBatteryText draws this text.
        this.useSpannableString = false;
    }

    public void setText(SpannableString text)
    {
        this.batteryText = text;
        this.useSpannableString = false;
    }

    public void setTextSaveTime(int time)
    {
        // Clear existing battery text
        this.batteryText = null;
        this.batterySaveTime = time;
        // Reset first, so a branch that fails to find the number leaves the flag at -1.
        this.SpannableIndex = -1;
        this.useSpannableString = true;

        updateBatteryText();
    }

    /**
     * Formats the saved time and splits it into parts around the number: the text before it, a
     * span from the number across the unit word's length, and the rest. The split assumes the unit
     * word follows the number directly. Three cases: under 60 minutes, whole hours, and hours with
     * minutes. Every end index is capped at the string length, so a short string gives empty tails
     * instead of exceptions.
     */
    private void updateBatteryText()
    {
        if (batterySaveTime < 60)
        {
            // start is the unit word's length; it extends the span past the number.
            int start = getResources().getString(R.string.battery_desc_min).length();
            int indexLen = String.valueOf(batterySaveTime).length();

            String indexString = getResources().getString(R.string.battery_save_desc,
                batterySaveTime % 60);

            int index = indexString.indexOf(String.valueOf(batterySaveTime));

            if (index < 0)
            {
                SpannableIndex = -1;
            }
            else
            {
                SpannableIndex = 2;
                if (index > 0)
                {
                    // Text starts with normal text
                    batteryTextPartOne = indexString.substring(0, Math.max(0, index));
                    batteryTextPartTwo = indexString.substring(
                        Math.max(0, index),
                        Math.min(index + indexLen + start, indexString.length())
                    );
                    batteryTextPartThree = indexString.substring(
                        Math.min(start + index + indexLen + 1, indexString.length())
                    );
                }
                else
                {
                    // Time value is at the beginning
                    batteryTextPartOne = indexString.substring(
                        Math.max(0, index),
                        Math.min(index + indexLen + start, indexString.length())
                    );
                    batteryTextPartTwo = indexString.substring(
                        Math.min(start + index + indexLen + 1, indexString.length())
                    );
                    batteryTextPartThree = null;
                }
            }
        }
        else if (batterySaveTime % 60 == 0)
        {
            // Reached only for 60 or more minutes with no remainder, for example 120 → 2, using
            // the hour unit's length instead of the minute one's.
            int start = getResources().getString(R.string.battery_desc_hour).length();

            String indexString = getResources().getString(R.string.battery_save_desc3,
                batterySaveTime / 60);
            int indexLen = String.valueOf(batterySaveTime / 60).length();

            int index = indexString.indexOf(String.valueOf(batterySaveTime / 60));

            if (index < 0)
            {
                SpannableIndex = -1;
            }
            else
            {
                SpannableIndex = 2;
                if (index > 0)
                {
                    batteryTextPartOne = indexString.substring(0, Math.max(0, index));
                    batteryTextPartTwo = indexString.substring(
                        Math.max(0, index),
                        Math.min(index + indexLen + start, indexString.length())
                    );
                    batteryTextPartThree = indexString.substring(
                        Math.min(start + index + indexLen + 1, indexString.length())
                    );
                }
                else
                {
                    batteryTextPartOne = indexString.substring(
                        Math.max(0, index),
                        Math.min(index + indexLen + start, indexString.length())
                    );
                    batteryTextPartTwo = indexString.substring(
                        Math.min(start + index + indexLen + 1, indexString.length())
                    );
                    batteryTextPartThree = null;
                }
            }
        }
        else
        {
            int start = getResources().getString(R.string.battery_desc_min).length();
            // start2 is the hour unit's length plus one separator character: the expected gap
            // between the end of the hour number and the start of the minute number.
            int start2 = getResources().getString(R.string.battery_desc_hour).length() + 1;

            int indexLen = String.valueOf(batterySaveTime / 60).length() ;

            String indexString = getResources().getString(R.string.battery_save_desc2,
                batterySaveTime / 60, batterySaveTime % 60);

            int index = indexString.indexOf(String.valueOf(batterySaveTime / 60));
            // Expected position of the minute number. Example: 135 minutes gives hours "2" and
            // minutes "15"; with the hour at index 4 and an hour unit of length 1, start2 = 2 and
            // index2 = 2 + 1 + 4 = 7.
            int index2 = start2 + (indexLen + index);
            int indexLen2 = String.valueOf(batterySaveTime % 60).length();

            if (index < 0)
            {
                this.SpannableIndex = -1;
            }
            else
            {
                this.SpannableIndex = 2;
                if (index > 0)
                {
                    batteryTextPartOne = indexString.substring(0, Math.max(0, index));
                    // The span runs from the hour number across the minute number and its unit.
                    // Continuing the example with a minute unit of length 3, part two is [4,12)
                    // and part three starts at 13.
                    batteryTextPartTwo = indexString.substring(
                        Math.max(0, index),
                        Math.min(index2 + indexLen2 + start, indexString.length())
                    );
                    batteryTextPartThree = indexString.substring(
                        Math.min(start + index2 + indexLen2 + 1, indexString.length())
                    );
                }
                else
                {
                    // As in the other branches, with the hour number at index 0 the span becomes
                    // part one, the rest part two, and part three is null.
                    batteryTextPartOne = indexString.substring(
                        Math.max(0, index),
                        Math.min(index2 + indexLen2 + start, indexString.length())
                    );
                    batteryTextPartTwo = indexString.substring(
                        Math.min(start + index2 + indexLen2 + 1, indexString.length())
                    );
                    batteryTextPartThree = null;
                }
            }
        }
    }
}
