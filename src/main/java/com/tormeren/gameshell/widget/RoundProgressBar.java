/*
 * Draws a circular progress indicator: a light grey ring, a green arc that sweeps clockwise from
 * twelve o'clock in proportion to progress over max, and the whole-number percentage centred
 * inside. The setters store their values under the object lock and ask for a redraw, and onDraw
 * reads those values to rebuild the oval on every frame.
 */
package com.tormeren.gameshell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出进度的圆弧，中间显示百分比。
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring and the arc use the same 3dp stroke converted to pixels, so the arc lies
        // exactly over the ring.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xFFDDDDDD);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF51C151);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /** Progress between 0 and max; values outside are clamped. */
    public synchronized void setProgress(int progress) {
        // Clamping keeps the sweep within 0 to 360 degrees and the label within 0 to 100% for the
        // current max. postInvalidate allows this to be called from a thread other than the UI
        // thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke on every side, so the stroke, which is centred on
        // the oval's edge, stays inside the padded bounds.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, ringPaint);
        // Start angle -90 is the top. With progress 37 and max 200, the sweep is 360*37/200 = 66.6
        // degrees, and the label below is 3700/200 = 18% by integer division.
        canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on the
        // oval.
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress * 100 / max + "%", oval.centerX(), y, textPaint);
    }
}
