// Stand-in for the graph library's pie chart: draws its slices as arcs in proportion to their values.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws slices as filled wedges clockwise from the top of a centred square, values 1 and 3
 * sweeping 90° and 270°; a non-positive total draws nothing.
 */
public class PieGraph extends View {

    public final List<PieSlice> slices = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieSlice slice : slices) total += slice.getValue();
        if (total <= 0) return;

        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);

        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = 360 * slice.getValue() / total;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
