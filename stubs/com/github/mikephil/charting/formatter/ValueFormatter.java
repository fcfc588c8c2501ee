/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns axis values into label text; subclasses override what they need. */
public abstract class ValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }

    public String getFormattedValue(float value) { return String.valueOf(value); }
}
