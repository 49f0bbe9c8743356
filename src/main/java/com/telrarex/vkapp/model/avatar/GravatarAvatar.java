/*
 * Avatar whose key carries a prefix; getGravatarHash strips it through GravatarUtils so that
 * AvatarLoader can build the image URL.
 */
package com.telrarex.vkapp.model.avatar;

import com.telrarex.vkapp.util.GravatarUtils;

public class GravatarAvatar extends Avatar {
    public GravatarAvatar(String key) {
        super(key);
    }

    public String getGravatarHash() {
        return GravatarUtils.removePrefix(getKey());
    }
}
