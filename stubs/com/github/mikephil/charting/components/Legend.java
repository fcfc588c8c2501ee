/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain renderer. */
package com.github.mikephil.charting.components;

/** The chart's legend; the stand-in keeps only whether it is shown. */
public class Legend extends ComponentBase {
}
