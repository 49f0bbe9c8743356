/*
 * Shows a post's images full screen in a swipeable pager, with up to ten dot indicators and
 * buttons to save or share the image in view. onCreate reads the image list, given as a JSON array
 * string, and the save and share settings from the launching intent. The pager adapter then builds
 * one fragment per image, and a page listener keeps currentIndex in step with the selected page so
 * the buttons act on the visible image. Every image URL passes through ImageProxyUtils with the
 * inUkraine flag before it is loaded, saved or shared.
 */
package com.telrarex.vkapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.util.ImageProxyUtils;
import com.telrarex.vkapp.util.ImageShareUtils;

import java.util.ArrayList;
import java.util.List;

public class FullscreenImageActivity extends FragmentActivity {

    /**
     * Shared by every ImageFragment: black loading and error drawables, the image fitted inside
     * the view without cropping, and Glide's automatic disk cache choice.
     */
    private static final RequestOptions imageOptions = new RequestOptions()
            .error(R.drawable.img_image_not_available_black).placeholder(R.drawable.img_loading_black).centerInside().downsample(DownsampleStrategy.DEFAULT)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    private String applicationFolder, imagePrefix, applicationPackage, textToShare;
    private long postId;
    private boolean inUkraine, hasMultipleImages;
    private ImageButton saveButton, shareButton;

	/**
	 * Index of the page in view. It starts at the clicked image, changes on every page selection,
	 * and is read by the save and share buttons.
	 */
	private int currentIndex = 0;
	/**
	 * Ten dot views from the layout, indexed by page position.
	 */
	private List<ImageView> pointerViews = new ArrayList<>();
	private List<PostImg> images;

	/**
	 * Converts each element of the JSON array into a PostImg. An empty array gives an empty list,
	 * which leaves the pager with no pages.
	 */
	private static List<PostImg> parseImages(String initialImages) {
		List<PostImg> result = new ArrayList<>();
		JsonArray imagesJson = new Gson().fromJson(initialImages, JsonArray.class);
		if (imagesJson.size() > 0) {
			for (JsonElement jsonImage : imagesJson) {
				result.add(new Gson().fromJson(jsonImage, PostImg.class));
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_images);
		Intent intent = getIntent();
		// Defaults to the first image when the extra is absent.
		currentIndex = intent.getIntExtra("clickedImageIndex", 0);

        images = parseImages(intent.getStringExtra("images"));
        // Dots are shown, and saved file names get an index suffix, only when there are two or
        // more images.
        hasMultipleImages = images.size() > 1;

        applicationFolder = intent.getStringExtra("applicationFolder");
        imagePrefix = intent.getStringExtra("applicationImagePrefix");
        applicationPackage = intent.getStringExtra("applicationPackage");
        postId = intent.getLongExtra("postId", 0);
        textToShare = intent.getStringExtra("textToShare");
        // Passed to the URL proxy for every image URL.
        inUkraine = intent.getBooleanExtra("isUA", false);

		pointerViews.add((ImageView) findViewById(R.id.image_pointer1));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer2));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer3));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer4));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer5));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer6));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer7));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer8));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer9));
		pointerViews.add((ImageView) findViewById(R.id.image_pointer10));
		// Must run after both the dot list and images are filled, since it reads both.
		updatePointerVisibility();

        saveButton = (ImageButton) findViewById(R.id.image_btn_save);
        shareButton = (ImageButton) findViewById(R.id.image_btn_share);
		ViewPager pager = (ViewPager) findViewById(R.id.images_pager);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// The page listener is added only after this, so the next call highlights the starting dot
		// itself.
		pager.setCurrentItem(currentIndex);
		updatePointers(currentIndex);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updatePointers(position);
				currentIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		setupButtons();
	}

	/**
	 * Dot i is visible only when there are at least two images and i is below the image count. For
	 * example, three images show dots 0 to 2 and hide 3 to 9, and one image hides all ten. With
	 * more than ten images, only ten dots exist.
	 */
	private void updatePointerVisibility() {
		for (int i = 0; i < 10; i++) {
			pointerViews.get(i).setVisibility(hasMultipleImages && i < images.size() ? View.VISIBLE : View.GONE);
		}
	}

    /**
     * Maps position i to the proxied URL of that image; i must be a valid index into images.
     */
    private String getImageUrl(int i) {
        return ImageProxyUtils.proxyImageUrl(images.get(i).getUrl(), inUkraine);
    }

    private String currentImageUrl() {
        return getImageUrl(currentIndex);
    }


	/**
	 * A static nested class with the default constructor, which the fragment manager needs to
	 * rebuild it later. All its input comes from the "url" argument.
	 */
	public static class ImageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fullscreen_image,
					container, false);
			Bundle args = getArguments();
			String imageUrl = args != null ? args.getString("url") : null;
			ImageView fullImageView = (ImageView) rootView.findViewById(R.id.fullscreen_photo_view);
            // Tapping the image closes the whole activity, but only while the fragment is still
            // attached.
            fullImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			});
            // Cancels any earlier Glide request on this view before starting the new load into it.
            Glide.with(this).clear(fullImageView);
            Glide.with(this).load(imageUrl).apply(FullscreenImageActivity.imageOptions).into(fullImageView);
			return rootView;
		}
	}

	/**
	 * An inner class so it can read images and call getImageUrl. FragmentStatePagerAdapter keeps
	 * only the saved state of off-screen pages, not their fragments.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {


		ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a fresh fragment for each requested position and passes it the proxied URL as
			// an argument.
			Fragment fragment = new ImageFragment();

			Bundle args = new Bundle();
			args.putString("url", getImageUrl(position));
			fragment.setArguments(args);
			return fragment;
		}
	}

	/**
	 * Gives dot position the selected drawable and the other nine the plain one; a position of 10
	 * or more highlights none.
	 */
	private void updatePointers(int position) {
        for (int i = 0; i < 10; i++) {
            pointerViews.get(i).setImageResource(i == position ? R.drawable.image_point_selected : R.drawable.image_point);
        }
    }

    private void setupButtons() {
        final Activity activity = this;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is prefix-postId, with -index added when there are several images. For
                // example, prefix "img", post 42 and the third of four images give "img-42-2".
                String imageName = imagePrefix + "-" + postId + (hasMultipleImages ? "-" + currentIndex : "");
                // The folder extra is passed as the application name argument.
                String applicationName = applicationFolder;
                ImageShareUtils.saveImage(activity, currentImageUrl(), applicationName, imageName);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the visible image's proxied URL together with the share text and package
                // name from the intent.
                ImageShareUtils.shareImage(activity, currentImageUrl(), textToShare, applicationPackage);
            }
        });
    }

}
