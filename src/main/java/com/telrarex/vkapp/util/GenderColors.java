package com.telrarex.vkapp.util;

import com.telrarex.vkapp.AppResources;

public class GenderColors {
    public static int colorForGender(byte gender) {
        switch (gender) {
            case 1:
                return AppResources.color.gender_male_color;
            case 2:
                return AppResources.color.gender_female_color;
            default:
                return AppResources.color.gender_default_color;
        }
    }
}
