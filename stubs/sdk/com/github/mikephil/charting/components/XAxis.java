// Stand-in for MPAndroidChart (not served by any registry here): only what ActivityData calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn under the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private float mLabelRotationAngle;

    /**
     * Ignored here; MPAndroidChart stores the position.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }
}
