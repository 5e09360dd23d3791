// Stand-in for MPAndroidChart (not served by any registry here): only what ActivityData calls.
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label text. */
public abstract class ValueFormatter {

    /**
     * Abstract here; in MPAndroidChart it has a default that returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
