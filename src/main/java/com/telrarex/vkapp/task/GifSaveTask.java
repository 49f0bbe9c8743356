/*
 * Saves a remote image as a .gif file in two steps. Glide downloads the URL in doInBackground.
 * onPostExecute then copies the resulting file into a pictures folder, registers the copy with the
 * media scanner and shows a toast for success or failure. Only the first execute argument is used.
 */
package com.telrarex.vkapp.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telrarex.core.storage.MediaUtil;
import com.telrarex.vkapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GifSaveTask extends AsyncTask<String, Integer, File> {
    private final Activity activity;
    private final String folder;
    private final String fileName;

    /**
     * fileName is given without an extension, and ".gif" is appended; folder is resolved through
     * MediaUtil.getPicturesDir.
     */
    public GifSaveTask(Activity activity, String fileName, String folder) {
        this.activity = activity;
        this.fileName = fileName;
        this.folder = folder;
    }

    private void showToast(int resId) {
        Toast.makeText(activity,  activity.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocks on Glide's future, so it must run on the background thread. Any exception becomes
     * null, which saveGif reports as a load failure.
     */
    protected File downloadGif(String... urls) {
        String imageUrl = urls[0];
        try {
            // Integer.MIN_VALUE requests the original image size
            return Glide.with(activity).download(imageUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            return null;
        }
    }

    protected void saveGif(File image) {
        int i;
        if (image == null) {
            showToast(R.string.msg_image_cannot_be_loaded);
            return;
        }
        try {
            // The buffer is sized to the whole downloaded file, so one read usually copies all of
            // it.
            byte[] bArr = new byte[((int) image.length())];
            InputStream inputStream = new FileInputStream(image);
            File file = new File(MediaUtil.getPicturesDir(folder), fileName + ".gif");
            OutputStream fileOutputStream = new FileOutputStream(file);
            // Each chunk read is written, until read returns -1; then the streams are closed, the
            // file is scanned and the success toast is shown.
            do {
                i = inputStream.read(bArr);
                if (i != -1) {
                    fileOutputStream.write(bArr, 0, i);
                } else {
                    fileOutputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    MediaUtil.scanFile(activity, file);
                    showToast(R.string.msg_image_saved);
                    return;
                }
            } while (i != -1);
        } catch (IOException e) {
            showToast(R.string.msg_image_cannot_be_loaded);
            e.printStackTrace();
        }
    }

    @Override
    protected File doInBackground(String[] params) {
        return downloadGif(params);
    }

    @Override
    protected void onPostExecute(File result) {
        saveGif(result);
    }
}
