// Stand-in for DotLoader of the DotLoader library (com.bhargavms.dotloader).
// A view that draws a row of dots; after initAnimation() the dots pulse (grow and fade in, then
// shrink back) one after another, driven by a repeating ValueAnimator.
package com.bhargavms.dotloader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class DotLoader extends View {

    private static final int DOTS = 3;
    private static final long CYCLE_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private boolean animating;
    private float phase;

    public DotLoader(Context context) {
        super(context);
        paint.setColor(accentColor(context));
    }

    /**
     * This stub ignores attrs and always draws three dots in the theme's accent color, unlike the
     * DotLoader library, which reads its dot count, dot radius and dot colors from the layout's
     * attributes.
     */
    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(accentColor(context));
    }

    public void initAnimation() {
        animating = true;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MS);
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating && (animator == null || !animator.isStarted())) {
            initAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / DOTS;
        float maxRadius = Math.min(cell, height) / 2f * 0.7f;
        float cy = getPaddingTop() + height / 2f;
        int baseAlpha = Color.alpha(paint.getColor());
        for (int i = 0; i < DOTS; i++) {
            // Each dot's pulse is shifted by its share of the cycle.
            float local = phase - (float) i / DOTS;
            if (local < 0) {
                local += 1;
            }
            float pulse = (float) Math.max(0, Math.sin(2 * Math.PI * local));
            paint.setAlpha((int) (baseAlpha * (0.4f + 0.6f * pulse)));
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            canvas.drawCircle(cx, cy, maxRadius * (0.5f + 0.5f * pulse), paint);
        }
        paint.setAlpha(baseAlpha);
    }

    // The theme's accent color, or grey when the theme has none.
    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.GRAY;
    }
}
