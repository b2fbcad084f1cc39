/*
 * Helpers for subclasses that draw text, turning Paint font metrics into a baseline y or a centred
 * x for drawing calls.
 */
package com.dorvivia.clean.widgets.base;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {
    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取文字开始的坐标，是baseline, 文字垂直居中
     */
    public int getTextStartY(Paint paint, int startY) {
        // top is negative and bottom positive, so (bottom - top) / 2 - bottom moves from the
        // vertical centre to the baseline; with top -40 and bottom 10 the baseline sits 15 below
        // startY, centring the text on startY.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return startY + (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
    }

    /**
     * 获取文字底部相对baseline的偏移
     */
    protected int getTextBottom(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int)(fontMetrics.bottom);
    }

    /*
     * 获取文字baseline相对垂直中心的y偏移量
     */
    public int getTextBaseLineDx(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
    }

    /*
     * 获取文字真实位置的y坐标
     */
    public int getTextRealStartY(Paint paint,int startY){
        // ascent is negative, so startY is treated as the top of the glyphs and the baseline is
        // returned below it.
        return (int) (startY - paint.getFontMetrics().ascent);
    }

    public int getTextHeight(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) (fontMetrics.bottom - fontMetrics.top);
    }

    /**
     * 获取文字开始的x坐标
     */
    public int getTextStartX(Paint paint, String content, int centerX) {
        // centerX is used as a full width: text 80 wide in 200 starts at 60; a null paint or empty
        // text yields centerX / 2.
        return paint == null || TextUtils.isEmpty(content) ? centerX / 2 : (int) ((centerX - paint.measureText(content)) / 2);
    }

    /**
     * 获取文字的宽度
     */
    public int getTextWidth(Paint paint, String content){
        return (int) paint.measureText(content);
    }
}
