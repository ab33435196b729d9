// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: one bar, at x with height y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
