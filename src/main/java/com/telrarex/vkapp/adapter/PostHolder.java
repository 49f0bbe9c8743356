/*
 * Holds the views of one post row from list_post: text, date, action buttons and counts. It also
 * holds a single-photo view and nine image rows, where row n (2 to 10) holds n image views.
 * collapseRow hides one image group chosen by its image count, and clears that group's Glide loads
 * and drawables.
 */
package com.telrarex.vkapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrarex.vkapp.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class PostHolder {
	static final int layoutId = R.layout.list_post;

	TextView textView;
	TextView showAllTextView;
	TextView dateView;

	ImageView row6Image2;
	ImageView row6Image3;
	ImageView row6Image4;
	ImageView row6Image5;
	ImageView row6Image6;
	ImageView row7Image1;
	ImageView row7Image2;
	ImageView row7Image3;
	ImageView row7Image4;
	ImageView row7Image5;
	ImageView row7Image6;
	ImageView row7Image7;
	ImageView row8Image1;
	ImageView row8Image2;
	ImageView row8Image3;
	ImageView row8Image4;
	ImageView row8Image5;
	ImageView row8Image6;
	ImageView row8Image7;
	ImageView row8Image8;
	ImageView row9Image1;
	ImageView row9Image2;
	ImageView row9Image3;
	ImageView row9Image4;
	ImageView row9Image5;
	ImageView row9Image6;
	ImageView row9Image7;
	ImageView row9Image8;
	ImageView row9Image9;
	ImageView row10Image1;
	ImageView row10Image2;
	ImageView row10Image3;
	ImageView row10Image4;
	ImageView row10Image5;
	ImageView row10Image6;
	ImageView row10Image7;
	ImageView row10Image8;
	ImageView row10Image9;
	ImageView row10Image10;

	ImageButton dislikeButton;
	ImageButton favoriteButton;
	ImageButton menuButton;
	ImageButton playButton;

	TextView commentCountView;
	TextView likeCountView;

	LinearLayout row7Layout;
	LinearLayout row8Layout;
	LinearLayout row9Layout;
	LinearLayout row10Layout;

	LinearLayout row2Layout;
	LinearLayout row3Layout;
	LinearLayout row4Layout;
	LinearLayout row5Layout;
	LinearLayout row6Layout;
	ImageView row2Image2;
	ImageView row2Image1;
	ImageView row3Image3;
	ImageView row3Image2;
	ImageView row3Image1;
	ImageView row4Image4;
	ImageView row4Image3;
	ImageView row4Image2;
	ImageView row4Image1;
	ImageView row5Image5;
	ImageView row5Image4;
	ImageView row5Image3;
	ImageView row5Image2;
	ImageView row5Image1;
	ImageView row6Image1;
	ImageView singlePhoto;

	ImageButton likeButton;
	ImageButton commentButton;

	int imageCount;

	/**
	 * prevRow is an image count: 1 selects the single photo and n from 2 to 10 selects the row of
	 * n images. For example, 3 hides row3Layout and clears its three images, while 0 does nothing.
	 * Values above 10 fall outside the list.
	 */
	void collapseRow(Context context, int prevRow) {

		ImageView singlePhotoView;
		// Rebuilt from the current fields on every call. Index i holds the group with i+1 images,
		// and the single photo view serves as its own container.
		List<ImageGroup> imageGroups = Arrays.asList(
				new ImageGroup(singlePhotoView = singlePhoto, Collections.singletonList(singlePhotoView)),
				new ImageGroup(row2Layout, Arrays.asList(row2Image1, row2Image2)),
				new ImageGroup(row3Layout, Arrays.asList(row3Image1, row3Image2, row3Image3)),
				new ImageGroup(row4Layout, Arrays.asList(row4Image1, row4Image2, row4Image3, row4Image4)),
				new ImageGroup(row5Layout, Arrays.asList(row5Image1, row5Image2, row5Image3, row5Image4, row5Image5)),
				new ImageGroup(row6Layout, Arrays.asList(row6Image1, row6Image2, row6Image3, row6Image4, row6Image5, row6Image6)),
				new ImageGroup(row7Layout, Arrays.asList(row7Image1, row7Image2, row7Image3, row7Image4, row7Image5, row7Image6, row7Image7)),
				new ImageGroup(row8Layout, Arrays.asList(row8Image1, row8Image2, row8Image3, row8Image4, row8Image5, row8Image6, row8Image7, row8Image8)),
				new ImageGroup(row9Layout, Arrays.asList(row9Image1, row9Image2, row9Image3, row9Image4, row9Image5, row9Image6, row9Image7, row9Image8, row9Image9)),
				new ImageGroup(row10Layout, Arrays.asList(row10Image1, row10Image2, row10Image3, row10Image4, row10Image5, row10Image6, row10Image7, row10Image8, row10Image9, row10Image10))
		);
		if (prevRow > 0) {
			ImageGroup previousRow = imageGroups.get(prevRow - 1);
			previousRow.container.setVisibility(View.GONE);
			for (ImageView imageView : previousRow.images) {
				recycleImage(context, imageView);
			}
		}
	}

	/**
	 * Cancels any Glide request on the view and drops its drawable, so the view no longer shows
	 * the old image.
	 */
	private void recycleImage(Context context, ImageView imageView) {
		Glide.with(context).clear(imageView);
		imageView.setImageDrawable(null);
	}

	/**
	 * Pairs a container that is hidden as a whole with the image views inside it that are cleared.
	 */
	private class ImageGroup {
		public ImageGroup(View container, List<ImageView> images) {
			this.container = container;
			this.images = images;
		}

		View container;
		List<ImageView> images;
	}
}
