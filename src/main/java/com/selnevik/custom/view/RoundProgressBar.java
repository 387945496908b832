/*
 * Each setter stores its value and calls postInvalidate, which schedules a redraw on the UI
 * thread. onDraw then paints a faint full ring, the progress arc over it and the percentage text,
 * inside a square of side min(width, height) at the view's top-left. progress is volatile so
 * onDraw sees a value set from another thread.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows the percentage
 * in its middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = 0x33ffffff;
    private int cricleProgressColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private float roundWidth = 6;
    private volatile int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        postInvalidate();
    }

    /** The ring's width in pixels. */
    public void setRoundWidth(float width) {
        roundWidth = width;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        // The stroke is centred on the circle, so the radius is pulled in by half the stroke width
        // to keep it inside the view. A 200 by 300 view with width 6 gives centre 100 and radius
        // 97, whose outer edge touches 0.
        float radius = centre - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setColor(cricleProgressColor);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // -90 starts the arc at twelve o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum puts the middle
        // of the text on the centre.
        canvas.drawText(progress + "%", centre, centre - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
