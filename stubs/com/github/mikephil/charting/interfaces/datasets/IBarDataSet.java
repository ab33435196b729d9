// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
    int getColor();

    /** The bottom and top colours of each bar, or null to fill bars with getColor(). */
    int[] getGradientColors();
}
