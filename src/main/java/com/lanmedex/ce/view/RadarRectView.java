/*
 * Draws one softly blurred, filled rounded rectangle inset 10dp from each edge of the view. Its
 * size comes from the width and height that onMeasure last stored.
 */
package com.lanmedex.ce.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

public class RadarRectView extends View {

    private Paint mPointPaint; //画圆角矩形的画笔
    private int mColor; //基础主颜色
    private int mWidth;
    private int mHeigth;

    public RadarRectView(Context context) {
        super(context);
        init();
    }

    public RadarRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 初始化
    private void init() {
        // The six-digit form parses as a fully opaque color.
        mColor = Color.parseColor("#EbFbEE");
        mPointPaint = new Paint();
        mPointPaint.setColor(mColor);
        mPointPaint.setStyle(Paint.Style.FILL); // 填充
        mPointPaint.setStrokeWidth(ConvertUtils.dp2px(1));
        mPointPaint.setAntiAlias(true); // 抗锯齿
        // The 20-pixel blur softens the rectangle's edge and spreads it outward.
        mPointPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL)); // 设置滤镜

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The corner radii of 30 are raw pixels, while the inset is converted from dp. On denser
        // screens the corners therefore look relatively tighter.
        canvas.drawRoundRect(ConvertUtils.dp2px(10), ConvertUtils.dp2px(10), mWidth - ConvertUtils.dp2px(10), mHeigth - ConvertUtils.dp2px(10), 30, 30, mPointPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These stored sizes set the right and bottom edges of the rectangle drawn in onDraw.
        mWidth = measureValue(widthMeasureSpec);
        mHeigth = measureValue(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeigth);
    }

    /**
     * Uses the same mapping as RadarPointView: AT_MOST and EXACTLY use the offered size, and
     * UNSPECIFIED gives 200 pixels.
     */
    private int measureValue(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                result = value;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = 200;
                break;
            case MeasureSpec.EXACTLY:
                result = value;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
