// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: a y axis (the chart has a left and a right one); it draws its line and grid lines.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
