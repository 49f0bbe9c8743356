/*
 * Shares a remote image with other apps. Glide downloads the URL in doInBackground, using the
 * application context and the shared options. onPostExecute then copies the file into the cache's
 * "images" folder, turns it into a FileProvider content URI and passes the URI and the share text
 * to AppSharer. A failed download or copy shows a toast instead.
 */
package com.telrarex.vkapp.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.telrarex.core.storage.AppSharer;
import com.telrarex.vkapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class ImageShareTask extends AsyncTask<String, Integer, File> {
    /**
     * Shared by every task: the image is scaled to fit inside its bounds with default
     * downsampling, and Glide picks the disk caching.
     */
    private final static RequestOptions REQUEST_OPTIONS = new RequestOptions().centerInside()
            .downsample(DownsampleStrategy.DEFAULT)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    private final Activity activity;
    private String authority;
    private String shareText;

    /**
     * authority is a prefix: ".fileprovider" is appended, so a provider must be declared under
     * that name whose paths cover the cache "images" folder.
     */
    public ImageShareTask(Activity activity, String shareText, String authority) {
        this.activity = activity;
        this.shareText = shareText;
        this.authority = authority;
    }

    private void showToast(int resId) {
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
    }

    protected File downloadImage(String... urls) {
        String imageUrl = urls[0];
        try {
            // Integer.MIN_VALUE requests the original image size
            return Glide.with(activity.getApplicationContext())
                    .download(imageUrl)
                    .apply(REQUEST_OPTIONS)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
            return null;
        }
    }

    protected void shareImage(File image) {
        if (image == null) {
            showToast(R.string.msg_image_unavailable);
            return;
        }
        try {
            File imageFolder = new File(activity.getCacheDir(), "images");
            // mkdirs simply returns false when the folder already exists, and the copy still goes
            // ahead.
            imageFolder.mkdirs();
            Random random = new Random();
            // The name comes from 20 values, img_0.gif to img_19.gif. At most 20 copies collect in
            // the cache, and a new share can overwrite an older file with the same number.
            String fileName = "img_" + random.nextInt(20) + ".gif";
            File file = new File(imageFolder, fileName);

            byte[] bFile = new byte[((int) image.length())];
            InputStream inputStream = new FileInputStream(image);
            OutputStream fileOutputStream = new FileOutputStream(file);
            int i;
            // Reads in chunks the size of the whole file until -1, so a single pass usually copies
            // everything.
            while ((i = inputStream.read(bFile)) != -1) {
                fileOutputStream.write(bFile, 0, i);
            }
            fileOutputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // A content URI gives the receiving app read access through the provider, instead of a
            // raw file path.
            Uri fileUri = FileProvider.getUriForFile(activity, authority + ".fileprovider", file);
            new AppSharer(activity).share(fileUri, shareText);
        } catch (IOException e) {
            showToast(R.string.msg_image_unavailable);
            e.printStackTrace();
        }
    }

    @Override
    protected File doInBackground(String[] params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(File result) {
        shareImage(result);
    }
}
