// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: the x axis, its labels and their spacing.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    // Only BOTTOM exists here, so the labels are always drawn below the bars.
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private IndexAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Smallest step between labels, in x units, used while granularity is enabled. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** The step between labels: whole x values, or wider while granularity says so. */
    public float getLabelStep() {
        return granularityEnabled ? Math.max(1f, granularity) : 1f;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf((int) value);
    }
}
