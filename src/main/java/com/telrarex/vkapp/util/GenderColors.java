/*
 * Maps a gender byte to a color resource id rather than a resolved color: male and female get
 * their own color, and any other value gets the default.
 */
package com.telrarex.vkapp.util;

import com.telrarex.vkapp.R;
import com.telrarex.vkapp.model.Gender;

public class GenderColors {
    public static int colorForGender(byte gender) {
        switch (gender) {
            case Gender.MALE:
                return R.color.gender_male_color;
            case Gender.FEMALE:
                return R.color.gender_female_color;
            default:
                return R.color.gender_default_color;
        }
    }
}
