package com.telrarex.core.storage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PanelAnimator {

    // Shows the panel sliding in from the left edge
    public static void animate(View panel) {
        panel.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(250);
        panel.startAnimation(animation);
    }
}
