// A small stand-in for MPAndroidChart (not served on Maven Central), written for this app:
// a View that draws one bar per entry (gradient or plain colour), x labels, the highlighted bar
// and its marker; it shows a window of the x range that moveViewToX scrolls, and a tap on a bar
// highlights it and tells the OnChartValueSelectedListener. There is no dragging or zooming.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;

public class BarChart extends View {
    private static final int HIGHLIGHT_ALPHA = 120;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The description and legend are kept only for their getters, and onDraw never draws them;
     * MPAndroidChart draws both.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private BarData data;
    private Highlight highlighted;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;

    private boolean touchEnabled = true;
    private boolean fitBars, drawBarShadow, drawGridBackground, drawBorders;
    private int maxVisibleValueCount = 100;
    private float minVisibleRange = 0f, maxVisibleRange = Float.MAX_VALUE;
    private float viewLeft = -Float.MAX_VALUE; // the x value at the left edge of the bars' area
    private float phaseY = 1f;

    private final RectF content = new RectF();
    private final RectF bar = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.#");
    private final float density;
    private final int touchSlop;
    private float downX, downY, range, yTop;

    /**
     * Only the layout-inflation constructor exists here; MPAndroidChart's BarChart also has
     * (Context) and (Context, AttributeSet, int) constructors.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes in changed bounds of the data (after BarData.notifyDataChanged). */
    public void notifyDataSetChanged() {
        clampView();
        invalidate();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows between min and max x units at once (never more than the data's range). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        minVisibleRange = minXRange;
        maxVisibleRange = maxXRange;
        clampView();
        invalidate();
    }

    /** Scrolls so that x is at the left edge, as far as the data reaches. */
    public void moveViewToX(float x) {
        viewLeft = x;
        clampView();
        invalidate();
    }

    /** True: the x range ends half a bar width past the outer bars; false: half a slot (0.5). */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        clampView();
        invalidate();
    }

    /** Highlights the entry at h's x in h's data set (none if h is null or matches no entry). */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = entryFor(h);
        highlighted = e == null ? null : h;
        if (callListener && listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, h);
            }
        }
        invalidate();
    }

    /** Grows the bars from zero over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    // Dragging and zooming are not part of this stand-in: the screens switch them off.
    public void setDragXEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Bar values are written above the bars only while fewer than this many bars are in view. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    private Entry entryFor(Highlight h) {
        if (h == null || data == null || h.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; set.isHighlightEnabled() && i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    private float pad() {
        // Without fit bars this stub still pads each side by 0.5; MPAndroidChart then adds no
        // padding, so its outer bars are cut in half.
        return fitBars ? data.getBarWidth() / 2f : 0.5f;
    }

    private float visibleRange() {
        float full = data.getXMax() - data.getXMin() + 2 * pad();
        return Math.max(minVisibleRange, Math.min(maxVisibleRange, full));
    }

    private void clampView() {
        if (data != null) {
            viewLeft = Math.max(data.getXMin() - pad(), Math.min(viewLeft, data.getXMax() + pad() - visibleRange()));
        }
    }

    private boolean inView(float x) {
        return x >= viewLeft && x <= viewLeft + range;
    }

    /** Sets the bars' area and the visible x range from the view's size now: a tap may come
     *  before any drawing. */
    private boolean updateContent() {
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        textPaint.setTextSize(xAxis.getTextSize() * density);
        content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - (labels ? textPaint.getTextSize() * 1.6f : 0f));
        range = visibleRange();
        return content.width() > 0 && content.height() > 0;
    }

    private float px(float x) {
        return content.left + (x - viewLeft) / range * content.width();
    }

    private float py(float y) {
        return content.bottom - y * phaseY / yTop * content.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
            // A tap: the bar whose slot (x +- 0.5) holds the tapped x, else nothing.
            Highlight h = null;
            if (updateContent() && event.getX() >= content.left && event.getX() <= content.right) {
                float x = viewLeft + (event.getX() - content.left) / content.width() * range;
                for (int d = 0; d < data.getDataSetCount() && h == null; d++) {
                    IBarDataSet set = data.getDataSetByIndex(d);
                    for (int i = 0; i < set.getEntryCount() && h == null; i++) {
                        if (Math.abs(set.getEntryForIndex(i).getX() - x) <= 0.5f) {
                            h = new Highlight(set.getEntryForIndex(i).getX(), d, 0);
                        }
                    }
                }
            }
            // A second tap on the highlighted bar keeps it highlighted here; MPAndroidChart clears
            // the highlight and calls onNothingSelected.
            highlightValue(h, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        textPaint.setColor(xAxis.getTextColor());
        if (!updateContent()) {
            return;
        }
        yTop = data.getYMax() > 0 ? data.getYMax() * 1.1f : 1f;
        float step = xAxis.getLabelStep();
        float firstLabel = (float) Math.ceil(viewLeft / step) * step;

        if (drawGridBackground) {
            barPaint.setShader(null);
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, barPaint);
        }
        for (float x = firstLabel; xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled() && x <= viewLeft + range; x += step) {
            canvas.drawLine(px(x), content.top, px(x), content.bottom, linePaint);
        }
        // Each enabled y axis gets four evenly spaced grid lines and no value labels;
        // MPAndroidChart computes its label count and draws the labels.
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            for (int k = 1; axis.isEnabled() && axis.isDrawGridLinesEnabled() && k <= 4; k++) {
                float y = content.bottom - k * content.height() / 4f;
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
        }

        int save = canvas.save();
        canvas.clipRect(content);
        Entry highlightedEntry = entryFor(highlighted);
        for (int d = 0; d < data.getDataSetCount(); d++) {
            IBarDataSet set = data.getDataSetByIndex(d);
            float half = data.getBarWidth() / 2f;
            int inView = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (inView(set.getEntryForIndex(i).getX())) {
                    inView++;
                }
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() + half < viewLeft || e.getX() - half > viewLeft + range) {
                    continue;
                }
                bar.set(px(e.getX() - half), py(e.getY()), px(e.getX() + half), py(0f));
                barPaint.setShader(null);
                if (drawBarShadow) {
                    barPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, content.top, bar.right, content.bottom, barPaint);
                }
                int[] gradient = set.getGradientColors();
                barPaint.setColor(set.getColor());
                if (gradient != null) {
                    barPaint.setShader(new LinearGradient(0f, bar.bottom, 0f, bar.top,
                            gradient[0], gradient[1], Shader.TileMode.CLAMP));
                }
                canvas.drawRect(bar, barPaint);
                if (e == highlightedEntry && d == highlighted.getDataSetIndex()) {
                    barPaint.setShader(null);
                    barPaint.setColor(set.getHighLightColor());
                    barPaint.setAlpha(HIGHLIGHT_ALPHA);
                    canvas.drawRect(bar, barPaint);
                }
                if (set.isDrawValuesEnabled() && inView < maxVisibleValueCount) {
                    canvas.drawText(valueFormat.format(e.getY()), px(e.getX()), bar.top - 2 * density, textPaint);
                }
            }
        }
        canvas.restoreToCount(save);

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
        if (drawBorders) {
            canvas.drawRect(content, linePaint);
        }
        for (float x = firstLabel; labels && x <= viewLeft + range; x += step) {
            canvas.drawText(xAxis.getFormattedLabel(x), px(x), content.bottom + textPaint.getTextSize() * 1.3f, textPaint);
        }

        if (marker != null && highlightedEntry != null && inView(highlightedEntry.getX())) {
            marker.refreshContent(highlightedEntry, highlighted);
            float left = Math.min(px(highlightedEntry.getX()) - marker.getWidth() / 2f, getWidth() - marker.getWidth());
            float top = py(highlightedEntry.getY()) - marker.getHeight() - 4 * density;
            marker.draw(canvas, Math.max(0f, left), Math.max(0f, top));
        }
    }
}
