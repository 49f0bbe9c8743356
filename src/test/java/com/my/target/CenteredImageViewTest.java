package com.my.target;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CenteredImageViewTest {

    @Test
    public void showsTheBitmapCentred() {
        CenteredImageView view = new CenteredImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(bitmap);
        view.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(100, EXACTLY));
        view.layout(0, 0, 100, 100);
        ImageView image = (ImageView) view.getChildAt(0);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(40, image.getLeft());
        assertEquals(45, image.getTop());
    }
}
