package com.elmezo.musicplayerplus.ui.newKnob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round knob: a circle with a line pointing at its level, from 0 at the lower left to max at
 * the lower right. The equalizer screen shows two; nothing sets their level yet.
 */
public class AnalogController extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level = 0;
    private int max = 100;

    public AnalogController(Context context) {
        this(context, null);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFF424242);
        linePaint.setColor(0xFFFF9800);
        linePaint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // 0 points at 225 degrees (lower left), max at -45 degrees (lower right), clockwise.
        double angle = Math.toRadians(225 - 270.0 * level / max);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * radius),
                cy - (float) (Math.sin(angle) * radius), linePaint);
    }
}
