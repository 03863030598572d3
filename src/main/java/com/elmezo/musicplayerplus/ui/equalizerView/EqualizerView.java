package com.elmezo.musicplayerplus.ui.equalizerView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three bars that rise and fall out of step while animating; nothing is drawn when stopped.
 * Shown on the now-playing screen while a song plays.
 */
public class EqualizerView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public EqualizerView(Context context) {
        super(context);
        paint.setColor(0xFFFF9800);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
    }

    /**
     * Starts the bars; calling it while they already move changes nothing.
     */
    public void animateBars() {
        if (isAnimating()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the bars and clears them.
     */
    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    public boolean isAnimating() {
        return animator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBars();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isAnimating()) {
            return;
        }
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Each bar runs a third of a cycle behind the one before it.
            float level = 0.2f + 0.8f * (float) Math.abs(Math.sin(Math.PI * (phase + i / (float) BARS)));
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
    }
}
