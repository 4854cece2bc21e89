/*
 * Draws a ring progress indicator. onSizeChanged fits a square ring and its diagonal gradient to
 * the view, and onDraw paints a full grey track and then a gradient arc for the current percent.
 * setPercent stores the value and asks for a redraw.
 */
package com.obsarix.bdcodehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.obsarix.bdcodehelper.utils.DisplayUtils;

/**
 * A ring filled clockwise from the top to {@code percent} (0 to 100) with a colour gradient over a
 * grey track. {@code setPercent} lets an ObjectAnimator animate the "percent" property.
 */
public class ColorfulRingProgressView extends View {

    private static final int BG_COLOR = 0xFFE1E1E1;
    private static final int FG_COLOR_START = 0xFF36C2F2;
    private static final int FG_COLOR_END = 0xFF2ECC71;

    private float percent;
    private float strokeWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private Shader fgShader;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 10 dp; the ring rectangle is inset by half of it.
        strokeWidth = DisplayUtils.dp2px(context, 10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // The square is centred in the content box and inset by half the stroke, because the
        // stroke is drawn centred on the arc. A 200 by 200 view without padding and a 20 px stroke
        // gives the rectangle 10..190.
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2 + strokeWidth / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2 + strokeWidth / 2;
        ringRect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        // Rebuilt here because its end points follow the ring rectangle.
        fgShader = new LinearGradient(ringRect.left, ringRect.top, ringRect.right, ringRect.bottom,
                FG_COLOR_START, FG_COLOR_END, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clear the shader left from the last arc so the track is plain grey.
        paint.setShader(null);
        paint.setColor(BG_COLOR);
        canvas.drawArc(ringRect, 0, 360, false, paint);
        if (percent > 0) {
            paint.setShader(fgShader);
            // Starts at -90 degrees, the top; the sweep is capped at a full circle, e.g. percent
            // 25 sweeps 90 degrees.
            canvas.drawArc(ringRect, -90, 360 * Math.min(percent, 100f) / 100f, false, paint);
        }
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
