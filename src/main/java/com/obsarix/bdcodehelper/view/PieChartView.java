/*
 * Draws the values of a PieData list as filled pie wedges. Each wedge's angle is its value's share
 * of the total. The pie is the largest circle that fits centred inside the padding. setPieDataList
 * swaps the list and asks for a redraw, and onDraw recomputes the total and all the angles on
 * every pass.
 */
package com.obsarix.bdcodehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie of slices, each in its own colour and sized by its share of the values, drawn clockwise
 * from the top in list order.
 */
public class PieChartView extends View {

    private List<PieData> pieDataList = new ArrayList<PieData>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieRect = new RectF();

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPieDataList(List<PieData> pieDataList) {
        // The list reference is kept rather than copied, so if the caller changes that list later,
        // it must call invalidate to see the change.
        this.pieDataList = pieDataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieData data : pieDataList) {
            total += data.value;
        }
        // A total of zero or less draws nothing, which also keeps the sweep division below from
        // dividing by zero.
        if (total <= 0) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The pie uses the shorter side of the padded area, and the leftover length is split
        // evenly on both sides, which centres the square.
        float size = Math.min(w, h);
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        pieRect.set(left, top, left + size, top + size);

        // Android measures arc angles clockwise from three o'clock, so -90 starts the first wedge
        // at twelve o'clock.
        float startAngle = -90;
        for (PieData data : pieDataList) {
            // With values 1 and 3, the total is 4, so the sweeps are 90 and 270 degrees. The
            // running startAngle then places the second wedge at 0 degrees.
            float sweep = 360 * data.value / total;
            paint.setColor(getResources().getColor(data.colorRes));
            // useCenter true joins each arc to the centre, which turns it into a wedge instead of
            // a band.
            canvas.drawArc(pieRect, startAngle, sweep, true, paint);
            startAngle += sweep;
        }
    }

    /**
     * One slice: a name, its value and a colour resource id.
     */
    public static class PieData {

        private String name;
        private float value;
        private int colorRes;

        public PieData(String name, float value, int colorRes) {
            this.name = name;
            this.value = value;
            this.colorRes = colorRes;
        }
    }
}
