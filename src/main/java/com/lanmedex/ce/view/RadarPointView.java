/*
 * Draws five small blurred dots at fixed offsets from the view's center, each circling a 2dp orbit
 * with its own transparency, as animated scan points. startSearch posts mRunnable, which
 * invalidates the view and reposts itself every mDelayMillis while mIsStart is true; stopSearch
 * clears the flag and drops the pending post. Each onDraw call steps five phase counters, so the
 * motion advances once per frame drawn, and onMeasure supplies the center that every dot position
 * is measured from.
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

/**
 * 扫描点的布局
 */
public class RadarPointView extends View {

    private Paint mPointPaint; //画点的画笔
    private int mColor; //基础主颜色
    private int mWidth;
    private int mHeigth;
    private int mCenterX;
    private int mCenterY;

    private boolean mIsStart;

    private int mDelayMillis = 50; //扫描的延时时间,毫秒
    private int mAlpha;

    /**
     * Phase counters kept in the range 0 to 39; their different start values keep the dots out of
     * step, e.g. sum5 starts 25 steps ahead of sum1.
     */
    private int sum1 = 0;
    private int sum2 = 5;
    private int sum3 = 10;
    private int sum4 = 15;
    private int sum5 = 25;

    public RadarPointView(Context context) {
        super(context);
        init();
    }

    public RadarPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 初始化
    private void init() {
        mColor = Color.parseColor("#FF69DB7C");

        mPointPaint = new Paint();
        mPointPaint.setColor(mColor);
        mPointPaint.setStyle(Paint.Style.FILL); // 画圆点
        mPointPaint.setAntiAlias(true); // 抗锯齿
        mPointPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL)); // 设置滤镜
        // Keeps the base color's alpha byte so onDraw can fade each dot relative to it, since the
        // paint color is overwritten on every frame.
        mAlpha = (mColor >> 24) & 0xff;
    }

    // 开始扫描
    public void startSearch() {
        // Dropping any pending post first stops a repeated start from running two chains of
        // callbacks, which would double the redraw rate.
        removeCallbacks(mRunnable);
        mIsStart = true;
        postDelayed(mRunnable, mDelayMillis);
    }

    // 停止搜索
    public void stopSearch() {
        // Clearing the flag also matters: a run that is already dequeued checks mIsStart and then
        // does not repost.
        mIsStart = false;
        removeCallbacks(mRunnable);
    }

    // 每次扫描的时候都更新绘制的View
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIsStart) {
                invalidate();
                postDelayed(mRunnable, mDelayMillis);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Counters advance before drawing, so the first frame uses sum1 = 1; any redraw, not only
        // those triggered by mRunnable, moves the dots one step.
        sum1++;
        if (sum1 == 40) {
            sum1 = 0;
        }
        sum2++;
        if (sum2 == 40) {
            sum2 = 0;
        }
        sum3++;
        if (sum3 == 40) {
            sum3 = 0;
        }
        sum4++;
        if (sum4 == 40) {
            sum4 = 0;
        }
        sum5++;
        if (sum5 == 40) {
            sum5 = 0;
        }
        // 每帧转 π/20，40 帧转一圈
        float x1 = (float) (ConvertUtils.dp2px(2) * Math.sin(sum1 * (2 * Math.PI * 0.5 * 0.05)));
        // The offset traces a 2dp circle: at sum = 0, sin is 0 and cos is 1, giving (0, +2dp); at
        // sum = 10 the angle is π/2, giving (+2dp, 0).
        float y1 = (float) (ConvertUtils.dp2px(2) * Math.cos(sum1 * (2 * Math.PI * 0.5 * 0.05)));


        float x2 = (float) (ConvertUtils.dp2px(2) * Math.sin(sum2 * (2 * Math.PI * 0.5 * 0.05)));
        float y2 = (float) (ConvertUtils.dp2px(2) * Math.cos(sum2 * (2 * Math.PI * 0.5 * 0.05)));


        float x3 = (float) (ConvertUtils.dp2px(2) * Math.sin(sum3 * (2 * Math.PI * 0.5 * 0.05)));
        float y3 = (float) (ConvertUtils.dp2px(2) * Math.cos(sum3 * (2 * Math.PI * 0.5 * 0.05)));


        float x4 = (float) (ConvertUtils.dp2px(2) * Math.sin(sum4 * (2 * Math.PI * 0.5 * 0.05)));
        float y4 = (float) (ConvertUtils.dp2px(2) * Math.cos(sum4 * (2 * Math.PI * 0.5 * 0.05)));

        float x5 = (float) (ConvertUtils.dp2px(2) * Math.sin(sum5 * (2 * Math.PI * 0.5 * 0.05)));
        float y5 = (float) (ConvertUtils.dp2px(2) * Math.cos(sum5 * (2 * Math.PI * 0.5 * 0.05)));

        // Subtracting a shifted amount lowers only the top (alpha) byte: for an alpha of 255, 0.6
        // × 255 truncates to 153, which leaves 102. Smaller factors leave a dot more opaque, and
        // the fifth dot uses the full base color.
        int a1 = (int) (mAlpha * 0.6) << 24;
        mPointPaint.setColor(mColor - a1);
        // Dots sit up to 155dp + 2dp + 4dp = 161dp left or right of center, and up to 141dp above
        // or 142dp below it. The view therefore needs about 322 × 284 dp to show every dot in
        // full.
        canvas.drawCircle(mCenterX - ConvertUtils.dp2px(155) + x1, mCenterY - ConvertUtils.dp2px(135) + y1, ConvertUtils.dp2px(4), mPointPaint);

        int a2 = (int) (mAlpha * 0.4) << 24;
        mPointPaint.setColor(mColor - a2);
        canvas.drawCircle(mCenterX - ConvertUtils.dp2px(135) + x2, mCenterY - ConvertUtils.dp2px(65) + y2, ConvertUtils.dp2px(5), mPointPaint);

        int a3 = (int) (mAlpha * 0.5) << 24;
        mPointPaint.setColor(mColor - a3);
        canvas.drawCircle(mCenterX + ConvertUtils.dp2px(145) + x3, mCenterY - ConvertUtils.dp2px(65) + y3, ConvertUtils.dp2px(5), mPointPaint);

        int a4 = (int) (mAlpha * 0.2) << 24;
        mPointPaint.setColor(mColor - a4);
        canvas.drawCircle(mCenterX - ConvertUtils.dp2px(135) + x4, mCenterY + ConvertUtils.dp2px(130) + y4, ConvertUtils.dp2px(10), mPointPaint);

        mPointPaint.setColor(mColor);
        canvas.drawCircle(mCenterX + ConvertUtils.dp2px(155) + x5, mCenterY + ConvertUtils.dp2px(50) + y5, ConvertUtils.dp2px(4), mPointPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量View
        mWidth = measureValue(widthMeasureSpec);
        mHeigth = measureValue(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeigth);
        // The center is recomputed on each measure pass, so dot positions follow size changes.
        mCenterX = mWidth / 2;
        mCenterY = mHeigth / 2;
    }

    /**
     * AT_MOST and EXACTLY both take the offered size, so wrap_content fills the available space;
     * UNSPECIFIED falls back to 200 raw pixels, not dp.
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
