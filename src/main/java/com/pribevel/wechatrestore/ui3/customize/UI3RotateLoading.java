/*
 * Draws two 100-degree arcs half a turn apart and rotates them. start shows the view and posts the
 * turn runnable, which advances the angle, invalidates and reposts itself while started. stop and
 * detaching from the window clear the flag and remove pending posts, so the chain ends.
 */
package com.pribevel.wechatrestore.ui3.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: two arcs turning round while started.
 */
public class UI3RotateLoading extends View {

    /**
     * About 60 frames a second; at 10 degrees per frame a full turn takes 36 frames, about 576 ms.
     */
    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private int angle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the angle between 0 and 350, so the int never grows.
            angle = (angle + 10) % 360;
            invalidate();
            if (started) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public UI3RotateLoading(Context context) {
        this(context, null);
    }

    public UI3RotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UI3RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // 6 dp in pixels, for example 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        setVisibility(VISIBLE);
        // Removing first makes sure only one chain of turn runs.
        removeCallbacks(turn);
        post(turn);
    }

    public void stop() {
        started = false;
        removeCallbacks(turn);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        started = false;
        // Visibility is left as it was; a later start works again because started is now false.
        removeCallbacks(turn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke inside the view's bounds.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 100, false, paint);
        canvas.drawArc(bounds, angle + 180, 100, false, paint);
    }
}
