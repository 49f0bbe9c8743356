/*
 * Resolves stored avatar keys to images and puts them into an ImageView. findAvatar turns a key
 * into a bundled LibraryAvatar from the static list or a new GravatarAvatar, and falls back to a
 * fresh default avatar for null or unknown keys. loadAvatar sets bundled drawables directly, while
 * a Gravatar key becomes a URL fetched through Glide with the shared request options, whose error
 * image is the default avatar. avatarsByGender filters the same list and keeps the genderless
 * default entry in every result.
 */
package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.RequestBuilder;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.model.Gender;
import com.telrarex.vkapp.model.avatar.Avatar;
import com.telrarex.vkapp.model.avatar.GravatarAvatar;
import com.telrarex.vkapp.model.avatar.LibraryAvatar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarLoader {

    /**
     * Bundled avatars in display order: the default entry first, then 63 female and 57 male
     * entries, 121 in all. Arrays.asList gives a fixed-size list, so add or remove throws, but
     * set() still works and would change what every caller sees. Keys must stay unique, since
     * findAvatar returns the first exact match.
     */
    public static List<LibraryAvatar> libraryAvatars = Arrays.asList(
        defaultAvatar(),
        new LibraryAvatar("f_1", R.drawable.avatar_f_1, Gender.FEMALE),
        new LibraryAvatar("f_2", R.drawable.avatar_f_2, Gender.FEMALE),
        new LibraryAvatar("f_3", R.drawable.avatar_f_3, Gender.FEMALE),
        new LibraryAvatar("f_4", R.drawable.avatar_f_4, Gender.FEMALE),
        new LibraryAvatar("f_5", R.drawable.avatar_f_5, Gender.FEMALE),
        new LibraryAvatar("f_6", R.drawable.avatar_f_6, Gender.FEMALE),
        new LibraryAvatar("f_7", R.drawable.avatar_f_7, Gender.FEMALE),
        new LibraryAvatar("f_8", R.drawable.avatar_f_8, Gender.FEMALE),
        new LibraryAvatar("f_9", R.drawable.avatar_f_9, Gender.FEMALE),
        new LibraryAvatar("f_10", R.drawable.avatar_f_10, Gender.FEMALE),
        new LibraryAvatar("f_11", R.drawable.avatar_f_11, Gender.FEMALE),
        new LibraryAvatar("f_12", R.drawable.avatar_f_12, Gender.FEMALE),
        new LibraryAvatar("f_13", R.drawable.avatar_f_13, Gender.FEMALE),
        new LibraryAvatar("f_14", R.drawable.avatar_f_14, Gender.FEMALE),
        new LibraryAvatar("f_15", R.drawable.avatar_f_15, Gender.FEMALE),
        new LibraryAvatar("f_16", R.drawable.avatar_f_16, Gender.FEMALE),
        new LibraryAvatar("f_17", R.drawable.avatar_f_17, Gender.FEMALE),
        new LibraryAvatar("f_18", R.drawable.avatar_f_18, Gender.FEMALE),
        new LibraryAvatar("f_19", R.drawable.avatar_f_19, Gender.FEMALE),
        new LibraryAvatar("f_20", R.drawable.avatar_f_20, Gender.FEMALE),
        new LibraryAvatar("f_21", R.drawable.avatar_f_21, Gender.FEMALE),
        new LibraryAvatar("f_22", R.drawable.avatar_f_22, Gender.FEMALE),
        new LibraryAvatar("f_23", R.drawable.avatar_f_23, Gender.FEMALE),
        new LibraryAvatar("f_24", R.drawable.avatar_f_24, Gender.FEMALE),
        new LibraryAvatar("f_25", R.drawable.avatar_f_25, Gender.FEMALE),
        new LibraryAvatar("f_26", R.drawable.avatar_f_26, Gender.FEMALE),
        new LibraryAvatar("f_27", R.drawable.avatar_f_27, Gender.FEMALE),
        new LibraryAvatar("f_28", R.drawable.avatar_f_28, Gender.FEMALE),
        new LibraryAvatar("f_29", R.drawable.avatar_f_29, Gender.FEMALE),
        new LibraryAvatar("f_30", R.drawable.avatar_f_30, Gender.FEMALE),
        new LibraryAvatar("f_31", R.drawable.avatar_f_31, Gender.FEMALE),
        new LibraryAvatar("f_32", R.drawable.avatar_f_32, Gender.FEMALE),
        new LibraryAvatar("f_33", R.drawable.avatar_f_33, Gender.FEMALE),
        new LibraryAvatar("f_34", R.drawable.avatar_f_34, Gender.FEMALE),
        new LibraryAvatar("f_35", R.drawable.avatar_f_35, Gender.FEMALE),
        new LibraryAvatar("f_36", R.drawable.avatar_f_36, Gender.FEMALE),
        new LibraryAvatar("f_37", R.drawable.avatar_f_37, Gender.FEMALE),
        new LibraryAvatar("f_38", R.drawable.avatar_f_38, Gender.FEMALE),
        new LibraryAvatar("f_39", R.drawable.avatar_f_39, Gender.FEMALE),
        new LibraryAvatar("f_40", R.drawable.avatar_f_40, Gender.FEMALE),
        new LibraryAvatar("f_41", R.drawable.avatar_f_41, Gender.FEMALE),
        new LibraryAvatar("f_42", R.drawable.avatar_f_42, Gender.FEMALE),
        new LibraryAvatar("f_43", R.drawable.avatar_f_43, Gender.FEMALE),
        new LibraryAvatar("f_44", R.drawable.avatar_f_44, Gender.FEMALE),
        new LibraryAvatar("f_45", R.drawable.avatar_f_45, Gender.FEMALE),
        new LibraryAvatar("f_46", R.drawable.avatar_f_46, Gender.FEMALE),
        new LibraryAvatar("f_47", R.drawable.avatar_f_47, Gender.FEMALE),
        new LibraryAvatar("f_48", R.drawable.avatar_f_48, Gender.FEMALE),
        new LibraryAvatar("f_49", R.drawable.avatar_f_49, Gender.FEMALE),
        new LibraryAvatar("f_50", R.drawable.avatar_f_50, Gender.FEMALE),
        new LibraryAvatar("f_51", R.drawable.avatar_f_51, Gender.FEMALE),
        new LibraryAvatar("f_52", R.drawable.avatar_f_52, Gender.FEMALE),
        new LibraryAvatar("f_53", R.drawable.avatar_f_53, Gender.FEMALE),
        new LibraryAvatar("f_54", R.drawable.avatar_f_54, Gender.FEMALE),
        new LibraryAvatar("f_55", R.drawable.avatar_f_55, Gender.FEMALE),
        new LibraryAvatar("f_56", R.drawable.avatar_f_56, Gender.FEMALE),
        new LibraryAvatar("f_57", R.drawable.avatar_f_57, Gender.FEMALE),
        new LibraryAvatar("f_58", R.drawable.avatar_f_58, Gender.FEMALE),
        new LibraryAvatar("f_59", R.drawable.avatar_f_59, Gender.FEMALE),
        new LibraryAvatar("f_60", R.drawable.avatar_f_60, Gender.FEMALE),
        new LibraryAvatar("f_61", R.drawable.avatar_f_61, Gender.FEMALE),
        new LibraryAvatar("f_62", R.drawable.avatar_f_62, Gender.FEMALE),
        new LibraryAvatar("f_63", R.drawable.avatar_f_63, Gender.FEMALE),
        new LibraryAvatar("m_1", R.drawable.avatar_m_1, Gender.MALE),
        new LibraryAvatar("m_2", R.drawable.avatar_m_2, Gender.MALE),
        new LibraryAvatar("m_3", R.drawable.avatar_m_3, Gender.MALE),
        new LibraryAvatar("m_4", R.drawable.avatar_m_4, Gender.MALE),
        new LibraryAvatar("m_5", R.drawable.avatar_m_5, Gender.MALE),
        new LibraryAvatar("m_6", R.drawable.avatar_m_6, Gender.MALE),
        new LibraryAvatar("m_7", R.drawable.avatar_m_7, Gender.MALE),
        new LibraryAvatar("m_8", R.drawable.avatar_m_8, Gender.MALE),
        new LibraryAvatar("m_9", R.drawable.avatar_m_9, Gender.MALE),
        new LibraryAvatar("m_10", R.drawable.avatar_m_10, Gender.MALE),
        new LibraryAvatar("m_11", R.drawable.avatar_m_11, Gender.MALE),
        new LibraryAvatar("m_12", R.drawable.avatar_m_12, Gender.MALE),
        new LibraryAvatar("m_13", R.drawable.avatar_m_13, Gender.MALE),
        new LibraryAvatar("m_14", R.drawable.avatar_m_14, Gender.MALE),
        new LibraryAvatar("m_15", R.drawable.avatar_m_15, Gender.MALE),
        new LibraryAvatar("m_16", R.drawable.avatar_m_16, Gender.MALE),
        new LibraryAvatar("m_17", R.drawable.avatar_m_17, Gender.MALE),
        new LibraryAvatar("m_18", R.drawable.avatar_m_18, Gender.MALE),
        new LibraryAvatar("m_19", R.drawable.avatar_m_19, Gender.MALE),
        new LibraryAvatar("m_20", R.drawable.avatar_m_20, Gender.MALE),
        new LibraryAvatar("m_21", R.drawable.avatar_m_21, Gender.MALE),
        new LibraryAvatar("m_22", R.drawable.avatar_m_22, Gender.MALE),
        new LibraryAvatar("m_23", R.drawable.avatar_m_23, Gender.MALE),
        new LibraryAvatar("m_24", R.drawable.avatar_m_24, Gender.MALE),
        new LibraryAvatar("m_25", R.drawable.avatar_m_25, Gender.MALE),
        new LibraryAvatar("m_26", R.drawable.avatar_m_26, Gender.MALE),
        new LibraryAvatar("m_27", R.drawable.avatar_m_27, Gender.MALE),
        new LibraryAvatar("m_28", R.drawable.avatar_m_28, Gender.MALE),
        new LibraryAvatar("m_29", R.drawable.avatar_m_29, Gender.MALE),
        new LibraryAvatar("m_30", R.drawable.avatar_m_30, Gender.MALE),
        new LibraryAvatar("m_31", R.drawable.avatar_m_31, Gender.MALE),
        new LibraryAvatar("m_32", R.drawable.avatar_m_32, Gender.MALE),
        new LibraryAvatar("m_33", R.drawable.avatar_m_33, Gender.MALE),
        new LibraryAvatar("m_34", R.drawable.avatar_m_34, Gender.MALE),
        new LibraryAvatar("m_35", R.drawable.avatar_m_35, Gender.MALE),
        new LibraryAvatar("m_36", R.drawable.avatar_m_36, Gender.MALE),
        new LibraryAvatar("m_37", R.drawable.avatar_m_37, Gender.MALE),
        new LibraryAvatar("m_38", R.drawable.avatar_m_38, Gender.MALE),
        new LibraryAvatar("m_39", R.drawable.avatar_m_39, Gender.MALE),
        new LibraryAvatar("m_40", R.drawable.avatar_m_40, Gender.MALE),
        new LibraryAvatar("m_41", R.drawable.avatar_m_41, Gender.MALE),
        new LibraryAvatar("m_42", R.drawable.avatar_m_42, Gender.MALE),
        new LibraryAvatar("m_43", R.drawable.avatar_m_43, Gender.MALE),
        new LibraryAvatar("m_44", R.drawable.avatar_m_44, Gender.MALE),
        new LibraryAvatar("m_45", R.drawable.avatar_m_45, Gender.MALE),
        new LibraryAvatar("m_46", R.drawable.avatar_m_46, Gender.MALE),
        new LibraryAvatar("m_47", R.drawable.avatar_m_47, Gender.MALE),
        new LibraryAvatar("m_48", R.drawable.avatar_m_48, Gender.MALE),
        new LibraryAvatar("m_49", R.drawable.avatar_m_49, Gender.MALE),
        new LibraryAvatar("m_50", R.drawable.avatar_m_50, Gender.MALE),
        new LibraryAvatar("m_51", R.drawable.avatar_m_51, Gender.MALE),
        new LibraryAvatar("m_52", R.drawable.avatar_m_52, Gender.MALE),
        new LibraryAvatar("m_53", R.drawable.avatar_m_53, Gender.MALE),
        new LibraryAvatar("m_54", R.drawable.avatar_m_54, Gender.MALE),
        new LibraryAvatar("m_55", R.drawable.avatar_m_55, Gender.MALE),
        new LibraryAvatar("m_56", R.drawable.avatar_m_56, Gender.MALE),
        new LibraryAvatar("m_57", R.drawable.avatar_m_57, Gender.MALE)
    );

    /**
     * Shared by every Gravatar load, so a failed download shows the default avatar's drawable.
     * Calling defaultAvatar() during class initialization works because it reads no static field,
     * so its position relative to libraryAvatars does not matter.
     */
    private static final RequestOptions requestOptions = new RequestOptions()
        .error(defaultAvatar().getResourceId())
        .optionalCenterInside()
        .downsample(DownsampleStrategy.CENTER_OUTSIDE)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * Chooses by precedence: null gives the default, any key starting with "gravatar" becomes a
     * new GravatarAvatar without further checks, and any other key is matched exactly and
     * case-sensitively against the library keys. For example "m_3" returns the shared list entry
     * itself, so its Lombok setters would change the list, while "M_3" falls through to a fresh
     * default.
     */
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
            // An unknown key is not an error; the default image is shown instead, so a key removed
            // from the list degrades to the default avatar.
            return defaultAvatar();
        }
    }

    /**
     * Builds a new instance on each call rather than returning the list's first entry; Lombok
     * equality on key, resource id and gender still makes it equal to that entry.
     */
    public static LibraryAvatar defaultAvatar() {
        return new LibraryAvatar("d_1", R.drawable.avatar_d_1, Gender.EMPTY);
    }

    /**
     * Returns a new list, in libraryAvatars order, of entries whose gender matches or is
     * Gender.EMPTY, so the default entry is always included and comes first. For Gender.FEMALE the
     * result starts with the default entry, then f_1 through f_63; callers may change it without
     * touching the shared list.
     */
    public static List<LibraryAvatar> avatarsByGender(byte gender) {
        List<LibraryAvatar> avatars = new ArrayList<>();
        for (LibraryAvatar avatar : libraryAvatars) {
            if (avatar.getGender() == gender || avatar.getGender() == Gender.EMPTY) {
                avatars.add(avatar);
            }
        }
        return avatars;
    }

    /**
     * Small-size load with no listener, so no error toast appears and the content description
     * stays empty after a Gravatar load.
     */
    public static void loadAvatar(final Context context, final ImageView view, String key) {
        loadAvatar(context, view, key, false, false);
    }

    /**
     * Library avatars are set synchronously from their drawable, while Gravatar avatars start an
     * asynchronous Glide request; setAccessibilityTitle decides whether a listener is attached.
     * findAvatar returns only these two types, and any other subtype would leave the view
     * unchanged.
     */
    public static void loadAvatar(final Context context, final ImageView view, String key,
                                  boolean largeSize, boolean setAccessibilityTitle) {
        Avatar avatar = findAvatar(key);
        if (avatar instanceof LibraryAvatar) {
            view.setImageResource(((LibraryAvatar)avatar).getResourceId());
        } else if (avatar instanceof GravatarAvatar) {
            GravatarAvatar gravatarAvatar = (GravatarAvatar)avatar;
            // The prefix is removed by getGravatarHash before the URL is built; largeSize requests
            // size 120, otherwise 80.
            String url = GravatarUtils.buildAvatarUrl(gravatarAvatar.getGravatarHash(),
                largeSize ? 120 : 80);
            // cleared first; the listener sets it to "gravatar" once the image has loaded
            view.setContentDescription("");
            // The ternary below yields a RequestBuilder<Drawable> in both branches, so the
            // cross-fade transition and into(view) apply whether or not the listener is attached;
            // into binds the request to this view.
            RequestBuilder<Drawable> iRequest = Glide.with(context)
                .load(url)
                .apply(requestOptions);
            ((setAccessibilityTitle) ?  iRequest.listener(new RequestListener<Drawable>() {
                // Runs only for callers that asked for the accessibility title, so only they see
                // the toast about a failed Gravatar load.
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                 Target<Drawable> target, boolean isFirstResource) {
                    Toast.makeText(context, R.string.my_profile_gravatar_avatar_error, Toast.LENGTH_LONG).show();
                    // Returning false lets Glide continue its normal failure handling, which puts
                    // the error drawable from requestOptions into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    // Set only after a successful load, so a screen reader hears "gravatar" only
                    // once the image has loaded; after a failure the description stays empty.
                    view.setContentDescription("gravatar");
                    // Returning false lets Glide deliver the drawable to the view with the
                    // cross-fade; returning true would leave the view unchanged.
                    return false;
                }
            }) : iRequest
            ).transition(DrawableTransitionOptions.withCrossFade())
            .into(view);
        }
    }
}
