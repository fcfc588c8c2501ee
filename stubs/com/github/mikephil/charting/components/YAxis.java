/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.components;

/**
 * Unlike MPAndroidChart's YAxis, this stub adds no spacing above or below the data range.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    private boolean mDrawZeroLine;

    public YAxis(AxisDependency dependency) { mDependency = dependency; }

    public AxisDependency getAxisDependency() { return mDependency; }
    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }
}
