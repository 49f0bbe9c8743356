/*
 * Shares or saves the image behind a URL. URLs containing /doc are handed to ImageShareTask or
 * GifSaveTask; any other URL is fetched as a Bitmap through Glide, whose callback either writes a
 * JPEG into the cache and passes a FileProvider content URI to AppSharer, or saves the bitmap with
 * MediaUtil. Saving first requires the storage permission, while sharing does not check it.
 */
package com.telrarex.vkapp.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telrarex.core.storage.AppSharer;
import com.telrarex.core.storage.MediaUtil;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.task.GifSaveTask;
import com.telrarex.vkapp.task.ImageShareTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ImageShareUtils {

    public static void shareImage(Activity activity, String url, String shareTitle, String authority) {
        if (ListUtils.isDocumentUrl(url)) {
            ImageShareTask imageShareTask = new ImageShareTask(activity, shareTitle, authority);
            imageShareTask.execute(url);
        }
        else {
            // Glide is bound to the application context, so leaving the activity does not cancel
            // the load; the callback still uses the activity for the cache directory and sharing.
            Glide.with(activity.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            try {
                                File sharedFolder = new File(activity.getCacheDir(), "images");
                                // mkdirs returns false when the folder already exists, so its
                                // result is ignored; a real failure shows up as an exception when
                                // the file is opened and ends in the catch.
                                sharedFolder.mkdirs();
                                // nextInt(40) yields 0 to 39, so the folder holds at most 40 share
                                // files and a repeated number overwrites the older file.
                                int rand = new Random().nextInt(40);
                                String fileName = rand + ".jpg";
                                String filePath = sharedFolder + "/" + fileName;
                                FileOutputStream stream = new FileOutputStream(filePath);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                // The stream is closed before the URI is built so the file is
                                // complete when the receiving app reads it.
                                stream.close();
                                File sharedImage = new File(filePath);
                                // The authority must match a FileProvider declared as the given
                                // prefix plus .fileprovider; getUriForFile throws for an unmatched
                                // authority or a path outside its configured roots, which the
                                // catch turns into the toast.
                                Uri uri = FileProvider.getUriForFile(activity,
                                        authority + ".fileprovider",
                                        sharedImage);
                                if (uri.getPath() != null && !uri.getPath().equals("")) {
                                    AppSharer appSharer = new AppSharer(activity);
                                    appSharer.share(uri, shareTitle);
                                }
                                else {
                                    Toast.makeText(activity.getApplicationContext(),
                                            R.string.msg_image_cannot_be_saved_in_tmp,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception ex) {
                                Toast.makeText(activity.getApplicationContext(),
                                        R.string.msg_image_cannot_be_saved_in_tmp,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    public static void saveImage(final Activity activity, String url, final String folder, final String fileName) {
        // Returns false when the permission is missing and has just been requested; nothing is
        // saved then and the user has to start the save again after granting.
        if (PermissionUtils.requestStoragePermission(activity)) {
            if (ListUtils.isDocumentUrl(url)) {
                GifSaveTask gifSaveTask = new GifSaveTask(activity, fileName, folder);
                gifSaveTask.execute(url);
            }
            else {
                Glide.with(activity.getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                boolean saved = MediaUtil.saveBitmap(activity,
                                        bitmap,
                                        fileName,
                                        folder);
                                Toast.makeText(activity.getApplicationContext(),
                                        saved ? R.string.msg_image_saved : R.string.msg_image_unavailable,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }
}
