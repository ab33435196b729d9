// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app: the chart's description text, which the screens switch off (it is not drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
