// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: what the chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {
    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean isHighlightEnabled();

    int getHighLightColor();
}
