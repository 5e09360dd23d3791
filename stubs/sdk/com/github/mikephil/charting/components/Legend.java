// Stand-in for MPAndroidChart (not served by any registry here): only what ActivityData calls.
package com.github.mikephil.charting.components;

/** The chart's legend (the stand-in chart draws none). */
public class Legend extends ComponentBase {
}
