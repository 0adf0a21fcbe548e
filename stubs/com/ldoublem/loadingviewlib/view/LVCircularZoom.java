// Stand-in for LVCircularZoom of the LoadingView library (com.ldoublem.loadingviewlib).
// A view that draws three circles in a row; while animating, each circle in turn grows to full
// size and shrinks back, driven by a repeating ValueAnimator.
package com.ldoublem.loadingviewlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LVCircularZoom extends View {

    private static final int CIRCLES = 3;
    private static final float MIN_SCALE = 0.3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    // Position in the cycle, 0..1; circle i zooms while it is between i/CIRCLES and (i+1)/CIRCLES.
    private float phase = -1f;

    public LVCircularZoom(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public LVCircularZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setViewColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / CIRCLES;
        float maxRadius = Math.min(cell, height) / 2f * 0.8f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < CIRCLES; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            canvas.drawCircle(cx, cy, maxRadius * scaleOf(i), paint);
        }
    }

    private float scaleOf(int circle) {
        float local = phase * CIRCLES - circle;
        if (phase < 0 || local < 0 || local > 1) {
            return MIN_SCALE;
        }
        // Up and back down again over the circle's share of the cycle.
        return MIN_SCALE + (1 - MIN_SCALE) * (float) Math.sin(Math.PI * local);
    }
}
