package com.my.target;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ProgressRingViewTest {

    private final ProgressRingView view = new ProgressRingView(RuntimeEnvironment.getApplication());

    private void assertMeasures(int width, int height, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    @Test
    public void measuresByMode() {
        assertMeasures(100, 80, makeMeasureSpec(100, EXACTLY), makeMeasureSpec(80, EXACTLY));
        assertMeasures(56, 30, makeMeasureSpec(100, AT_MOST), makeMeasureSpec(30, AT_MOST));
        assertMeasures(56, 56, makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(0, UNSPECIFIED));
    }

    @Test
    public void drawsTheRingTowardsItsProgressWithTheDigit() {
        final float[] sweep = new float[1];
        final String[] text = new String[1];
        Canvas canvas = new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweep[0] = sweepAngle;
            }

            @Override
            public void drawText(String t, float x, float y, Paint paint) {
                text[0] = t;
            }
        };
        view.setDigit(3);
        view.setMax(4);
        view.setProgress(0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.onDraw(canvas);
        assertEquals(90f, sweep[0], 0.01f);
        assertEquals("3", text[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.onDraw(canvas);
        assertEquals(180f, sweep[0], 0.01f);
        view.setProgress(-1f); // clamped to 0: the ring is empty, not wound backwards
        view.onDraw(canvas);
        assertEquals(0f, sweep[0], 0.01f);
    }
}
