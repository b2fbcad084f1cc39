/*
 * Draws and animates a circular cleaning sequence: an outer ring, either dashed with a rotating
 * indicator arc or solid, around a translucent inner disk, with tip and progress text below. Later
 * stages draw a rocket bitmap that slides into the ring, a radial sweep that erases it, and a wave
 * that fills the ring with plus icons and result text. Animators only write shared fields such as
 * centerY, radii, alphas, angles and the isDraw flags, and onDraw reads them. The only redraw
 * driver is invalidateAnimator, so start() must be running for any of these changes to appear.
 * onSizeChanged must run before the animation entry points, because they read the geometry it
 * computes.
 */
package com.dorvivia.clean.battery.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cleanapps.master.R;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.base.BaseView;

public class DeepCleanView extends BaseView {
    /**
     * Floor alpha of the dashed ring. startDashAnimation lowers dashAlpha from 255 by up to 179,
     * reaching 76 (0x4c), and startSolidAnimation raises it from this value, so the two
     * transitions meet without a jump.
     */
    private final int DASH_PATH_ALPHA = 0x4c;
    /**
     * May be null. Every callback site checks it before calling.
     */
    private ScanListener listener;
    private int centerX;
    private int centerY;
    /**
     * Set in onSizeChanged to 0.66 of outRingRadius; it is the radius of the filled translucent
     * disk.
     */
    private int innerRingRadius;
    /**
     * Set in onSizeChanged to 21% of the view width. All ring, wave and scan geometry is derived
     * from it.
     */
    private int outRingRadius;
    private int defaultPadding;
    // 提示文字与外环的间距
    private int killTipsPadding;

    // 大圆: 外环
    Paint outRingPaint = new Paint();
    // 小圆:透明圆
    Paint innerRingPaint = new Paint();
    // 清理提示文字
    Paint killTipPaint = new Paint();
    // 当前进度文字
    Paint progressCurrentPaint = new Paint();
    // 总进度文字
    Paint progressTotalPaint = new Paint();
    // 扫描效果
    Paint scanningPaint = new Paint();
    // 裁剪图标
    Paint clipViewPaint = new Paint();
    // Bitmap
    Paint bitmapPaint = new Paint();
    // 清理完成
    Paint resultOkPaint = new Paint();
    // 结果 上 文字
    Paint resultTimePaint = new Paint();
    Paint resultEndPaint = new Paint();
    // 流动 水波
    Paint wavePaint = new Paint();
    // 结果页外环上的加号
    Paint addPaint = new Paint();
    //"+"加号
    Paint addMiddlePaint = new Paint();
    Paint addSmallPaint = new Paint();
    private Paint xFerModePaint = new Paint();

    // 清理完成水波的纵向偏移
    private int waveCenterY = outRingRadius * 2;

    private Bitmap addBitmap;
    private Bitmap addEdgeBitmap;
    private PathEffect effects;
    /**
     * Alpha of the dashed outer ring, animated between 76 and 255 by the dash/solid transitions.
     */
    private int dashAlpha;
    /**
     * Alpha of the short indicator arc. stopTimeLineAnimation sets it to 0 to hide the arc.
     */
    private int dashArgAlpha;
    /**
     * One 36th of the ring circumference, computed in onSizeChanged. Every dash pattern and dash
     * animator range is expressed in multiples of it.
     */
    private double dashPathLength;
    private RectF dashRectF;
    /**
     * Centre angle, in degrees, of the indicator arc. Android measures it clockwise from 3
     * o'clock, so 270 is the top of the ring.
     */
    private int dashAngle;
    /**
     * Angular length, in degrees, of the indicator arc drawn around dashAngle.
     */
    private final float sweepAngle = 20;
    private int centerCircleAplha;

    // 扫描状态修改
    private int startAngle = 270;
    /**
     * Extent in degrees, 0 to 360, of both the erased wedge of the rocket and the bright scanning
     * wedge.
     */
    private int clipAngle = 0;
    private boolean isDrawResult = false;
    private boolean isDrawBitmap = false;
    private boolean isDrawClipAnim = false;
    private boolean isDrawDash = false;

    // 火箭图标的水平偏移
    private int moveBitmapCenterX = -outRingRadius * 2;
    // 火箭图标半径
    private int bitmapRadius;
    //动画时长
    private final int DASH_TRANSFORM_DURATION = BatteryActivity.showHint ? 100 : 500;
    private final int DASH_ARG_DURATION = BatteryActivity.showHint ? 600 : 3000;
    //children view position
    private Rect rectBitmap;
    /**
     * Source rectangle sized from addBitmap. drawWave uses it for both plus bitmaps.
     */
    private Rect rectAdd;
    private Drawable waveDrawable;
    private Bitmap rocketBitmap;
    /**
     * Square bounding the outer ring. It is used as the oval for the wedge erased in
     * drawClipBitmap.
     */
    private RectF scanningRectF;
    /**
     * Square of side 2 * bitmapRadius centred on the ring, where the rocket sits during the clip
     * stage.
     */
    private RectF rectFBitmap;

    private String progressTotalText;
    private String progressCurrentText;
    private String killTipsText;
    private String resultOk;
    private String saveTime;
    private String extended;
    private Rect rectFWave;

    /**
     * drawWave sets this false so the plain ring is not drawn under the notched result ring.
     * updateBitmapX sets it back to true.
     */
    private boolean isDrawOutCircle = true;

    /**
     * Last integer step seen by the timeline animator, so the indicator arc moves once per step
     * rather than on every frame.
     */
    private int currentTimeLineValue;
    private int addRadius;
    private int addMiddleRadius;
    private int addSmallRadius;

    //size
    private final int screenWidth;
    /**
     * Ticks forever and posts an invalidate on each frame. This is what makes the field changes of
     * every other animator visible.
     */
    private ValueAnimator invalidateAnimator;
    private ValueAnimator timeLineAnimator;
    /**
     * Enables drawCircles in onDraw whenever the dashed rings are not being drawn.
     */
    private boolean drawCircle = false;

    /**
     * screenWidth is final and must be assigned before init(). drawKillText compares the tip text
     * width with it.
     */
    public DeepCleanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ViewUtils.getScreenWidth(getContext());
        init();
    }

    public DeepCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ViewUtils.getScreenWidth(getContext());
        init();
    }

    public DeepCleanView(Context context) {
        super(context);
        screenWidth = ViewUtils.getScreenWidth(getContext());
        init();
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the plus bitmaps and wave drawable, configures every paint, and sets default texts
     * that the public setters may replace.
     */
    private void init() {

        this.isDrawOutCircle = true;

        // rectAdd is built from this bitmap's size in onSizeChanged. That rectangle is also used
        // as the source rectangle when drawing addEdgeBitmap.
        addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_add);
        addEdgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_edge_add_);
        waveDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.battery_wave, null);

        // 大圆画笔
        outRingPaint.setAntiAlias(true);
        outRingPaint.setColor(Color.WHITE);
        outRingPaint.setStyle(Paint.Style.STROKE);
        outRingPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0F));

        // The dash indicator starts opaque at the top of the ring. The 5/5 dash effect is only a
        // placeholder until onSizeChanged builds one scaled to the ring.
        dashAlpha = 0xff;
        dashAngle = 270;
        dashArgAlpha = 0xff;
        dashRectF = new RectF();
        effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);

        // An alpha of 50 out of 255 makes the inner disk about 20% opaque. buildKillTextFadeOut
        // relies on this starting level.
        centerCircleAplha = 50;

        // 小圆画笔
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setColor(Color.WHITE);
        innerRingPaint.setAlpha(centerCircleAplha);
        innerRingPaint.setStyle(Paint.Style.FILL);
        innerRingPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0F));

        // 提示文字
        killTipPaint.setAntiAlias(true);
        killTipPaint.setColor(Color.WHITE);
        killTipPaint.setStyle(Paint.Style.STROKE);  // 空心
        killTipPaint.setTextSize(DisplayUtils.spToPx(getContext(), 18.0F));

        // 总进度文字
        progressTotalPaint.setAntiAlias(true);
        progressTotalPaint.setColor(Color.WHITE);
        progressTotalPaint.setStyle(Paint.Style.STROKE);
        progressTotalPaint.setTextSize(DisplayUtils.spToPx(getContext(), 18.0F));

        // 当前进度文字
        progressCurrentPaint.setAntiAlias(true);
        progressCurrentPaint.setColor(Color.WHITE);
        progressCurrentPaint.setStyle(Paint.Style.STROKE);
        progressCurrentPaint.setTextSize(DisplayUtils.spToPx(getContext(), 48.0F));

        // 扫描动效
        scanningPaint.setAntiAlias(true);
        scanningPaint.setColor(Color.WHITE);
        scanningPaint.setStyle(Paint.Style.FILL);

        // clipView
        clipViewPaint.setAntiAlias(true);
        clipViewPaint.setColor(Color.WHITE);
        clipViewPaint.setStyle(Paint.Style.FILL);

        // bitmap
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStyle(Paint.Style.FILL);

        // clean ok
        resultOkPaint.setAntiAlias(true);
        resultOkPaint.setColor(Color.WHITE);
        // All result paints start fully transparent, so drawResultText draws nothing visible until
        // buildResultFadeIn raises their alpha.
        resultOkPaint.setAlpha(0);
        resultOkPaint.setStyle(Paint.Style.STROKE);
        resultOkPaint.setTextSize(DisplayUtils.spToPx(getContext(), 24.0F));

        //上面文字
        resultTimePaint.setAntiAlias(true);
        resultTimePaint.setColor(Color.WHITE);
        resultTimePaint.setAlpha(0);
        resultTimePaint.setStyle(Paint.Style.STROKE);
        resultTimePaint.setTextSize(DisplayUtils.spToPx(getContext(), 24.0F));

        //下面文字
        resultEndPaint.setAntiAlias(true);
        resultEndPaint.setColor(Color.WHITE);
        resultEndPaint.setAlpha(0);
        resultEndPaint.setStyle(Paint.Style.STROKE);
        resultEndPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14.0F));

        // 水波
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);

        addMiddlePaint.setAntiAlias(true);
        addMiddlePaint.setColor(Color.WHITE);
        // The plus icons start invisible and are revealed by buildAddFadeIn.
        addMiddlePaint.setAlpha(0);
        addMiddlePaint.setStyle(Paint.Style.FILL);

        addSmallPaint.setAntiAlias(true);
        addSmallPaint.setColor(Color.WHITE);
        addSmallPaint.setAlpha(0);
        addSmallPaint.setStyle(Paint.Style.FILL);

        addPaint.setAntiAlias(true);
        addPaint.setColor(Color.WHITE);
        addPaint.setAlpha(0);

        // The 0..600 values are never read; only the update callback matters. With INFINITE
        // repeats it keeps requesting a redraw every animation frame until cancel().
        invalidateAnimator = ValueAnimator.ofInt(0, 600);
        invalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 持续动画
                postInvalidate();
            }
        });
        invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
        invalidateAnimator.setDuration(10 * 1000);


        killTipsText = getContext().getString(R.string.optimize_tips);
        resultOk = getContext().getString(R.string.optimize_ok);
        extended = getContext().getString(R.string.optimize_extended);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dashed ring is drawn only when showHint is false; otherwise the solid ring is used
        // if drawCircle is set. Layers are painted in order: rings, tip/progress text, sliding
        // rocket, erased rocket plus scan sweep, then wave and result text on top.
        if (!BatteryActivity.showHint & isDrawDash) {
            drawDashCircles(canvas);
        } else if (drawCircle) {
            drawCircles(canvas);
        }
        drawKillText(canvas);
        if (isDrawBitmap) {
            drawBitmap(canvas);
        }
        if (isDrawClipAnim) {
            drawClipBitmap(canvas);
            drawScanning(canvas);
        }
        if (isDrawResult) {
            drawWave(canvas);
            drawResultText(canvas);
        }
    }

    /**
     * 画 大圆(外环) 与 小圆(内环)
     *
     * @param canvas
     */
    private void drawCircles(Canvas canvas) {
        // drawDashCircles leaves outRingPaint at the indicator alpha, so the alpha is reset to
        // opaque here before the solid ring is drawn.
        if (isDrawOutCircle) {
            outRingPaint.setAlpha(0xff);
            canvas.drawCircle(centerX, centerY, outRingRadius, outRingPaint);
        }
        // draw inner circles
        canvas.drawCircle(centerX, centerY, innerRingRadius, innerRingPaint);
    }

    /**
     * 画 虚线大圆(外环)、指示弧 与 小圆(内环)
     *
     * @param canvas
     */
    private void drawDashCircles(Canvas canvas) {
        // The ring is stroked with the dash effect, and the effect is removed before the arc so
        // the arc is solid. Example: with dashAngle 270 the arc spans 260 to 280 degrees, which is
        // the top of the ring. The next frame applies the effect again.
        outRingPaint.setPathEffect(effects);
        outRingPaint.setAlpha(dashAlpha);
        if (isDrawOutCircle) {
            canvas.drawCircle(centerX, centerY, outRingRadius, outRingPaint);
            outRingPaint.setAlpha(dashArgAlpha);
            final float sweepAngle = this.sweepAngle;
            final float startAngel = dashAngle - sweepAngle / 2f;
            outRingPaint.setPathEffect(null);
            canvas.drawArc(dashRectF, startAngel, sweepAngle, false, outRingPaint);
        }
        // draw inner circles
        canvas.drawCircle(centerX, centerY, innerRingRadius, innerRingPaint);
    }

    private void drawWave(Canvas canvas) {
        // Hides the plain ring from drawCircles and drawDashCircles, because this method draws its
        // own notched ring.
        isDrawOutCircle = false;
        canvas.save();
        Path path = new Path();
        path.moveTo(centerX + outRingRadius, centerY); // 此点为多边形的起点
        // The wave is clipped to the ring's disk. It is a 2R square shifted down by waveCenterY:
        // at 2R its top sits at the bottom of the circle and nothing shows, and at 0 it covers the
        // whole disk.
        path.addCircle(centerX, centerY, outRingRadius, Path.Direction.CW);
        path.close();
        try {
            canvas.clipPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rectFWave = new Rect(centerX - outRingRadius,
                centerY - outRingRadius + waveCenterY,
                centerX + outRingRadius,
                centerY + outRingRadius + waveCenterY);
        waveDrawable.setBounds(rectFWave);
        waveDrawable.draw(canvas);
        canvas.restore();

        // The paint is reset every frame because the previous frame left it in DST_OUT and FILL
        // mode.
        xFerModePaint.setXfermode(null);
        xFerModePaint.setAntiAlias(true);
        xFerModePaint.setColor(Color.WHITE);
        xFerModePaint.setStyle(Paint.Style.STROKE);
        xFerModePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0F));

        canvas.save();

        // The offscreen layer confines the DST_OUT erase to the ring drawn inside it, so the wave
        // already on the canvas is not cut.
        int id = canvas.saveLayer(0, 0, getWidth(), getHeight(), xFerModePaint, 2);//这里需要注意 w,h 是指canvas的宽高；
        // Rotating by 240 degrees moves the point (centerX + R, centerY) from 3 o'clock to 240
        // degrees clockwise, lower left. The notch and the edge plus icon are both placed at that
        // point.
        canvas.rotate(240, centerX, centerY);
        canvas.drawCircle(centerX, centerY, outRingRadius, xFerModePaint);

        xFerModePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        xFerModePaint.setStyle(Paint.Style.FILL);

        // 在外环上挖去一个缺口
        canvas.drawCircle(centerX + outRingRadius, centerY, DisplayUtils.dpToPx(getContext(), 18.0F), xFerModePaint);
        canvas.restoreToCount(id);

        canvas.restore();

        canvas.save();// 要先save一次
        // The same 240 degree rotation places the edge plus bitmap exactly inside the notch cut
        // above, in a square of side 2 * addRadius.
        canvas.rotate(240, centerX, centerY);

        addPaint.setXfermode(null);

        RectF rectF = new RectF(centerX + outRingRadius - addRadius,
                centerY - addRadius,
                centerX + outRingRadius + addRadius,
                centerY + addRadius);
        canvas.drawBitmap(addEdgeBitmap, rectAdd, rectF, addPaint);


        canvas.restore();
        canvas.save();
        //加号
        RectF rectFAdd = new RectF(centerX + outRingRadius - innerRingRadius / 3 - addMiddleRadius,
                centerY - addMiddleRadius - innerRingRadius / 3,
                centerX + outRingRadius - innerRingRadius / 3 + addMiddleRadius,
                centerY + addMiddleRadius - innerRingRadius / 3);
        canvas.drawBitmap(addBitmap, rectAdd, rectFAdd, addMiddlePaint);


        canvas.restore();
        canvas.save();

        // The small plus sits at offset (-R/2, -inner/2) from the centre, which is upper left.
        rectFAdd = new RectF(centerX - outRingRadius / 2 - addSmallRadius,
                centerY - innerRingRadius / 2 - addSmallRadius,
                centerX - outRingRadius / 2 + addSmallRadius,
                centerY + addSmallRadius - innerRingRadius / 2 );
        canvas.drawBitmap(addBitmap, rectAdd, rectFAdd, addSmallPaint);
        canvas.restore();
    }

    private void drawResultText(Canvas canvas) {
        canvas.save();
        // The title is placed above the ring, 24sp plus one line height above its top. The two
        // lines below start 16sp and 24sp plus that same height below the ring. startY values go
        // through getTextRealStartY before drawText.
        int height = getTextHeight(resultOkPaint);
        int startX = getTextStartX(resultOkPaint, resultOk, getWidth());
        int startY = centerY - outRingRadius - DisplayUtils.spToPx(getContext(), 24) - height;
        startY = getTextRealStartY(resultOkPaint, startY);
        canvas.drawText(resultOk, startX, startY, resultOkPaint);
        canvas.restore();

        canvas.save();
        startX = getTextStartX(resultTimePaint, saveTime, getWidth());
        startY = centerY + outRingRadius + DisplayUtils.spToPx(getContext(), 16);
        startY = getTextRealStartY(resultTimePaint, startY);
        canvas.drawText(saveTime, startX, startY, resultTimePaint);
        canvas.restore();

        canvas.save();
        startX = getTextStartX(resultEndPaint, extended, getWidth());
        startY = centerY + outRingRadius + DisplayUtils.spToPx(getContext(), 24) + height;
        startY = getTextRealStartY(resultEndPaint, startY);
        canvas.drawText(extended, startX, startY, resultEndPaint);
        canvas.restore();
    }

    private void drawBitmap(Canvas canvas) {
        // Nothing is drawn until updateBitmapX supplies a non-null bitmap.
        if (rocketBitmap != null) {
            canvas.save();
            Path path = new Path();
            path.moveTo(centerX - outRingRadius, centerY); // 此点为多边形的起点
            path.addCircle(centerX, centerY, outRingRadius, Path.Direction.CW);
            path.close();
            try {
                // The rocket is clipped to the ring's disk, so while moveBitmapCenterX is negative
                // only the part inside the ring is visible. If clipPath throws, the exception is
                // printed and the bitmap is drawn unclipped.
                canvas.clipPath(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RectF rectF = new RectF(centerX - bitmapRadius + moveBitmapCenterX,
                    centerY - bitmapRadius,
                    centerX + bitmapRadius + moveBitmapCenterX,
                    centerY + bitmapRadius);
            canvas.drawBitmap(rocketBitmap, rectBitmap, rectF, bitmapPaint);
            canvas.restore();
        }
    }

    private void drawClipBitmap(Canvas canvas) {
        if (rocketBitmap != null) {
            clipViewPaint.setXfermode(null);
            canvas.save();
            // 新建图层
            int id = canvas.saveLayer(0, 0, getWidth(), getHeight(), clipViewPaint, 2);//这里需要注意 w,h 是指canvas的宽高；
            // rectBitmap and rectFBitmap are created in updateBitmapX's onAnimationStart, so this
            // stage must follow a non-null updateBitmapX.
            canvas.drawBitmap(rocketBitmap, rectBitmap, rectFBitmap, clipViewPaint);
            // 设置 DST_OUT 模式
            clipViewPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // 按扫描角度挖去扇形
            canvas.drawArc(scanningRectF, 270, clipAngle, true, clipViewPaint);
            //关闭图层
            canvas.restoreToCount(id);
            canvas.restore();
        }
    }

    private void drawScanning(Canvas canvas) {
        canvas.save();
        // Rotating by -90 puts angle 0 of both the arc and the sweep gradient at the top, matching
        // the wedge erased in drawClipBitmap.
        canvas.rotate(-90, centerX, centerY);
        RectF rectF = new RectF(centerX - outRingRadius,
                centerY - outRingRadius,
                centerX + outRingRadius,
                centerY + outRingRadius);
        // The gradient runs from transparent at the top around the full circle to white. A wedge
        // of clipAngle degrees therefore reaches only clipAngle/360 of full white at its leading
        // edge: 25% at 90 degrees.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                new int[]{Color.parseColor("#00FFFFFF"), Color.WHITE},
                new float[]{0.0f, 1.0f});
        // A new shader is built every frame. The paint's alpha, faded by hideScanView, still
        // scales it.
        scanningPaint.setShader(sweepGradient);
        canvas.drawArc(rectF, 0, clipAngle, true, scanningPaint);
        canvas.restore();
    }

    /**
     * 画 提示文字 与 进度文字
     *
     * @param canvas
     */
    private void drawKillText(Canvas canvas) {
        canvas.save();

        // textHeight is measured once and reused below to place the progress line after whichever
        // tip line was drawn last.
        int textHeight = this.getTextHeight(killTipPaint);
        int textWidth = this.getTextWidth(killTipPaint, killTipsText);
        int startX;
        int startY;
        if (textWidth > screenWidth) {
            // The split index is the share of characters that fits the screen, computed in integer
            // arithmetic, so floor changes nothing. Example: 40 characters measuring 1200px on a
            // 1080px screen gives 40 * 1080 / 1200 = 36.
            int pos = Math.max(0, (int) Math.floor(killTipsText.length() * screenWidth / textWidth));
            // 第一行
            String line1 = killTipsText.substring(0, pos);
            startX = getTextStartX(killTipPaint, line1, getWidth());
            startY = centerY + outRingRadius + killTipsPadding;
            startY = getTextRealStartY(killTipPaint, startY);
            canvas.drawText(line1, startX, startY, killTipPaint);

            // 第二行
            String line2 = killTipsText.substring(pos);
            startX = getTextStartX(killTipPaint, line2, getWidth());
            // The second line goes one text height plus 10sp below the first line's already
            // adjusted baseline, and it is not passed through getTextRealStartY again.
            startY += getTextHeight(killTipPaint) + DisplayUtils.spToPx(getContext(), 10);
            canvas.drawText(line2, startX, startY, killTipPaint);
        } else {
            startX = getTextStartX(killTipPaint, killTipsText, getWidth());
            startY = centerY + outRingRadius + killTipsPadding;
            startY = getTextRealStartY(killTipPaint, startY);
            canvas.drawText(killTipsText, startX, startY, killTipPaint);
        }
        canvas.restore();

        canvas.save();

        // The progress text starts 30sp plus one tip-line height below the last tip line.
        startY += DisplayUtils.spToPx(getContext(), 30) + textHeight;

        int currentTextWidth = getTextWidth(progressCurrentPaint, progressCurrentText);
        int totalTextWidth = getTextWidth(progressTotalPaint, progressTotalText);
        // The current and total texts are centred as one block. Example: width 1080, current
        // 200px, total 100px gives current at 390 and total at (200 + 1080 - 100) / 2 = 590,
        // directly after it.
        startX = (getWidth() - currentTextWidth - totalTextWidth) / 2;

        canvas.drawText(progressCurrentText, startX,
                getTextRealStartY(progressCurrentPaint, startY - getTextHeight(progressCurrentPaint) / 2),
                progressCurrentPaint);

        // The smaller total text is shifted down by half the large text's height minus its own
        // height, so it sits near the lower part of the large number.
        startY += getTextHeight(progressCurrentPaint) / 2 - getTextHeight(progressTotalPaint);
        startX = (currentTextWidth + getWidth() - totalTextWidth) / 2;
        startY = getTextRealStartY(progressTotalPaint, startY);
        canvas.drawText(progressTotalText, startX, startY - getTextHeight(progressTotalPaint) / 2, progressTotalPaint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: width 1080 gives R = (int)(1080 * 0.21) = 226 and inner radius (int)(226 *
        // 0.66) = 149.
        outRingRadius = (int) (getWidth() * 0.42 * 0.5);

        // 2 * pi * 226 / 36 is about 39.4px. The [2L, L] pattern repeats every 3L, so it fits
        // exactly 12 dash/gap pairs around the ring.
        dashPathLength = 2 * Math.PI * outRingRadius / 36.0;
        float length = (float) dashPathLength;
        effects = new DashPathEffect(new float[]{2 * length, length}, 0);

        innerRingRadius = (int) (outRingRadius * 0.66F);
        int paddingTop = DisplayUtils.spToPx(getContext(), 56);
        defaultPadding = DisplayUtils.spToPx(getContext(), 84);
        centerX = getWidth() / 2;
        // The ring centre sits 56sp + 84sp + R below the top. buildMoveDownAnim and
        // showPrefectPage later change centerY.
        centerY = paddingTop + outRingRadius + defaultPadding;
        killTipsPadding = DisplayUtils.spToPx(getContext(), 80);

        bitmapRadius = DisplayUtils.spToPx(getContext(), 28);
        rectAdd = new Rect(0, 0, addBitmap.getWidth(), addBitmap.getHeight());
        scanningRectF = new RectF(centerX - outRingRadius,
                centerY - outRingRadius,
                centerX + outRingRadius,
                centerY + outRingRadius);
        addSmallRadius = DisplayUtils.spToPx(getContext(), 6);
        addMiddleRadius = DisplayUtils.spToPx(getContext(), 8);
        addRadius = DisplayUtils.spToPx(getContext(), 10);
        // Bounds of the outer ring, used as the oval for the indicator arc in drawDashCircles.
        dashRectF.top = centerY - outRingRadius;
        dashRectF.bottom = centerY + outRingRadius;
        dashRectF.left = centerX - outRingRadius;
        dashRectF.right = centerX + outRingRadius;
    }


    // *------------------------动画部分开始----------------------------------*

    /**
     * 扫描完成后淡出扫描层
     */
    private void hideScanView() {
        // Fades the scan sweep from 255 to 0 through scanningPaint's alpha. When the fade ends it
        // turns off the clip/scan layer and notifies onScanEnd.
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanningPaint.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isDrawClipAnim = false;
                if (listener != null) {
                    listener.onScanEnd();
                }
            }
        });
        animator.setDuration(BatteryActivity.showHint ? 160 : 800);
        animator.start();
    }

    public void showClipView() {
        // The update listener is empty, so this animator only waits 800ms (160ms with showHint)
        // before switching from the sliding rocket to the clip stage.
        ValueAnimator animator = ValueAnimator.ofInt(0, 0xff);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isDrawBitmap = false;
                isDrawClipAnim = true;
                AnimatorSet animatorSetSuite = new AnimatorSet();
                // The set's duration overrides its children's, so the angle and clip animators run
                // together for 1000ms (200ms with showHint). The angle animator's end then chains
                // into hideScanView.
                animatorSetSuite.setDuration(BatteryActivity.showHint ? 200 : 1000);
                animatorSetSuite.playTogether(buildAngleAnim(), buildClipAngleAnim());
                animatorSetSuite.start();
            }
        });
        animator.setDuration(BatteryActivity.showHint ? 160 : 800);
        animator.start();
    }

    // 静态 图标 裁剪动画
    private ValueAnimator buildAngleAnim() {
        // Sweeps 270 to 630 linearly. What this stage passes on is its end callback, which starts
        // hideScanView.
        ValueAnimator animator = ValueAnimator.ofInt(270, 270 + 360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (int) animation.getAnimatedValue();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideScanView();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    // 裁剪角度动画
    private ValueAnimator buildClipAngleAnim() {
        // Linear from 0 to 360 over the set's duration. Example: at 1000ms, clipAngle is 180 at
        // the halfway point.
        ValueAnimator animator = ValueAnimator.ofInt(0, 360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                clipAngle = (int) animation.getAnimatedValue();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public void startDashAnimation() {
        // Resets the indicator arc to opaque at the top before the dashed ring starts to form.
        isDrawDash = true;
        dashArgAlpha = 0xff;
        dashAngle = 270;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, (float) dashPathLength);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The pattern [3L - v, v] with v from 0 to L: at 0 the gaps are empty and the ring
                // looks solid, and at L it becomes [2L, L], the pattern onSizeChanged builds. If
                // dashPathLength is still 0 the range is 0..0.
                effects = new DashPathEffect(new float[]{(float) dashPathLength * 3 - value, value}, (float) dashPathLength);
                // Example: at v = L/2 the alpha is 255 - (int)89.5 = 166. At v = L it reaches 76,
                // which is DASH_PATH_ALPHA.
                dashAlpha = 0xff - (int) (value * 179 / dashPathLength);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    ScanListener current = listener;
                }
                // The rotating indicator is started only while the view is still attached to a
                // window.
                if (getWindowToken() != null) {
                    startTimeLineAnimation();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(DASH_TRANSFORM_DURATION);
        animator.start();
    }

    private void startTimeLineAnimation() {
        timeLineAnimator = ValueAnimator.ofInt(0, 12);
        timeLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Steps advance as the integer value changes, including the wrap back to 0 on
                // restart. Each step moves the arc 30 degrees, about every DASH_ARG_DURATION/12 ms
                // (250ms at 3000). The modulo wraps 330 + 30 to 0.
                if (currentTimeLineValue != (int) animation.getAnimatedValue()) {
                    currentTimeLineValue = (int) animation.getAnimatedValue();
                    dashAngle = (dashAngle + 30) % 360;
                }
            }
        });
        timeLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        timeLineAnimator.setRepeatMode(ValueAnimator.RESTART);
        timeLineAnimator.setInterpolator(new LinearInterpolator());
        timeLineAnimator.setDuration(DASH_ARG_DURATION);
        timeLineAnimator.start();
    }

    private void stopTimeLineAnimation() {
        if (timeLineAnimator != null) {
            timeLineAnimator.cancel();
        }
        // The arc is hidden by alpha rather than by a flag, so drawDashCircles still draws it,
        // invisibly.
        dashArgAlpha = 0x00;
    }

    public void startSolidAnimation() {
        // Stops the indicator first so only the ring closes up during this transition.
        stopTimeLineAnimation();

        final float startLength = (float) dashPathLength * 2.0F;
        ValueAnimator animator = ValueAnimator.ofFloat(startLength, (float) dashPathLength * 3.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // This reverses startDashAnimation: the pattern [v, 3L - v] with v from 2L to 3L
                // shrinks the gaps to nothing, while dashAlpha rises from 76 to 255.
                effects = new DashPathEffect(new float[]{value, (float) dashPathLength * 3 - value}, (float) dashPathLength);
                dashAlpha = DASH_PATH_ALPHA + (int) ((value - startLength) * 179 / dashPathLength);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    ScanListener current = listener;
                }
                // Once the ring is solid, onDraw switches to drawCircles, which draws only if
                // drawCircle is set.
                isDrawDash = false;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(DASH_TRANSFORM_DURATION);
        animator.start();
    }

    /**
     * The view keeps this bitmap and recycles it in onDetachedFromWindow. With null, nothing is
     * drawn and onRocketReady fires at once.
     */
    public void updateBitmapX(final Bitmap bitmap) {
        isDrawOutCircle = true;
        rocketBitmap = bitmap;
        if (rocketBitmap == null) {
            if (listener != null) {
                listener.onRocketReady();
            }
        } else {
            // Slides the rocket from two radii left of centre to the centre. The 1.2 overshoot
            // carries it slightly past centre before it settles.
            ValueAnimator animator = ValueAnimator.ofInt(-outRingRadius * 2, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveBitmapCenterX = (int) animation.getAnimatedValue();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Restores the scan paint to opaque, since an earlier hideScanView may have
                    // left its alpha at 0.
                    scanningPaint.setAlpha(0xff);
                    // The rectangles are built here, not earlier, so they use the geometry from
                    // onSizeChanged and the bitmap's real size.
                    rectBitmap = new Rect(0, 0, rocketBitmap == null ? 0 : rocketBitmap.getWidth(), rocketBitmap == null ? 0 : rocketBitmap.getHeight());
                    rectFBitmap = new RectF(centerX - bitmapRadius,
                            centerY - bitmapRadius,
                            centerX + bitmapRadius,
                            centerY + bitmapRadius);
                    isDrawBitmap = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onRocketReady();
                    }
                }
            });
            animator.setInterpolator(new OvershootInterpolator(1.2f));
            animator.setDuration(BatteryActivity.showHint ? 80 : 400);
            animator.start();
        }
    }

    public void showResultAnim() {
        AnimatorSet animatorSetSuite = new AnimatorSet();
        // The fade-out's own end listener also starts the wave, plus and result chain. That chain
        // therefore runs alongside the move-down that follows the fade in this set.
        animatorSetSuite.playSequentially(buildKillTextFadeOut(), buildMoveDownAnim());
        animatorSetSuite.start();
    }

    public void showPrefectPage() {
        // The ring centre jumps straight to 100px above the view's vertical middle, the same
        // target buildMoveDownAnim animates to, and the result chain starts at once with no fade.
        int margin = 100;
        int deltaY = getHeight() / 2 - margin - centerY;
        centerY += deltaY;
        isDrawResult = true;
        //设置三个动画连续执行
        AnimatorSet animatorSetSuite = new AnimatorSet();
        animatorSetSuite.playSequentially(buildMoveUpWave(),
                buildAddFadeIn(),
                buildResultFadeIn());
        animatorSetSuite.start();
    }

    private ValueAnimator buildKillTextFadeOut() {
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                killTipPaint.setAlpha(alpha);
                progressCurrentPaint.setAlpha(alpha);
                progressTotalPaint.setAlpha(alpha);
                // The inner disk starts at alpha 50, so it follows the fade only once the value
                // drops below 50. This avoids raising it to a brighter level first.
                if (alpha < 50) {
                    innerRingPaint.setAlpha(alpha);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isDrawResult = true;
                //设置三个动画连续执行
                AnimatorSet animatorSetSuite = new AnimatorSet();
                animatorSetSuite.playSequentially(buildMoveUpWave(),
                        buildAddFadeIn(),
                        buildResultFadeIn());
                animatorSetSuite.start();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        return animator;
    }

    private ValueAnimator buildMoveDownAnim() {
        int margin = 100;
        // The target is computed when the animator is built. Example: a height of 1920 moves
        // centerY to 1920/2 - 100 = 860.
        int deltaY = getHeight() / 2 - margin - centerY;
        ValueAnimator animator = ValueAnimator.ofInt(centerY, centerY + deltaY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerY = (int) animation.getAnimatedValue();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        return animator;
    }

    private ValueAnimator buildResultFadeIn() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The title stops updating once the value passes 153, so it stays at its last
                // value at or below 153, about 60% opacity. The other two lines reach full
                // opacity.
                if ((int) animation.getAnimatedValue() <= 153) {
                    resultOkPaint.setAlpha((Integer) animation.getAnimatedValue());
                }
                resultTimePaint.setAlpha((Integer) animation.getAnimatedValue());
                resultEndPaint.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires after the result text has finished fading in, which is the end of the
                // chain.
                if (listener != null) {
                    listener.onResultShown();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        return animator;
    }

    private ValueAnimator buildAddFadeIn() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                addMiddlePaint.setAlpha(value);
                addPaint.setAlpha(value);
                //加号
                if ( value <= 120)
                    addSmallPaint.setAlpha(value);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        return animator;
    }

    private ValueAnimator buildMoveUpWave() {
        // Raises the wave from fully below the ring (offset 2R) to filling it (0). The overshoot
        // briefly takes the offset below 0 before it settles.
        ValueAnimator animator = ValueAnimator.ofInt(outRingRadius * 2, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveCenterY = (int) animation.getAnimatedValue();
            }
        });
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        animator.setDuration(500);
        return animator;
    }

    // *------------------------动画部分结束----------------------------------*

    // public method

    public void start() {
        // Starts the continuous redraw. Without it, the state changes made by every other
        // animation are not shown.
        invalidateAnimator.start();
    }

    /**
     * Stops only the redraw driver; other running animators keep changing fields.
     */
    public void cancel() {
        invalidateAnimator.cancel();
    }

    /**
     * The text setters only store values. The next frame drawn by invalidateAnimator picks them
     * up.
     */
    public void setProgressTotalText(String progressTotalText) {
        this.progressTotalText = progressTotalText;
    }

    public void setKillTipsText(String killTipsText) {
        this.killTipsText = killTipsText;
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }

    public void setProgressCurrentText(String progressCurrentText) {
        this.progressCurrentText = progressCurrentText;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * Returns the live paint, so changes a caller makes to it, such as alpha, affect the next
     * inner disk draw.
     */
    public Paint getInnerRingPaint() {
        return innerRingPaint;
    }

    public void setExtended(String extended) {
        this.extended = extended;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the drawable's callback and recycles the bitmaps, including the caller-supplied
        // rocket, to free their pixel memory.
        if (waveDrawable != null) {
            waveDrawable.setCallback(null);
            waveDrawable = null;
        }
        if (addBitmap != null) {
            addBitmap.recycle();
            addBitmap = null;
        }
        if (addEdgeBitmap != null) {
            addEdgeBitmap.recycle();
            addEdgeBitmap = null;
        }
        if (rocketBitmap != null) {
            rocketBitmap.recycle();
            rocketBitmap = null;
        }
        if (timeLineAnimator != null) {
            timeLineAnimator.cancel();
        }
    }

    // public interface

    public interface ScanListener {

        void onScanEnd();

        void onResultShown();

        void onRocketReady();
    }
}
