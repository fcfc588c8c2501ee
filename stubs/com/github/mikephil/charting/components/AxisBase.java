/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis settings read by LineChart when it draws: range, lines and label formatter. */
public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected float mAxisLineWidth = 1f;
    protected int mAxisLineColor = 0xFF888888;
    protected float[] mGridDash;
    protected boolean mCustomMin, mCustomMax;
    public float mAxisMinimum, mAxisMaximum;
    private ValueFormatter mFormatter;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public float getAxisLineWidth() { return mAxisLineWidth; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }
    /** Dash of the grid lines {line, space, phase}, null for solid lines. */
    public float[] gridDash() { return mGridDash; }

    /** A fixed minimum; without one the chart takes the data's. */
    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }

    public void setValueFormatter(ValueFormatter f) { mFormatter = f; }
    public ValueFormatter getValueFormatter() {
        if (mFormatter == null) mFormatter = new ValueFormatter() { };
        return mFormatter;
    }

    /** Sets the range from the data's bounds where no fixed bound was given. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) mAxisMinimum = dataMin;
        if (!mCustomMax) mAxisMaximum = dataMax;
        if (mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 1f;
    }
}
