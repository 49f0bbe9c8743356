package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.d_2;
import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.model.avatar.Avatar;
import com.telrarex.vkapp.model.avatar.GravatarAvatar;
import com.telrarex.vkapp.model.avatar.LibraryAvatar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarLoader {

    public static List<LibraryAvatar> libraryAvatars = Arrays.asList(
        defaultAvatar(),
        new LibraryAvatar("f_1", AppResources.drawable.avatar_f_1, (byte)2),
        new LibraryAvatar("f_2", AppResources.drawable.avatar_f_2, (byte)2),
        new LibraryAvatar("f_3", AppResources.drawable.avatar_f_3, (byte)2),
        new LibraryAvatar("f_4", AppResources.drawable.avatar_f_4, (byte)2),
        new LibraryAvatar("f_5", AppResources.drawable.avatar_f_5, (byte)2),
        new LibraryAvatar("f_6", AppResources.drawable.avatar_f_6, (byte)2),
        new LibraryAvatar("f_7", AppResources.drawable.avatar_f_7, (byte)2),
        new LibraryAvatar("f_8", AppResources.drawable.avatar_f_8, (byte)2),
        new LibraryAvatar("f_9", AppResources.drawable.avatar_f_9, (byte)2),
        new LibraryAvatar("f_10", AppResources.drawable.avatar_f_10, (byte)2),
        new LibraryAvatar("f_11", AppResources.drawable.avatar_f_11, (byte)2),
        new LibraryAvatar("f_12", AppResources.drawable.avatar_f_12, (byte)2),
        new LibraryAvatar("f_13", AppResources.drawable.avatar_f_13, (byte)2),
        new LibraryAvatar("f_14", AppResources.drawable.avatar_f_14, (byte)2),
        new LibraryAvatar("f_15", AppResources.drawable.avatar_f_15, (byte)2),
        new LibraryAvatar("f_16", AppResources.drawable.avatar_f_16, (byte)2),
        new LibraryAvatar("f_17", AppResources.drawable.avatar_f_17, (byte)2),
        new LibraryAvatar("f_18", AppResources.drawable.avatar_f_18, (byte)2),
        new LibraryAvatar("f_19", AppResources.drawable.avatar_f_19, (byte)2),
        new LibraryAvatar("f_20", AppResources.drawable.avatar_f_20, (byte)2),
        new LibraryAvatar("f_21", AppResources.drawable.avatar_f_21, (byte)2),
        new LibraryAvatar("f_22", AppResources.drawable.avatar_f_22, (byte)2),
        new LibraryAvatar("f_23", AppResources.drawable.avatar_f_23, (byte)2),
        new LibraryAvatar("f_24", AppResources.drawable.avatar_f_24, (byte)2),
        new LibraryAvatar("f_25", AppResources.drawable.avatar_f_25, (byte)2),
        new LibraryAvatar("f_26", AppResources.drawable.avatar_f_26, (byte)2),
        new LibraryAvatar("f_27", AppResources.drawable.avatar_f_27, (byte)2),
        new LibraryAvatar("f_28", AppResources.drawable.avatar_f_28, (byte)2),
        new LibraryAvatar("f_29", AppResources.drawable.avatar_f_29, (byte)2),
        new LibraryAvatar("f_30", AppResources.drawable.avatar_f_30, (byte)2),
        new LibraryAvatar("f_31", AppResources.drawable.avatar_f_31, (byte)2),
        new LibraryAvatar("f_32", AppResources.drawable.avatar_f_32, (byte)2),
        new LibraryAvatar("f_33", AppResources.drawable.avatar_f_33, (byte)2),
        new LibraryAvatar("f_34", AppResources.drawable.avatar_f_34, (byte)2),
        new LibraryAvatar("f_35", AppResources.drawable.avatar_f_35, (byte)2),
        new LibraryAvatar("f_36", AppResources.drawable.avatar_f_36, (byte)2),
        new LibraryAvatar("f_37", AppResources.drawable.avatar_f_37, (byte)2),
        new LibraryAvatar("f_38", AppResources.drawable.avatar_f_38, (byte)2),
        new LibraryAvatar("f_39", AppResources.drawable.avatar_f_39, (byte)2),
        new LibraryAvatar("f_40", AppResources.drawable.avatar_f_40, (byte)2),
        new LibraryAvatar("f_41", AppResources.drawable.avatar_f_41, (byte)2),
        new LibraryAvatar("f_42", AppResources.drawable.avatar_f_42, (byte)2),
        new LibraryAvatar("f_43", AppResources.drawable.avatar_f_43, (byte)2),
        new LibraryAvatar("f_44", AppResources.drawable.avatar_f_44, (byte)2),
        new LibraryAvatar("f_45", AppResources.drawable.avatar_f_45, (byte)2),
        new LibraryAvatar("f_46", AppResources.drawable.avatar_f_46, (byte)2),
        new LibraryAvatar("f_47", AppResources.drawable.avatar_f_47, (byte)2),
        new LibraryAvatar("f_48", AppResources.drawable.avatar_f_48, (byte)2),
        new LibraryAvatar("f_49", AppResources.drawable.avatar_f_49, (byte)2),
        new LibraryAvatar("f_50", AppResources.drawable.avatar_f_50, (byte)2),
        new LibraryAvatar("f_51", AppResources.drawable.avatar_f_51, (byte)2),
        new LibraryAvatar("f_52", AppResources.drawable.avatar_f_52, (byte)2),
        new LibraryAvatar("f_53", AppResources.drawable.avatar_f_53, (byte)2),
        new LibraryAvatar("f_54", AppResources.drawable.avatar_f_54, (byte)2),
        new LibraryAvatar("f_55", AppResources.drawable.avatar_f_55, (byte)2),
        new LibraryAvatar("f_56", AppResources.drawable.avatar_f_56, (byte)2),
        new LibraryAvatar("f_57", AppResources.drawable.avatar_f_57, (byte)2),
        new LibraryAvatar("f_58", AppResources.drawable.avatar_f_58, (byte)2),
        new LibraryAvatar("f_59", AppResources.drawable.avatar_f_59, (byte)2),
        new LibraryAvatar("f_60", AppResources.drawable.avatar_f_60, (byte)2),
        new LibraryAvatar("f_61", AppResources.drawable.avatar_f_61, (byte)2),
        new LibraryAvatar("f_62", AppResources.drawable.avatar_f_62, (byte)2),
        new LibraryAvatar("f_63", AppResources.drawable.avatar_f_63, (byte)2),
        new LibraryAvatar("m_1", AppResources.drawable.avatar_m_1, (byte)1),
        new LibraryAvatar("m_2", AppResources.drawable.avatar_m_2, (byte)1),
        new LibraryAvatar("m_3", AppResources.drawable.avatar_m_3, (byte)1),
        new LibraryAvatar("m_4", AppResources.drawable.avatar_m_4, (byte)1),
        new LibraryAvatar("m_5", AppResources.drawable.avatar_m_5, (byte)1),
        new LibraryAvatar("m_6", AppResources.drawable.avatar_m_6, (byte)1),
        new LibraryAvatar("m_7", AppResources.drawable.avatar_m_7, (byte)1),
        new LibraryAvatar("m_8", AppResources.drawable.avatar_m_8, (byte)1),
        new LibraryAvatar("m_9", AppResources.drawable.avatar_m_9, (byte)1),
        new LibraryAvatar("m_10", AppResources.drawable.avatar_m_10, (byte)1),
        new LibraryAvatar("m_11", AppResources.drawable.avatar_m_11, (byte)1),
        new LibraryAvatar("m_12", AppResources.drawable.avatar_m_12, (byte)1),
        new LibraryAvatar("m_13", AppResources.drawable.avatar_m_13, (byte)1),
        new LibraryAvatar("m_14", AppResources.drawable.avatar_m_14, (byte)1),
        new LibraryAvatar("m_15", AppResources.drawable.avatar_m_15, (byte)1),
        new LibraryAvatar("m_16", AppResources.drawable.avatar_m_16, (byte)1),
        new LibraryAvatar("m_17", AppResources.drawable.avatar_m_17, (byte)1),
        new LibraryAvatar("m_18", AppResources.drawable.avatar_m_18, (byte)1),
        new LibraryAvatar("m_19", AppResources.drawable.avatar_m_19, (byte)1),
        new LibraryAvatar("m_20", AppResources.drawable.avatar_m_20, (byte)1),
        new LibraryAvatar("m_21", AppResources.drawable.avatar_m_21, (byte)1),
        new LibraryAvatar("m_22", AppResources.drawable.avatar_m_22, (byte)1),
        new LibraryAvatar("m_23", AppResources.drawable.avatar_m_23, (byte)1),
        new LibraryAvatar("m_24", AppResources.drawable.avatar_m_24, (byte)1),
        new LibraryAvatar("m_25", AppResources.drawable.avatar_m_25, (byte)1),
        new LibraryAvatar("m_26", AppResources.drawable.avatar_m_26, (byte)1),
        new LibraryAvatar("m_27", AppResources.drawable.avatar_m_27, (byte)1),
        new LibraryAvatar("m_28", AppResources.drawable.avatar_m_28, (byte)1),
        new LibraryAvatar("m_29", AppResources.drawable.avatar_m_29, (byte)1),
        new LibraryAvatar("m_30", AppResources.drawable.avatar_m_30, (byte)1),
        new LibraryAvatar("m_31", AppResources.drawable.avatar_m_31, (byte)1),
        new LibraryAvatar("m_32", AppResources.drawable.avatar_m_32, (byte)1),
        new LibraryAvatar("m_33", AppResources.drawable.avatar_m_33, (byte)1),
        new LibraryAvatar("m_34", AppResources.drawable.avatar_m_34, (byte)1),
        new LibraryAvatar("m_35", AppResources.drawable.avatar_m_35, (byte)1),
        new LibraryAvatar("m_36", AppResources.drawable.avatar_m_36, (byte)1),
        new LibraryAvatar("m_37", AppResources.drawable.avatar_m_37, (byte)1),
        new LibraryAvatar("m_38", AppResources.drawable.avatar_m_38, (byte)1),
        new LibraryAvatar("m_39", AppResources.drawable.avatar_m_39, (byte)1),
        new LibraryAvatar("m_40", AppResources.drawable.avatar_m_40, (byte)1),
        new LibraryAvatar("m_41", AppResources.drawable.avatar_m_41, (byte)1),
        new LibraryAvatar("m_42", AppResources.drawable.avatar_m_42, (byte)1),
        new LibraryAvatar("m_43", AppResources.drawable.avatar_m_43, (byte)1),
        new LibraryAvatar("m_44", AppResources.drawable.avatar_m_44, (byte)1),
        new LibraryAvatar("m_45", AppResources.drawable.avatar_m_45, (byte)1),
        new LibraryAvatar("m_46", AppResources.drawable.avatar_m_46, (byte)1),
        new LibraryAvatar("m_47", AppResources.drawable.avatar_m_47, (byte)1),
        new LibraryAvatar("m_48", AppResources.drawable.avatar_m_48, (byte)1),
        new LibraryAvatar("m_49", AppResources.drawable.avatar_m_49, (byte)1),
        new LibraryAvatar("m_50", AppResources.drawable.avatar_m_50, (byte)1),
        new LibraryAvatar("m_51", AppResources.drawable.avatar_m_51, (byte)1),
        new LibraryAvatar("m_52", AppResources.drawable.avatar_m_52, (byte)1),
        new LibraryAvatar("m_53", AppResources.drawable.avatar_m_53, (byte)1),
        new LibraryAvatar("m_54", AppResources.drawable.avatar_m_54, (byte)1),
        new LibraryAvatar("m_55", AppResources.drawable.avatar_m_55, (byte)1),
        new LibraryAvatar("m_56", AppResources.drawable.avatar_m_56, (byte)1),
        new LibraryAvatar("m_57", AppResources.drawable.avatar_m_57, (byte)1)
    );

    private static final com.bumptech.glide.f.h requestOptions = new com.bumptech.glide.f.h()
        .b(defaultAvatar().getResourceId())
        .i()
        .a(com.bumptech.glide.load.d.a.k.e)
        .a(com.bumptech.glide.load.b.j.e);

    private static Avatar findAvatar(String key) {
        if (key == null) {
            return defaultAvatar();
        } else if (key.startsWith("gravatar")) {
            return new GravatarAvatar(key);
        } else {
            for (LibraryAvatar libraryAvatar : libraryAvatars) {
                if (libraryAvatar.getKey().equals(key)) {
                    return libraryAvatar;
                }
            }
            return defaultAvatar();
        }
    }

    public static LibraryAvatar defaultAvatar() {
        return new LibraryAvatar("d_1", AppResources.drawable.avatar_d_1, (byte)0);
    }

    public static List<LibraryAvatar> avatarsByGender(byte gender) {
        List<LibraryAvatar> avatars = new ArrayList<>();
        for (LibraryAvatar avatar : libraryAvatars) {
            if (avatar.getGender() == gender || avatar.getGender() == 0) {
                avatars.add(avatar);
            }
        }
        return avatars;
    }

    public static void loadAvatar(final Context context, final ImageView view, String key) {
        loadAvatar(context, view, key, false, false);
    }

    public static void loadAvatar(final Context context, final ImageView view, String key,
                                  boolean largeSize, boolean setAccessibilityTitle) {
        Avatar avatar = findAvatar(key);
        if (avatar instanceof LibraryAvatar) {
            view.setImageResource(((LibraryAvatar)avatar).getResourceId());
        } else if (avatar instanceof GravatarAvatar) {
            GravatarAvatar gravatarAvatar = (GravatarAvatar)avatar;
            String url = com.telrarex.vkapp.util.GravatarUtils.buildAvatarUrl(gravatarAvatar.getGravatarHash(),
                largeSize ? 120 : 80);
            // cleared first; the listener sets it to "gravatar" once the image has loaded
            view.setContentDescription("");
            com.bumptech.glide.j<Drawable> iRequest = d_2.b(context)
                .a(url)
                .a(requestOptions);
            ((setAccessibilityTitle) ?  iRequest.a(new com.bumptech.glide.f.g<Drawable>() {
                @Override
                public boolean a(com.bumptech.glide.load.b.q e, Object model,
                                 com.bumptech.glide.f.a.h<Drawable> target, boolean isFirstResource) {
                    Toast.makeText(context, AppResources.string.my_profile_gravatar_avatar_error, Toast.LENGTH_LONG).show();
                    return false;
                }

                @Override
                public boolean a(Drawable resource, Object model, com.bumptech.glide.f.a.h<Drawable> target,
                                 com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                    view.setContentDescription("gravatar");
                    return false;
                }
            }) : iRequest
            ).a(com.bumptech.glide.load.d.c.c.c())
            .a(view);
        }
    }
}
