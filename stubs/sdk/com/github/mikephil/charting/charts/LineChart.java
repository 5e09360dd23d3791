// Stand-in for MPAndroidChart (not served by any registry here): only what ActivityData calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A line chart view: draws each data set's line and points scaled to the view, and the x labels
 * from the x axis formatter under it. Touch, drag, zoom and grid
 * background settings are accepted and ignored.
 */
public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis only takes settings here; this stub never reads it when drawing, while
     * MPAndroidChart draws its labels and line.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    /**
     * Description and legend only take settings here; this stub never draws them, while
     * MPAndroidChart draws both by default.
     */
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private boolean mDrawBorders;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** No animation: the chart is simply drawn again. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, while MPAndroidChart paints a no-data message.
        if (mData == null || mData.getDataSets() == null) {
            return;
        }
        // The range of the data, unless the left axis sets its own limits.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        if (!Float.isNaN(mAxisLeft.getAxisMinimum())) {
            minY = mAxisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(mAxisLeft.getAxisMaximum())) {
            maxY = mAxisLeft.getAxisMaximum();
        }
        float rangeX = maxX > minX ? maxX - minX : 1f;
        float rangeY = maxY > minY ? maxY - minY : 1f;

        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        float left = getPaddingLeft() + 12 * density;
        float right = getWidth() - getPaddingRight() - 12 * density;
        float top = getPaddingTop() + 12 * density;
        float bottom = getHeight() - getPaddingBottom() - 5 * textSize;
        if (right <= left || bottom <= top) {
            return;
        }
        float scaleX = (right - left) / rangeX;
        float scaleY = (bottom - top) / rangeY;

        mPaint.setStyle(Paint.Style.STROKE);
        if (mDrawBorders) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(density);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        if (mAxisLeft.isDrawZeroLineEnabled() && minY <= 0 && maxY >= 0) {
            float zeroY = bottom - (0 - minY) * scaleY;
            mPaint.setColor(mAxisLeft.getZeroLineColor());
            mPaint.setStrokeWidth(mAxisLeft.getZeroLineWidth() * density);
            canvas.drawLine(left, zeroY, right, zeroY, mPaint);
        }

        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            float lastX = 0, lastY = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (entries.get(i).getX() - minX) * scaleX;
                float y = bottom - (entries.get(i).getY() - minY) * scaleY;
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (lastX + x) / 2;
                    path.cubicTo(midX, lastY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, mPaint);

            float radius = set.getCircleRadius() * density;
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (entries.get(i).getX() - minX) * scaleX;
                float y = bottom - (entries.get(i).getY() - minY) * scaleY;
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, radius, mPaint);
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, radius / 2, mPaint);
            }
        }

        // One label per x value of the first data set, turned by the axis' rotation angle.
        if (mXAxis.isEnabled() && mXAxis.getValueFormatter() != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(textSize);
            float angle = mXAxis.getLabelRotationAngle();
            mPaint.setTextAlign(angle == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
            for (Entry e : mData.getDataSets().get(0).getEntries()) {
                float x = left + (e.getX() - minX) * scaleX;
                float y = bottom + textSize * 1.2f;
                canvas.save();
                canvas.rotate(angle, x, y - textSize / 2);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(e.getX()), x, y, mPaint);
                canvas.restore();
            }
        }
    }
}
