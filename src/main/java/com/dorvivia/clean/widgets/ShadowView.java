/*
 * Paints a curved header behind the layout's children: a vertical blue-to-teal gradient on top, a
 * soft shadow band along a shallow arc, and a light gray area below it. onSizeChanged rebuilds
 * every path and shader from the current size, and onDraw fills them in a fixed order so that
 * later fills cover earlier ones.
 */
package com.dorvivia.clean.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {

    private Paint paint;

    private int width, height;

    /**
     * Half the angle, in degrees, that the view's width spans at the arc's circle centre; a
     * smaller value gives a flatter curve.
     */
    private static final int FIX_ANGLE = 10;
    /**
     * Vertical shift in pixels between the upper arc and the lower arc, which is the thickness of
     * the shadow band.
     */
    private static final int INTERVAL_SPACE = 35;

    private RectF topRectF, bottomRectF;


    private float[] LINE_COLOR_LOCATIONS = new float[]{0.0f, 1.0f};

    private Shader topShader;
    private Shader bottomShader;
    private Path shadowPath;
    private Path bottomPath;
    private Path topPath;

    public ShadowView(Context context) {
        super(context);
        init();
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        shadowPath = new Path();
        bottomPath = new Path();
        topPath = new Path();
        // A ViewGroup skips onDraw unless this flag is cleared, so without it nothing of the
        // header would be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // All geometry depends on the size, so it is rebuilt on every size change.
        width = getWidth();
        height = getHeight();

        calculation();
    }


    private void calculation() {
        float topHeight = (float) (height * 0.66);

        calculationArcShader(topHeight);

    }

    /**
     * 计算弧度
     */
    private void calculationArcShader(float topHeight) {

        //弧线所在大圆的半径
        double bigR = width / (2 * Math.sin(FIX_ANGLE * Math.PI / 180));

        // This is the y where the arc meets the side edges: its crest height plus the sagitta
        // bigR(1 - cos 10°). For example, width 1000 and height 600 give bigR ≈ 2879.4, sagitta ≈
        // 43.7 and topHeight 396, so about 439.7.
        double bigStartSize = (float) ((bigR - width / (2 * Math.tan(FIX_ANGLE * Math.PI / 180))) + topHeight);

        //最小矩形的顶点值
        float topRectLeft = (float) ((width / 2) - bigR);
        // The bounds of a circle centred at (width/2, topHeight + bigR), so the circle's top
        // touches y = topHeight.
        float topRectRight = (float) (topRectLeft + 2 * bigR);
        float topRectTop = topHeight;
        float topRectBottom = (float) (topHeight + 2 * bigR);

        topRectF = new RectF(topRectLeft, topRectTop,
                topRectRight, topRectBottom);

        bottomRectF = new RectF(topRectLeft, topRectTop + INTERVAL_SPACE,
                topRectRight, topRectBottom + INTERVAL_SPACE);

        shadowPath.reset();
        // The band runs up the left edge, along the upper arc, and down the right edge, then
        // returns along the lower arc, which is drawn backwards from -80° to -100°.
        shadowPath.moveTo(0, (float) (bigStartSize + INTERVAL_SPACE));
        shadowPath.lineTo(0, (float) (bigStartSize));
        shadowPath.arcTo(topRectF, -90 - FIX_ANGLE, 2 * FIX_ANGLE);
        shadowPath.lineTo(width, (float) (bigStartSize + INTERVAL_SPACE));
        shadowPath.arcTo(bottomRectF, -90 + FIX_ANGLE, -2 * FIX_ANGLE);
        shadowPath.close();

        // Centred on the upper circle, the gradient is transparent at the upper arc (radius bigR)
        // and darkest at radius bigR - 35, the crest of the lower arc.
        bottomShader = new RadialGradient(getWidth() / 2, (float)bigR + topHeight,
                (float) bigR, new int[]{Color.TRANSPARENT, Color.parseColor("#26000000"), Color.TRANSPARENT},
                new float[]{0.0f, (float) (1 - INTERVAL_SPACE / bigR), 1.0f}, Shader.TileMode.CLAMP);

        bottomPath.reset();
        bottomPath.moveTo(0, (float) (bigStartSize + INTERVAL_SPACE));
        bottomPath.lineTo(0, height);
        bottomPath.lineTo(width, height);
        bottomPath.lineTo(width, (float) (bigStartSize + INTERVAL_SPACE));
        bottomPath.arcTo(bottomRectF, -90 + FIX_ANGLE, -2 * FIX_ANGLE);
        bottomPath.close();


        topPath.reset();
        topPath.moveTo(0, 0);
        topPath.lineTo(width, 0);
        // This rectangle reaches below the lower arc's crest; bottomPath is drawn last and covers
        // that overlap.
        topPath.lineTo(width, (float) (bigStartSize + INTERVAL_SPACE));
        topPath.lineTo(0, (float) (bigStartSize + INTERVAL_SPACE));
        topPath.lineTo(0, 0);
        topPath.close();
        topShader = new LinearGradient(0, 0, 0, (float) (bigStartSize + INTERVAL_SPACE),
                new int[]{Color.parseColor("#0093E2"), Color.parseColor("#00D7C1")}, LINE_COLOR_LOCATIONS, Shader.TileMode.CLAMP);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        paint.setShader(topShader);
        canvas.drawPath(topPath, paint);

        paint.setShader(bottomShader);
        canvas.drawPath(shadowPath, paint);


        // While a shader is set it supplies the colour, so it must be cleared for the flat gray to
        // apply.
        paint.setShader(null);
        paint.setColor(Color.parseColor("#F8F8F8"));
        canvas.drawPath(bottomPath, paint);
        canvas.restore();
        super.onDraw(canvas);
    }

}
