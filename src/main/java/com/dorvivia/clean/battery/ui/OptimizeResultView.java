/*
 * Draws the battery-optimization result: a circular ring filled with a clipped wave image and
 * small "add" bitmaps, with a title, a saved-time line and an extended line around it. On each
 * frame, onDraw shifts and paints the ring (drawWave), then one of two text layouts chosen by
 * drawResultPageText. startAdShrinkAnimation first computes target positions through
 * resetTargetPosition and the calculateTarget* methods. It then runs four value animators that
 * only rewrite shared fields (offsets, radius, alphas, text positions and sizes). A repeating
 * invalidateAnimator forces the redraws, and it is cancelled once the success-ticker animation
 * that follows finishes.
 */
package com.dorvivia.clean.battery.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cleanapps.master.R;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.base.BaseView;
import com.dorvivia.clean.widgets.loading.IndicatorAnimator;
import com.dorvivia.clean.widgets.loading.SpinnerIndicator;

public class OptimizeResultView extends BaseView {
	private Drawable waveDrawable;
	private Bitmap addBitmap, addEageBitmap;
	private Rect rectAdd, rectFWave;
	private int outRingRadius, innerRingRadius, addSmallRadius, addRadius, addMiddleRadius;
	private RectF rectFMiddle, rectFSmall, rectFBig;
	private int centerX, centerY;

	Paint resultOkPaint = new Paint();
	Paint resultTimePaint = new Paint();
	Paint resultEndPaint = new Paint();

	/**
	 * Alpha of the wave and the three "add" bitmaps. At 0, drawWave skips them and the notch cut,
	 * leaving only the ring stroke.
	 */
	private int resultCenterAlpha;

	/**
	 * Radius of the DST_OUT circle that cuts a notch in the ring where the edge bitmap sits; it
	 * shrinks to 0 during the center animation.
	 */
	private float xferModeRadius;

	Paint addPaint = new Paint();

	/**
	 * Drives redraws while the shrink animation runs, because the other animators' listeners only
	 * change fields and never invalidate.
	 */
	private ValueAnimator invalidateAnimator;

	IndicatorAnimator successTicker;

	Paint addMiddlePaint = new Paint(), addSmallPaint = new Paint();
	private Paint xFerModePaint = new Paint();
	private String resultOk;
	private String extended;
	/**
	 * Scale factor of the ring relative to its radius at animation start; 1.0 until the center
	 * animation interpolates it toward targetScale.
	 */
	private float resultScale;
	AnimatorSet AdShrinkAnimation;

	/**
	 * Vertical offset of the wave bounds below the ring center. It is evaluated at construction
	 * while outRingRadius is still 0, so it is 0, and nothing in this class reassigns it.
	 */
	private int waveCenterY = outRingRadius * 2;  // 波浪中心位移

	/**
	 * Text drawn below the ring until setSaveTime replaces it.
	 */
	private String saveTime = "1111";

	/*
	* layout related fields .........start
	* */
	private String cleanResultTitle; // 结果页标题文本（取自 extended）

	private String cleanSize; // 结果页大小文本（取自 saveTime）
	private TextPaint cleanResultTitlePaint;
	private TextPaint cleanResultSizePaint;

	private float cleanResultSizeTextSize;
	private float cleanResultTitleTextSize;
	/**
	 * False selects the static layout in drawResultText; startAdShrinkAnimation sets it true so
	 * the animated fields drive drawResultPageText instead.
	 */
	private boolean drawResultPageText = false;
	private boolean drawSuccessTicker = false;  // 是否绘制成功符号

	private final float cleanTitleTextSize = DisplayUtils.spToPx(getContext(), 24.0F);
	private final float cleanSizeTextSize = DisplayUtils.spToPx(getContext(), 24.0F);

	private final float cleanText_TextSize = DisplayUtils.spToPx(getContext(), 14.0F);

	private final int successTickerWidth = DisplayUtils.dpToPxInt(getContext(), 36);
	private final int successTickerHeight = DisplayUtils.dpToPxInt(getContext(), 36);
	private final int textPaddingStart = DisplayUtils.dpToPxInt(getContext(), 10);
	private final int textPaddingTop = DisplayUtils.dpToPxInt(getContext(), 4);

	/**
	 * Not final because calculateTargetPositionY overwrites it with the 20sp size when only one of
	 * the title and size texts is non-empty. The change persists into later calls.
	 */
	private float cleanedResultTitleTextSize = DisplayUtils.spToPx(getContext(), 14.0F);
	private final float cleanedResultSizeTextSize = DisplayUtils.spToPx(getContext(), 20.0F);

	private final int scanDesTextMarginTop = DisplayUtils.dpToPxInt(getContext(), 6);
	private final int resultPageMarginTop = DisplayUtils.dpToPxInt(getContext(), 84); // 成功符号距离resultPageTop间距
	// ============================成功符号与文本的目标属性 ====================
	private int targetTotalWidth = 0;
	private int targetTotalHeight = 0;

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
	 * Ring scale that makes the ring's radius equal half the ticker width; set in
	 * calculateTargetPosition.
	 */
	private float targetScale = 0;

	/**
	 * Current draw positions (baselines) of the title and size texts on the result page; the title
	 * and size animators move them from their start values to the targets.
	 */
	private int cleanResultTitleStartX = 0;
	private int cleanResultTitleStartY = 0;
	private int cleanResultSizeStartX = 0;
	private int cleanResultSizeStartY = 0;
	private int resultHeadAlpha = 255;
	private int moveTranslateY = 0;
	private int moveTranslateX = 0;

	/**
	 * DST_OUT erases destination pixels under the drawn shape; used inside a saved layer so only
	 * the ring stroke is cut.
	 */
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	public OptimizeResultView(Context context) {
		super(context);
		init();
	}

	public OptimizeResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptimizeResultView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Must be called before startAdShrinkAnimation, because resetTargetPosition copies saveTime
	 * into cleanSize at that point. Neither setter triggers a redraw.
	 */
	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	/**
	 * Replaces the resource string loaded in init. Like setSaveTime, it only takes effect on the
	 * result page if set before the animation starts.
	 */
	public void setExtended(String extended) {
		this.extended = extended;
	}

	private void init() {
		xferModeRadius = DisplayUtils.dpToPx(getContext(), 18.0F);
		// The animated 0..600 value is never read. The 10 s duration with infinite RESTART just
		// keeps frames coming until it is cancelled.
		invalidateAnimator = ValueAnimator.ofInt(0, 600);
		invalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				OptimizeResultView.this.postInvalidate();
			}
		});
		invalidateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		invalidateAnimator.setRepeatMode(ValueAnimator.RESTART);
		invalidateAnimator.setDuration(10000);


		addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_add);
		addEageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_edge_add_);

		// The wave drawable and both bitmaps are released in onDetachedFromWindow.
		waveDrawable = getResources().getDrawable(R.drawable.battery_wave);
		resultOk = getContext().getString(R.string.optimize_ok);
		extended = getContext().getString(R.string.optimize_extended);
		resultOkPaint.setAntiAlias(true);
		resultOkPaint.setColor(Color.WHITE);
		resultOkPaint.setStyle(Style.STROKE);
		resultOkPaint.setTextSize(DisplayUtils.spToPx(getContext(), 24.0F));

		resultTimePaint.setAntiAlias(true);
		resultTimePaint.setColor(Color.WHITE);
		resultTimePaint.setStyle(Style.STROKE);
		resultTimePaint.setTextSize(DisplayUtils.spToPx(getContext(), 24.0F));

		resultEndPaint.setAntiAlias(true);
		resultEndPaint.setColor(Color.WHITE);
		resultEndPaint.setStyle(Style.STROKE);
		resultEndPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14.0F));

		addMiddlePaint.setAntiAlias(true);
		addMiddlePaint.setColor(Color.WHITE);
		addMiddlePaint.setStyle(Style.FILL);

		addSmallPaint.setAntiAlias(true);
		addSmallPaint.setColor(Color.WHITE);
		addSmallPaint.setStyle(Style.FILL);

		addPaint.setAntiAlias(true);
		addPaint.setColor(Color.WHITE);
		// Resets the result-page state (text hidden, scale 1, full center alpha) and creates the
		// two text paints whose sizes are set per draw.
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

		resultScale = 1.0f;
		resultCenterAlpha = 255;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Only the ring group is shifted, so the center animation can move it toward the ticker
		// position while text is placed in absolute coordinates.
		canvas.translate(moveTranslateX, moveTranslateY);
		drawWave(canvas);
		canvas.restore();
		// The two text layouts are exclusive: the static one before the shrink animation, the
		// animated one after it starts.
		if (drawResultPageText) {
			drawResultPageText(canvas);
		} else {
			drawResultText(canvas);
		}
		// drawSuccessTicker is set only when the shrink animation set ends, so the ticker appears
		// after the ring reaches its target.
		if (drawSuccessTicker && successTicker != null) {
			successTicker.draw(canvas);
		}
	}

	private void drawResultPageText(Canvas canvas) {
		canvas.save();
		// The header fades out via resultHeadAlpha; once it hits 0 the draw is skipped entirely.
		if (!TextUtils.isEmpty(resultOk) && resultHeadAlpha > 0) {
			resultOkPaint.setAlpha(resultHeadAlpha);
			int resultOkTextHeight = getTextHeight(resultOkPaint);
			int startX = getTextStartX(resultOkPaint, resultOk, getWidth());
			// Uses the current outRingRadius, which shrinks during the animation, so the fading
			// header also drifts toward the ring center.
			int startY = getTextRealStartY(resultOkPaint, centerY - outRingRadius - DisplayUtils.dpToPxInt(getContext(), 24)
					- resultOkTextHeight);
			canvas.drawText(resultOk, startX, startY, resultOkPaint);
		}
		if (!TextUtils.isEmpty(cleanResultTitle)) {
			// Text size is applied each frame because the title animator interpolates
			// cleanResultTitleTextSize.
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

	private void drawResultText(Canvas canvas) {
		// 绘制优化完成标题
		canvas.save();
		// The title sits 24dp above the ring's top edge, offset further by its own text height.
		int resultOkTextHeight = getTextHeight(resultOkPaint);
		int startX = getTextStartX(resultOkPaint, resultOk, getWidth());
		int startY = getTextRealStartY(resultOkPaint, centerY - outRingRadius - DisplayUtils.dpToPxInt(getContext(), 24)
				- resultOkTextHeight);
		canvas.drawText(resultOk, startX, startY, resultOkPaint);
		canvas.restore();

		// 绘制节省时间
		canvas.save();
		// The saved-time text starts 16dp below the ring's bottom edge; resetTargetPosition reuses
		// the same formula so the animated layout starts from here.
		int startXTimeText = getTextStartX(resultTimePaint, saveTime, getWidth());
		int startTimeTextY = getTextRealStartY(resultTimePaint, centerY + outRingRadius + DisplayUtils.dpToPxInt(getContext(), 16));
		canvas.drawText(saveTime, startXTimeText, startTimeTextY, resultTimePaint);
		canvas.restore();

		canvas.save();
		int startXEndText = getTextStartX(resultEndPaint, extended, getWidth());
		// The extended line is offset by the title's text height rather than the time text's
		// height; resetTargetPosition uses the identical formula for cleanResultTitleStartY.
		int startYEndText = getTextRealStartY(resultEndPaint, centerY + outRingRadius + DisplayUtils.dpToPxInt(getContext(), 24) + resultOkTextHeight);
		canvas.drawText(extended, startXEndText, startYEndText, resultEndPaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		final int viewTotalWidth = getWidth();
		// Ring radius is 21% of the view width. For example, width 1080 gives outRingRadius =
		// (int) 226.8 = 226 and innerRingRadius = (int) 149.16 = 149.
		outRingRadius = (int) (viewTotalWidth * 0.42 / 2);
		innerRingRadius = (int) (outRingRadius * 0.66f);
		centerX = getWidth() / 2;
		int centerY = getHeight();
		// Below API 19 the status bar height is added to the view height before halving.
		if (Build.VERSION.SDK_INT < 19) {
			centerY = ViewUtils.getStatusBarHeight(getContext()) + getHeight();
		}
		// Net effect: this.centerY = local centerY / 2 - 100. For example, height 1600 on API 19+
		// gives 700; with a 75 px status bar below API 19 it gives 1675 / 2 - 100 = 737.
		this.centerY += (centerY / 2 - 100 - this.centerY);
		addSmallRadius = DisplayUtils.dpToPxInt(getContext(), 6);
		addMiddleRadius = DisplayUtils.dpToPxInt(getContext(), 8);
		addRadius = DisplayUtils.dpToPxInt(getContext(), 10);

		// Full bounds of addBitmap, used as the source rect for both bitmaps, including
		// addEageBitmap.
		rectAdd = new Rect(0, 0, (int) (addBitmap.getWidth()), (int) (addBitmap.getHeight()));

	}

	private void drawWave(Canvas canvas) {
		if (resultCenterAlpha > 0) {
			// 按外圈裁剪后绘制波浪
			canvas.save();

			Path transAriPath = new Path();
			transAriPath.moveTo(centerX + outRingRadius, centerY);
			transAriPath.addCircle(centerX, centerY, outRingRadius, Direction.CW);
			transAriPath.close();
			try {
				// Restricts the wave to the ring's disc. Any exception is printed and the wave is
				// then drawn unclipped.
				canvas.clipPath(transAriPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The rect is allocated once and then updated each frame from the current center and
			// radius.
			if (rectFWave == null) {
				rectFWave = new Rect(centerX - outRingRadius, centerY - outRingRadius + waveCenterY,
				                     centerX + outRingRadius, centerY + outRingRadius + waveCenterY);
			} else {
				rectFWave.left = centerX - outRingRadius;
				rectFWave.top = centerY - outRingRadius + waveCenterY;
				rectFWave.right = centerX + outRingRadius;
				rectFWave.bottom = centerY + outRingRadius + waveCenterY;
			}
			waveDrawable.setBounds(rectFWave);
			waveDrawable.setAlpha(resultCenterAlpha);
			waveDrawable.draw(canvas);

			canvas.restore();
		}

		xFerModePaint.setXfermode(null);
		xFerModePaint.setAntiAlias(true);
		xFerModePaint.setColor(Color.WHITE);
		xFerModePaint.setStyle(Style.STROKE);
		xFerModePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.0F));
		canvas.save();
		// A separate layer lets the DST_OUT circle below erase only the ring stroke, not whatever
		// was already drawn on the canvas.
		int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), xFerModePaint, 2);

		// Rotating by 240 degrees around the center moves the point (centerX + outRingRadius,
		// centerY) to the ring position where the notch and edge bitmap appear.
		canvas.rotate(240, centerX, centerY);
		canvas.drawCircle(centerX, centerY, outRingRadius, xFerModePaint);

		if (resultCenterAlpha > 0) {
			xFerModePaint.setXfermode(xfermode);
			xFerModePaint.setStyle(Paint.Style.FILL);

			// The notch is centered on the rotated ring point and cut only while the center
			// content is still visible.
			canvas.drawCircle(centerX + outRingRadius, centerY, xferModeRadius, xFerModePaint);
		}

		// Merges the layer, with its notch, back onto the canvas; the following restore then
		// undoes the outer save.
		canvas.restoreToCount(layerId);

		canvas.restore();

		if (resultCenterAlpha > 0) {
			canvas.save();
			canvas.rotate(240, centerX, centerY);
			addPaint.setXfermode(null);
			addPaint.setAlpha(resultCenterAlpha);
			// Same rotation as the notch, so the edge bitmap, 2 * addRadius square, fills the gap
			// cut in the ring.
			if (rectFBig == null) {
				rectFBig = new RectF(centerX + outRingRadius - addRadius, centerY - addRadius,
				                     centerX + outRingRadius + addRadius,
				                     centerY + addRadius);
			} else {
				rectFBig.left = centerX + outRingRadius - addRadius;
				rectFBig.top = centerY - addRadius;
				rectFBig.right = centerX + outRingRadius + addRadius;
				rectFBig.bottom = centerY + addRadius;
			}
			canvas.drawBitmap(addEageBitmap, rectAdd, rectFBig, addPaint);
			canvas.restore();

			// The middle and small bitmaps are drawn without rotation, at fixed offsets inside the
			// ring scaled by inner and outer radii.
			canvas.save();
			addMiddlePaint.setAlpha(resultCenterAlpha);
			if (rectFMiddle == null) {
				// Centered at (centerX + outRingRadius - innerRingRadius / 3, centerY -
				// innerRingRadius / 3), with a half-size of addMiddleRadius.
				rectFMiddle = new RectF(centerX + outRingRadius - innerRingRadius / 3 - addMiddleRadius, centerY
						- addMiddleRadius - innerRingRadius / 3,
				                        centerX + outRingRadius - innerRingRadius / 3 + addMiddleRadius, centerY
						+ addMiddleRadius - innerRingRadius / 3);
			} else {
				rectFMiddle.left = centerX + outRingRadius - innerRingRadius / 3 - addMiddleRadius;
				rectFMiddle.top = centerY - addMiddleRadius - innerRingRadius / 3;
				rectFMiddle.right = centerX + outRingRadius - innerRingRadius / 3 + addMiddleRadius;
				rectFMiddle.bottom = centerY + addMiddleRadius - innerRingRadius / 3;
			}
			canvas.drawBitmap(addBitmap, rectAdd, rectFMiddle, addMiddlePaint);
			canvas.restore();

			canvas.save();
			addSmallPaint.setAlpha(resultCenterAlpha);
			if (rectFSmall == null) {
				// Centered at (centerX - outRingRadius / 2, centerY - innerRingRadius / 2), with a
				// half-size of addSmallRadius.
				rectFSmall = new RectF(centerX - outRingRadius / 2 - addSmallRadius, centerY - innerRingRadius / 2
						- addSmallRadius,
				                       centerX - outRingRadius / 2 + addSmallRadius, centerY + addSmallRadius
						- innerRingRadius / 2);
			} else {
				rectFSmall.left = centerX - outRingRadius / 2 - addSmallRadius;
				rectFSmall.top = centerY - innerRingRadius / 2 - addSmallRadius;
				rectFSmall.right = centerX - outRingRadius / 2 + addSmallRadius;
				rectFSmall.bottom = centerY + addSmallRadius - innerRingRadius / 2;
			}
			canvas.drawBitmap(addBitmap, rectAdd, rectFSmall, addSmallPaint);
			canvas.restore();
		}
	}

	// ================= 结果页收缩动画 =======================
	private void resetTargetPosition() {
		// Copies the current texts into the result-page fields and sets their start positions and
		// sizes to exactly what drawResultText uses. Switching drawResultPageText on therefore
		// causes no visible jump.
		resultHeadAlpha = 255;
		cleanResultTitle = extended;
		cleanSize = saveTime;
		// 对应位移：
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
		targetScale = 1.0f;
		cleanResultTitleTextSize = cleanText_TextSize;
		cleanResultSizeTextSize = cleanSizeTextSize;
		int resultOkTextHeight = getTextHeight(resultOkPaint);
		cleanResultTitleStartX = getTextStartX(resultEndPaint, extended, getWidth());
		cleanResultSizeStartX = getTextStartX(resultTimePaint, saveTime, getWidth());
		cleanResultTitleStartY = getTextRealStartY(resultEndPaint, centerY + outRingRadius
				+ DisplayUtils.dpToPxInt(getContext(), 24) + resultOkTextHeight);
		cleanResultSizeStartY = getTextRealStartY(resultTimePaint, centerY + outRingRadius
				+ DisplayUtils.dpToPxInt(getContext(), 16));
	}

	/**
	 * 计算成功符号与文本项的目标位置，以及中心圆的目标缩放比例
	 */
	private void calculateTargetPosition() {
		// 清空
		resetTargetPosition();
		// Y must run before X: calculateTargetPositionY may change cleanedResultTitleTextSize,
		// which calculateTargetPositionX then uses to measure the title width.
		calculateTargetPositionY();
		calculateTargetPositionX();

		// The ticker is positioned at the ring's final center. targetScale is then set so the ring
		// shrinks to the ticker's radius; for example, a 108 px ticker with radius 226 gives 54 /
		// 226 ≈ 0.239.
		successTicker.setGeometry(successTickerWidth, successTickerHeight, centerX + targetSuccessTickerTranslationX,
		                          centerY + targetSuccessTickerTranslationY,
		                          successTickerWidth / 2);
		// 中心圆缩放至成功符号的大小
		targetScale = successTickerWidth / 2f / (float) outRingRadius;
	}

	/**
	 * 计算成功符号与文本项在 x 轴上的目标位置
	 */
	private void calculateTargetPositionX() {
		// Total row width is ticker + padding + the wider text. For example, 108 + 30 + 300 = 438
		// with centerX 540 gives targetSuccessTickerX 321, ticker center 375, translation -165,
		// and text x 459.
		targetTotalWidth += successTickerWidth + textPaddingStart;
		int totalTextWidth = 0;
		int scanText_TargetWidth = 0;
		int warn_TargetWidth = 0;

		// resultEndPaint and resultTimePaint are shared with the static layout, so each temporary
		// size change is undone right after measuring.
		float oldScanTextSize = resultEndPaint.getTextSize();
		if (!TextUtils.isEmpty(cleanResultTitle)) {
			resultEndPaint.setTextSize(cleanedResultTitleTextSize);
			int textWidth = getTextWidth(resultEndPaint, cleanResultTitle);
			resultEndPaint.setTextSize(oldScanTextSize);
			scanText_TargetWidth = scanText_TargetWidth < textWidth ? textWidth : scanText_TargetWidth;
		}

		float oldWarnTextSize = resultTimePaint.getTextSize();
		if (!TextUtils.isEmpty(cleanSize)) {
			resultTimePaint.setTextSize(cleanedResultSizeTextSize);
			int textWidth = getTextWidth(resultTimePaint, cleanSize);
			warn_TargetWidth = warn_TargetWidth < textWidth ? textWidth : warn_TargetWidth;
			resultTimePaint.setTextSize(oldWarnTextSize);
		}

		// Both texts share one start x, so the wider one decides the row width.
		totalTextWidth = scanText_TargetWidth > warn_TargetWidth ? scanText_TargetWidth : warn_TargetWidth;
		targetTotalWidth += totalTextWidth;

		targetSuccessTickerX = centerX - targetTotalWidth / 2;
		targetSuccessTickerCenterX = targetSuccessTickerX + successTickerWidth / 2;

		// 居中
		targetSuccessTickerTranslationX = targetSuccessTickerCenterX - centerX;
		// 标题与大小文本的目标起始 x
		targetCleanResultTitleX = targetSuccessTickerX + successTickerWidth + textPaddingStart;
		targetCleanResultSizeX = targetCleanResultTitleX;
	}

	/**
	 * 计算成功符号与文本项在 y 轴上的目标位置
	 */
	private void calculateTargetPositionY() {
		// Text block height is a single text's height, or size height + title height +
		// textPaddingTop when both are present; the larger of that and the ticker height is kept.
		targetTotalHeight = successTickerHeight;

		int scanText_TargetHeight = 0;
		int warm_TargetHeight = 0;
		float oldScanTextSize = resultEndPaint.getTextSize();
		int textHeight = 0;
		int scanItem = 0; // 标题文本项
		int warnItem = 0; // 大小文本项
		if (!TextUtils.isEmpty(cleanResultTitle)) {
			resultEndPaint.setTextSize(cleanedResultTitleTextSize);
			scanText_TargetHeight = getTextHeight(resultEndPaint);
			resultEndPaint.setTextSize(oldScanTextSize);
			textHeight = scanText_TargetHeight;
			scanItem = 1;
		}

		float oldWarnTextSize = resultTimePaint.getTextSize();
		if (!TextUtils.isEmpty(cleanSize)) {
			resultTimePaint.setTextSize(cleanedResultSizeTextSize);
			warm_TargetHeight = getTextHeight(resultTimePaint);
			textHeight = warm_TargetHeight;
			if (scanText_TargetHeight != 0) {
				textHeight += scanText_TargetHeight + textPaddingTop;
			}
			resultTimePaint.setTextSize(oldWarnTextSize);
			warnItem = 1;
		}

		// warnItem becomes the count of non-empty texts. With exactly one, the title target size
		// is raised to the size-text size so a lone item is drawn at 20sp.
		warnItem += scanItem;
		if (warnItem == 1) {
			cleanedResultTitleTextSize = cleanedResultSizeTextSize;
		}
		// 文本项的总高度与成功符号高度取较大者
		targetTotalHeight = targetTotalHeight > textHeight ? targetTotalHeight : textHeight;

		// 成功符号中心移动到 resultPageMarginTop / 2 + scanDesTextMarginTop 处
		targetSuccessTickerCenterY = resultPageMarginTop / 2 + scanDesTextMarginTop;
		// The ticker center is placed at half the top margin plus 6dp. For example, at density 3
		// that is 126 + 18 = 144 px before the status bar offset.
		targetSuccessTickerTranslationY = targetSuccessTickerCenterY - centerY;

		targetSuccessTickerY = targetSuccessTickerCenterY - successTickerHeight / 2;
		// 标题文本
		targetCleanResultTitleY = resultPageMarginTop / 2 - textHeight / 2;
		// 大小文本位于标题文本之下
		targetCleanResultSizeY = targetCleanResultTitleY + scanText_TargetHeight + (scanText_TargetHeight != 0 ?
				textPaddingTop : 0);

		// All target y values are shifted by the status bar height.
		int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
		targetSuccessTickerCenterY += statusBarHeight;
		targetSuccessTickerY += statusBarHeight;
		targetCleanResultTitleY += statusBarHeight;
		targetCleanResultSizeY += statusBarHeight;
		targetSuccessTickerTranslationY += statusBarHeight;

		// Converts the top edges to draw positions using each paint at its target size, then
		// restores the shared paints.
		resultEndPaint.setTextSize(cleanedResultTitleTextSize);
		targetCleanResultTitleY = getTextRealStartY(resultEndPaint, targetCleanResultTitleY);
		resultEndPaint.setTextSize(oldScanTextSize);
		resultTimePaint.setTextSize(cleanedResultSizeTextSize);
		targetCleanResultSizeY = getTextRealStartY(resultTimePaint, targetCleanResultSizeY);
		resultTimePaint.setTextSize(oldWarnTextSize);
	}

	public void startAdShrinkAnimation(Animator valueAnimator) {
		// Started here because the animators created below only update fields and rely on this one
		// to trigger redraws.
		if (invalidateAnimator != null && !invalidateAnimator.isRunning()) {
			invalidateAnimator.start();
		}

		this.drawResultPageText = true;
		// Must follow the flag change and precede the animator factories, which capture current
		// start values and read the targets.
		this.calculateTargetPosition();
		AdShrinkAnimation = new AnimatorSet();

		// The supplied animator serves only as a source of durations; it is never started here.
		ValueAnimator cleanResultTitle = getCleanResultTitleAnimation(valueAnimator);
		ValueAnimator cleanResultSize = getCleanResultSizeAnimation(valueAnimator);
		ValueAnimator resultHead = getCleanResultHeadAnimation(valueAnimator);
		ValueAnimator restCenterViewAnim = getCleanResultCenterAnimation(valueAnimator);
		AdShrinkAnimation.playTogether(cleanResultTitle, cleanResultSize, resultHead, restCenterViewAnim);
		AdShrinkAnimation.addListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 开始成功符号的绘制动画
				drawSuccessTicker = true;
				// The ticker animator runs after all four shrink animators end; when it finishes,
				// the redraw loop is stopped.
				ValueAnimator success = successTicker.createAnimator();
				success.addListener(new AnimatorEndListener() {

					@Override
					public void onAnimationEnd(Animator animation) {
						// 移除定时刷新重绘
						if (invalidateAnimator != null && invalidateAnimator.isRunning()) {
							invalidateAnimator.cancel();
						}
					}
				});
				success.start();
			}
		});
		AdShrinkAnimation.start();
	}

	/*中心圆动画*/
	private ValueAnimator getCleanResultCenterAnimation(Animator valueAnimator) {
		// Start values are captured at creation time so the interpolation runs from the
		// pre-animation state to the targets.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		final float startScale = resultScale;
		final int startRadius = outRingRadius;
		final int startTranslateX = moveTranslateX;
		final int startTranslateY = moveTranslateY;
		final float startXferRadius = xferModeRadius;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float value = (float) animation.getAnimatedValue();
				// 中心移动差值变化
				moveTranslateX = (int) (startTranslateX + value * (targetSuccessTickerTranslationX - startTranslateX));
				moveTranslateY = (int) (startTranslateY + value * (targetSuccessTickerTranslationY - startTranslateY));
				// 大小变化
				resultScale = startScale + (targetScale - startScale) * value;
				// The radius is recomputed from the captured start radius, not the current one, so
				// the result does not compound across frames.
				outRingRadius = (int) (startRadius * resultScale);
				// 透明度变化
				resultCenterAlpha = (int) (255 * (1 - value));
				xferModeRadius = (1 - value) * startXferRadius;
			}
		});
		animator.setDuration(valueAnimator.getDuration());
		return animator;
	}

	/*标题文本动画*/
	private ValueAnimator getCleanResultTitleAnimation(Animator valueAnimator) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		if (!TextUtils.isEmpty(cleanResultTitle)) {
			final int startTargetX = cleanResultTitleStartX;
			final int startTargetY = cleanResultTitleStartY;
			final float startTextSize = cleanResultTitleTextSize;
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float value = (float) animation.getAnimatedValue();
					cleanResultTitleStartX = (int) (startTargetX + value * (targetCleanResultTitleX - startTargetX));
					cleanResultTitleStartY = (int) (startTargetY + value * (targetCleanResultTitleY - startTargetY));
					// The text size is truncated to a whole pixel each frame.
					cleanResultTitleTextSize = (int) (startTextSize + value * (cleanedResultTitleTextSize - startTextSize));
				}
			});
			animator.setDuration(valueAnimator.getDuration());
		}
		return animator;
	}

	/*大小文本动画*/
	private ValueAnimator getCleanResultSizeAnimation(Animator valueAnimator) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		// With an empty size text, the animator has no listener and keeps ValueAnimator's default
		// duration.
		if (!TextUtils.isEmpty(cleanSize)) {
			final int startTargetX = cleanResultSizeStartX;
			final int startTargetY = cleanResultSizeStartY;
			final float startTextSize = cleanResultSizeTextSize;
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float value = (float) animation.getAnimatedValue();
					cleanResultSizeStartX = (int) (startTargetX + value * (targetCleanResultSizeX - startTargetX));
					cleanResultSizeStartY = (int) (startTargetY + value * (targetCleanResultSizeY - startTargetY));
					cleanResultSizeTextSize = (int) (startTextSize + value * (cleanedResultSizeTextSize - startTextSize));
				}
			});
			animator.setDuration(valueAnimator.getDuration());
		}
		return animator;
	}

	private ValueAnimator getCleanResultHeadAnimation(Animator valueAnimator) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		// The header fades in half the shared duration, then stays hidden because
		// drawResultPageText skips alpha 0.
		if (!TextUtils.isEmpty(resultOk)) {
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float value = (float) animation.getAnimatedValue();
					resultHeadAlpha = (int) (255 * (1 - value));
				}
			});
			animator.setDuration(valueAnimator.getDuration() / 2);
		}
		return animator;
	}
	// ===================退出页面释放资源 ====================

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the redraw loop and the shrink set so no callbacks reach a detached view.
		if (invalidateAnimator != null) {
			if (invalidateAnimator.isRunning()) {
				invalidateAnimator.cancel();
			}
		}

		if (AdShrinkAnimation != null && AdShrinkAnimation.isRunning()) {
			AdShrinkAnimation.cancel();
		}

		// Frees both bitmap buffers; drawWave draws them, so the view must not be drawn again
		// after this.
		if (addBitmap != null) {
			addBitmap.recycle();
		}
		if (addEageBitmap != null) {
			addEageBitmap.recycle();
		}

		// Clears the drawable's callback before dropping the reference.
		if (waveDrawable != null) {
			waveDrawable.setCallback(null);
		}
		waveDrawable = null;
	}
}
