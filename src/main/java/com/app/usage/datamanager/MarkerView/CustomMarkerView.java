package com.app.usage.datamanager.MarkerView;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.TextView;

import com.app.usage.datamanager.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The bar chart's marker, drawn above the highlighted bar. A bar's value is a number of bytes,
 * shown here as a file size (for example "1.23 GB").
 */
public class CustomMarkerView extends MarkerView {
    private final TextView markerText;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        markerText = findViewById(R.id.marker_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        markerText.setText(Formatter.formatFileSize(getContext(), (long) e.getY()));
        super.refreshContent(e, highlight);
    }
}
