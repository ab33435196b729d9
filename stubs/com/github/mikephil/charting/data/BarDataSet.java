// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: the bars' values and how they look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Holds bar entries and display flags, but its fill colour is a fixed field, unlike
 * MPAndroidChart's BarDataSet, where setColor changes it.
 */
public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    private final int color = Color.rgb(140, 234, 255);
    private int[] gradientColors;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private int highLightColor = Color.rgb(255, 187, 115);

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    /** Keeps the caller's list, so later changes to it show after notifyDataChanged. */
    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public void setGradientColor(int startColor, int endColor) {
        gradientColors = new int[]{startColor, endColor};
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public int getEntryCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int[] getGradientColors() {
        return gradientColors;
    }
}
