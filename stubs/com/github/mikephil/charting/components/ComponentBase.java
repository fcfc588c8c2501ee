/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.components;

/** A part of the chart that can be switched off and has a text size (dp). */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setTextSize(float size) { mTextSize = size; }
    public float getTextSize() { return mTextSize; }
}
