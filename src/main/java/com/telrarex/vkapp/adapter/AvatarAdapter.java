/*
 * Supplies built-in avatar images to an adapter view from a list of LibraryAvatar entries. Each
 * avatar's drawable resource id serves both as its item id and as the image shown.
 */
package com.telrarex.vkapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telrarex.vkapp.model.avatar.LibraryAvatar;

import java.util.List;

public class AvatarAdapter extends BaseAdapter {
    private List<LibraryAvatar> avatars;
    private Context context;

    public AvatarAdapter(Context context, List<LibraryAvatar> avatars) {
        this.context = context;
        this.avatars = avatars;
    }

    @Override
    public int getCount() {
        return avatars.size();
    }

    @Override
    public Object getItem(int i) {
        return avatars.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The resource id doubles as the item id.
        return avatars.get(i).getResourceId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // New cells are 300 by 300 pixels, centre-cropped and padded by 8. Recycled cells keep
        // these settings and only get a new image.
        if (view == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) view;
        }
        imageView.setImageResource(avatars.get(i).getResourceId());
        return imageView;
    }
}
