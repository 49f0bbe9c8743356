/*
 * Draws a small countdown badge: a translucent dark disc, a white arc growing clockwise from the
 * top, and a digit in the center. setProgress sets a target angle, and onDraw moves the drawn
 * angle toward it at a fixed angular speed. Each frame it invalidates again until the target is
 * reached. lastTickTime holds the time of the previous step, so each frame advances by the time
 * elapsed since then.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

public final class ProgressRingView extends View {

    private final DensityUtils uiUtils;
    private final Paint arcPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint();
    private RectF rect = new RectF();
    private long lastTickTime = 0;
    private int digit;
    private float animatedProgress = 0f;
    private float targetProgress = 0f;
    /**
     * Degrees per second; setMax changes it so that a full 360-degree ring takes max seconds.
     */
    private float animationSpeed = 230;
    private boolean resetPending = false;

    public ProgressRingView(@NonNull Context context) {
        super(context);
        this.uiUtils = DensityUtils.of(context);
    }

    @Override
    protected final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rect, fillPaint);

        boolean shouldInvalidate = false;
        if (animatedProgress != targetProgress) {
            // Elapsed milliseconds are converted to degrees, e.g. 100 ms at 72 degrees per second
            // adds 7.2. If the target is below the current angle, the min below snaps straight to
            // it.
            float tickProgress = (SystemClock.uptimeMillis() - lastTickTime) / 1000f * animationSpeed;
            animatedProgress = Math.min(animatedProgress + tickProgress, targetProgress);
            lastTickTime = SystemClock.uptimeMillis();
            shouldInvalidate = true;
        }

        float progress = animatedProgress;
        // In layout preview the full ring is drawn.
        if (isInEditMode()) {
            progress = 360;
        }

        // Starting at -90 degrees puts the start of the arc at the top of the oval.
        canvas.drawArc(rect, -90, progress, false, arcPaint);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(uiUtils.dpToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        int x = (int) (rect.centerX());
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
        // enough to center the text vertically.
        int y = (int) (rect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(String.valueOf(digit), x, y, textPaint);

        if (shouldInvalidate) {
            invalidate();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is a 28 dp square plus padding; AT_MOST caps it by the available size
        // and EXACTLY uses the given size.
        int prefWidth = uiUtils.dpToPx(28) + getPaddingLeft() + getPaddingRight();
        int prefHeight = uiUtils.dpToPx(28) + getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int w;
        int h;

        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            w = Math.min(prefWidth, widthSize);
        } else {
            w = prefWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            h = Math.min(prefHeight, heightSize);
        } else {
            h = prefHeight;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // The rect is inset by 1 dp on each side so the 1 dp stroke, which straddles the rect
        // edge, stays inside the view.
        rect = new RectF(paddingLeft + uiUtils.dpToPx(1),
                paddingTop + uiUtils.dpToPx(1),
                w - paddingRight - uiUtils.dpToPx(1),
                h - paddingBottom - uiUtils.dpToPx(1));

        arcPaint.setColor(0xFFFFFFFF);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(uiUtils.dpToPx(1));

        fillPaint.setColor(0x88000000);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(uiUtils.dpToPx(4));

        invalidate();
    }

    @Override
    protected final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Restarting the clock on becoming visible keeps hidden time from being added as one
            // large jump.
            lastTickTime = SystemClock.uptimeMillis();
        }
    }

    public final void setDigit(int digit) {
        this.digit = digit;
    }

    public final void setMax(float max) {
        if (max > 0) {
            // e.g. max 5 gives 72 degrees per second; zero or negative values keep the previous
            // speed.
            this.animationSpeed = 360 / max;
        }
    }

    public final void setProgress(float progress) {
        if (resetPending) {
            animatedProgress = 0f;
            resetPending = false;
        }
        // Progress is a fraction clamped to 0..1 and stored as degrees, e.g. 0.25 becomes 90.
        if (progress > 1f) {
            progress = 1f;
        } else if (progress < 0f) {
            progress = 0f;
        }

        if (progress == targetProgress) {
            return;
        }

        // When the animation was idle, the clock is restarted so the next frame does not count the
        // time spent waiting.
        if (animatedProgress == targetProgress) {
            lastTickTime = SystemClock.uptimeMillis();
        }
        targetProgress = Math.min(progress * 360, 360);
        invalidate();
    }
}
