/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting), which no registry here
 * serves: a View that draws one data set as vertical bars in the data set's colours around a zero
 * line, the x labels below them and the value labels (through the data's formatter) above the
 * bars or inside them. It draws no description or legend, which the app turns off, and does not
 * zoom or pan. Written from the app's calls only.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private BarData data;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private final Legend legend = new Legend();
    /** Share of each bar's height drawn, 0..1; animateY runs it up from 0. */
    private float phaseY = 1f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /**
     * MPAndroidChart's BarChart also has Context-only and defStyle constructors; this one can be
     * built only with attributes, as from a layout.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.GRAY);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** The app sets an empty description; none is drawn. */
    public void setDescription(String description) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Value labels are drawn only while there are at most this many bars. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Resets zoom and pan; this chart has neither, so it only redraws. */
    public void fitScreen() {
        invalidate();
    }

    /** Lets the bars grow from the zero line to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        // With no data or no entries this draws nothing at all, where MPAndroidChart draws its
        // no-data text in the view instead.
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSet();
        int count = set.getEntryCount();

        // Room for the x labels below and the value labels at both ends
        bottom -= textHeight;
        float labelBaseline = bottom + textHeight - textPaint.descent();
        float plotTop = top + textHeight;
        float plotBottom = bottom - textHeight;
        if (plotBottom <= plotTop) {
            return;
        }

        int slots = data.getXVals() == null ? 0 : data.getXVals().size();
        float min = 0f, max = 0f;
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            slots = Math.max(slots, e.getXIndex() + 1);
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        if (max == min) {
            max = min + 1f;
        }
        float slotWidth = (right - left) / slots;
        float scale = (plotBottom - plotTop) / (max - min);
        float zeroY = plotTop + max * scale;

        // Only this zero line stands in for the axes; the library's BarChart by default also draws
        // y axes with value labels and grid lines, which this one never draws.
        canvas.drawLine(left, zeroY, right, zeroY, linePaint);

        boolean drawValues = count <= maxVisibleValueCount;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float centerX = left + (e.getXIndex() + 0.5f) * slotWidth;
            float valueY = zeroY - e.getVal() * phaseY * scale;
            barPaint.setColor(set.getColor(i));
            canvas.drawRect(centerX - slotWidth * 0.4f, Math.min(valueY, zeroY),
                    centerX + slotWidth * 0.4f, Math.max(valueY, zeroY), barPaint);
            if (drawValues) {
                String text = data.getValueFormatter() == null ? String.valueOf(e.getVal())
                        : data.getValueFormatter().getFormattedValue(e.getVal());
                boolean up = e.getVal() >= 0;
                float y;
                if (drawValueAboveBar) {
                    y = up ? valueY - textPaint.descent() : valueY - textPaint.ascent();
                } else {
                    y = up ? valueY - textPaint.ascent() : valueY - textPaint.descent();
                }
                canvas.drawText(text, centerX, y, textPaint);
            }
        }

        // x labels, every step-th one when they would not fit side by side
        if (data.getXVals() != null) {
            float widest = 0f;
            for (String label : data.getXVals()) {
                widest = Math.max(widest, textPaint.measureText(label));
            }
            int step = Math.max(1, (int) Math.ceil((widest + textHeight / 2) / slotWidth));
            for (int i = 0; i < data.getXVals().size(); i += step) {
                canvas.drawText(data.getXVals().get(i), left + (i + 0.5f) * slotWidth,
                        labelBaseline, textPaint);
            }
        }
    }
}
