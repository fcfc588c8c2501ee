/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Keeps the data and settings it is given and draws them plainly: axis labels through the axes'
 * formatters, grid lines, each line with its colour, fill and circles. Gestures, zoom, the visible
 * range and animation are kept as settings only (the screens turn gestures off).
 */
public class LineChart extends View implements LineDataProvider {
    private LineData mData;
    /**
     * The description and legend are kept but never drawn here; MPAndroidChart draws both by
     * default.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mPinchZoom;
    private boolean mDrawGridBackground;
    private float mVisibleXMin, mVisibleXMax;
    private float mMinOffset = 15f, mExtraBottomOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineData getData() { return mData; }

    @Override public LineData getLineData() { return mData; }

    public void setData(LineData data) { mData = data; notifyDataSetChanged(); }

    /** Recomputes the bounds of the data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        invalidate();
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    @Override public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setNoDataText(String text) { mNoDataText = text; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public boolean isTouchEnabled() { return mTouchEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setVisibleXRangeMinimum(float range) { mVisibleXMin = range; }
    public void setVisibleXRangeMaximum(float range) { mVisibleXMax = range; }
    /** Least space (dp) around the drawing area. */
    public void setMinOffset(float dp) { mMinOffset = dp; }
    public float getExtraBottomOffset() { return mExtraBottomOffset; }
    public void setExtraBottomOffset(float dp) { mExtraBottomOffset = dp; }

    /** The stand-in draws at once, without the reveal animation. */
    public void animateX(int durationMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setPathEffect(null);
        // This stub shows the no-data text for data with no entries too, while MPAndroidChart
        // shows it only when the data is null.
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFF7BD33);
            mPaint.setTextSize(12 * dp);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        YAxis y = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;

        float off = mMinOffset * dp;
        float left = off, right = getWidth() - off, top = off, bottom = getHeight() - off - mExtraBottomOffset * dp;
        mPaint.setTextSize(y.getTextSize() * dp);
        float labelWidth = 0;
        // There are always six evenly spaced y labels taken from the raw bounds, while
        // MPAndroidChart rounds its labels to neat steps.
        for (int i = 0; i <= 5; i++) labelWidth = Math.max(labelWidth, mPaint.measureText(yLabel(y, i)));
        if (mAxisLeft.isEnabled()) left += labelWidth + 4 * dp;
        if (mAxisRight.isEnabled()) right -= labelWidth + 4 * dp;
        if (mXAxis.isEnabled()) bottom -= mXAxis.getTextSize() * dp + 4 * dp;
        top += y.getTextSize() * dp / 2;
        if (right <= left || bottom <= top) return;

        // horizontal grid and y labels
        mPaint.setStrokeWidth(dp / 2);
        for (int i = 0; i <= 5; i++) {
            float py = py(y, y.mAxisMinimum + (y.mAxisMaximum - y.mAxisMinimum) * i / 5f, top, bottom);
            if (y.isDrawGridLinesEnabled()) {
                gridPaint(y, dp);
                canvas.drawLine(left, py, right, py, mPaint);
            }
            // Labels go on one side only, the left when the left axis is on, while MPAndroidChart
            // labels each enabled axis.
            textPaint(y, dp, mAxisLeft.isEnabled() ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float tx = mAxisLeft.isEnabled() ? left - 4 * dp : right + 4 * dp;
            canvas.drawText(yLabel(y, i), tx, py + mPaint.getTextSize() / 3, mPaint);
        }
        if (y.isDrawZeroLineEnabled() && y.mAxisMinimum < 0 && y.mAxisMaximum > 0) {
            gridPaint(y, dp);
            mPaint.setPathEffect(null);
            canvas.drawLine(left, py(y, 0, top, bottom), right, py(y, 0, top, bottom), mPaint);
        }
        // x labels
        if (mXAxis.isEnabled()) {
            int count = (int) Math.min(6, Math.max(1, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum));
            for (int i = 0; i <= count; i++) {
                float xv = mXAxis.mAxisMinimum + (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) * i / count;
                float px = px(xv, left, right);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    gridPaint(mXAxis, dp);
                    canvas.drawLine(px, top, px, bottom, mPaint);
                }
                textPaint(mXAxis, dp, Paint.Align.CENTER);
                // Every position but TOP puts the labels below, while MPAndroidChart draws
                // BOTH_SIDED on both sides and the INSIDE positions within the area.
                float ty = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - 2 * dp : bottom + mPaint.getTextSize() + 2 * dp;
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(xv, mXAxis), px, ty, mPaint);
            }
            // No y axis line is drawn here, though MPAndroidChart draws those by default.
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setPathEffect(null);
                mPaint.setColor(mXAxis.getAxisLineColor());
                mPaint.setStrokeWidth(Math.max(1, mXAxis.getAxisLineWidth() * dp));
                canvas.drawLine(left, bottom, right, bottom, mPaint);
            }
        }
        // lines
        Rect area = new Rect((int) left, (int) top, (int) right, (int) bottom);
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            // Every set is drawn against this one axis, while MPAndroidChart plots each set
            // against the axis of its own dependency.
            YAxis axis = y;
            linePath(set, axis, left, right, top, bottom);
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this)
                        : (axis.mAxisMaximum > 0 && axis.mAxisMinimum < 0 ? 0f : axis.mAxisMinimum >= 0 ? axis.mAxisMinimum : axis.mAxisMaximum);
                Path fill = new Path(mPath);
                float base = py(axis, fillY, top, bottom);
                fill.lineTo(px(set.getEntryForIndex(set.getEntryCount() - 1).getX(), left, right), base);
                fill.lineTo(px(set.getEntryForIndex(0).getX(), left, right), base);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds(area);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setPathEffect(null);
                    mPaint.setColor((set.getFillColor() & 0x00FFFFFF) | 0x55000000);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(Math.max(1, set.getLineWidth() * dp));
            canvas.drawPath(mPath, mPaint);
            // Circles are solid because the hole setting is ignored, while MPAndroidChart draws a
            // hole by default. Value labels are never drawn.
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    mPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(px(e.getX(), left, right), py(axis, e.getY(), top, bottom), set.getCircleRadius() * dp, mPaint);
                }
            }
        }
    }

    private void linePath(ILineDataSet set, YAxis axis, float left, float right, float top, float bottom) {
        mPath.reset();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX(), left, right), y = py(axis, e.getY(), top, bottom);
            // CUBIC_BEZIER and HORIZONTAL_BEZIER share the midpoint curve below and ignore the
            // cubic intensity, while MPAndroidChart shapes CUBIC_BEZIER by its intensity.
            if (i == 0) mPath.moveTo(x, y);
            else if (set.getMode() == LineDataSet.Mode.LINEAR) mPath.lineTo(x, y);
            else if (set.getMode() == LineDataSet.Mode.STEPPED) { mPath.lineTo(x, prevY); mPath.lineTo(x, y); }
            else mPath.cubicTo((prevX + x) / 2, prevY, (prevX + x) / 2, y, x, y);
            prevX = x;
            prevY = y;
        }
    }

    private String yLabel(YAxis y, int i) {
        return y.getValueFormatter().getAxisLabel(y.mAxisMinimum + (y.mAxisMaximum - y.mAxisMinimum) * i / 5f, y);
    }

    private void gridPaint(AxisBase axis, float dp) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFDDDDDD);
        mPaint.setStrokeWidth(dp / 2);
        float[] dash = axis.gridDash();
        mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0] * dp, dash[1] * dp}, dash[2]));
    }

    private void textPaint(AxisBase axis, float dp, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(0xFF666666);
        mPaint.setTextSize(axis.getTextSize() * dp);
        mPaint.setTextAlign(align);
    }

    private float px(float x, float left, float right) {
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        return left + (x - mXAxis.mAxisMinimum) / range * (right - left);
    }

    private static float py(YAxis axis, float y, float top, float bottom) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        return bottom - (y - axis.mAxisMinimum) / range * (bottom - top);
    }
}
