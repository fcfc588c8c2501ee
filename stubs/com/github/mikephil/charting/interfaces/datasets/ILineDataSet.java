/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

/** What LineChart reads from a line's data set when it draws. */
public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    String getLabel();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    int getColor();
    float getLineWidth();
    LineDataSet.Mode getMode();
    boolean isDrawCirclesEnabled();
    int getCircleColor(int index);
    float getCircleRadius();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    int getFillColor();
    IFillFormatter getFillFormatter();
    void calcMinMax();
}
