package com.telrarex.vkapp.util;

import com.telrarex.vkapp.R;

public class GenderColors {
    public static int colorForGender(byte gender) {
        switch (gender) {
            case 1:
                return R.color.gender_male_color;
            case 2:
                return R.color.gender_female_color;
            default:
                return R.color.gender_default_color;
        }
    }
}
