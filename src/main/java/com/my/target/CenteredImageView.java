/*
 * Shows one bitmap centered inside a frame, with the inner ImageView sized to its content rather
 * than stretched to fill the frame.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class CenteredImageView extends FrameLayout {

    private final ImageView imageView;

    public CenteredImageView(@NonNull Context context) {
        super(context);

        this.imageView = new ImageView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        addView(imageView, layoutParams);
    }

    /**
     * The bitmap goes to the inner view, whose centered wrap-content layout parameters stay as set
     * in the constructor.
     */
    public final void setImageBitmap(@Nullable Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
