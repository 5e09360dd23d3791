// Stand-in for MPAndroidChart (not served by any registry here): only what ActivityData calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** What the chart reads from a line data set when it draws. */
public interface ILineDataSet {
    List<Entry> getEntries();

    int getColor();

    float getLineWidth();

    /** Colour of the point at this index. */
    int getCircleColor(int index);

    int getCircleHoleColor();

    float getCircleRadius();

    LineDataSet.Mode getMode();
}
