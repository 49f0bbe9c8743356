/*
 * Opens a post's image from the feed in FullscreenImageActivity. It checks the pager's start page,
 * the pointer row that marks the current page, save and share, and closing by a tap. open() uses
 * ShareImageTest's helpers to put post 1004 with the given images into the feed, taps one image
 * view, and shows the started activity through Host.next. Each test starts and stops its own API
 * server around the run.
 */
package com.telrarex.vkapp;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telrarex.server.ApiServer;
import com.telrarex.vkapp.activity.FullscreenImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageActivityTest {

    /** Taps the given image of a post with these images in the feed. */
    private static FullscreenImageActivity open(int image, String... names) throws Exception {
        // Granting write permission up front lets save write its file without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PostActivity feed = ShareImageTest.feed(ShareImageTest.post(1004, "Views", names));
        ShareImageTest.row(feed, 1004).findViewById(image).performClick();
        // Host.next builds the activity the tap started, so the cast fails if the tap started
        // anything else.
        return (FullscreenImageActivity) Host.next(feed);
    }

    /** The selected pointer; only the first `shown` ones are shown. */
    private static int pointer(FullscreenImageActivity full, int shown) {
        // The pointers are found through image_pointer1's parent, and the loop expects ten
        // children in it.
        ViewGroup pointers = (ViewGroup) full.findViewById(R.id.image_pointer1).getParent();
        int selected = -1;
        for (int i = 0; i < 10; i++) {
            ImageView pointer = (ImageView) pointers.getChildAt(i);
            // Pointers below shown must be visible; those from shown on must be gone.
            assertEquals(i < shown ? View.VISIBLE : View.GONE, pointer.getVisibility());
            // The selected pointer is recognised by the drawable resource it was created from; -1
            // means none.
            if (shadowOf(pointer.getDrawable()).getCreatedFromResId() == R.drawable.image_point_selected) {
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void opensAtTappedImagePointersFollowSaveShareTapCloses() throws Exception {
        ApiServer server = Host.startServer();
        String[] names = new String[10];
        Arrays.setAll(names, i -> "view" + i + ".png");
        // post_image10_3 is the third view of the ten-image grid, so the pager opens at index 2.
        FullscreenImageActivity full = open(R.id.post_image10_3, names);
        ViewPager pager = full.findViewById(R.id.images_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, pointer(full, 10));
        pager.setCurrentItem(4);
        assertEquals(4, pointer(full, 10));

        full.findViewById(R.id.image_btn_save).performClick();
        // The saved name carries the post id and the page index, 4. Saving finishes later, so the
        // test waits for the file.
        Host.await(() -> ShareImageTest.saved("vkapp-1004-4.jpg").exists());
        full.findViewById(R.id.image_btn_share).performClick();
        assertEquals("Views", ShareImageTest.shared(full).getStringExtra(Intent.EXTRA_TEXT));

        // instantiateItem returns the page fragment, whose url argument ends with the fifth name,
        // view4.png.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 4);
        assertTrue(page.getArguments().getString("url").endsWith("view4.png"));
        page.getView().findViewById(R.id.fullscreen_photo_view).performClick();
        assertTrue(full.isFinishing());
        server.stop();
    }

    @Test
    public void singleImageHasNoPointersAndSavesWithoutIndex() throws Exception {
        ApiServer server = Host.startServer();
        FullscreenImageActivity full = open(R.id.post_image, "one.png");
        // With 0 shown, all ten pointers must be gone; the selected index is not used.
        pointer(full, 0);
        full.findViewById(R.id.image_btn_save).performClick();
        // With a single image, the saved name has no page index.
        Host.await(() -> ShareImageTest.saved("vkapp-1004.jpg").exists());
        server.stop();
    }
}
