/*
 * Stand-in for the RotateLoading spinner view, which no registry serves, under the shrunk member
 * names the app calls: a() starts a plain arc turning, b() stops it.
 */
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private static final int STEP = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean started;
    private int angle;

    /**
     * The AttributeSet only reaches View here, and the colour and width are fixed in this stub,
     * whereas the library's RotateLoading reads them from its own attributes.
     */
    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** Starts the spinner turning. */
    public void a() {
        started = true;
        invalidate();
    }

    /** Stops the spinner; nothing is drawn until it starts again. */
    public void b() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arc, angle, 270, false, paint);
        angle = (angle + STEP) % 360;
        postInvalidateOnAnimation();
    }
}
