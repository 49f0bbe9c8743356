/*
 * Provides app media helpers: it finds or creates a writable public folder, saves a bitmap there
 * as a JPEG and asks the media scanner to index it, and it reads a raw resource into one string.
 * saveBitmap calls getPicturesDir and then scanFile, so it returns false when no folder can be
 * made, the write throws, or the broadcast throws.
 */
package com.telrarex.core.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MediaUtil {

    /**
     * Tries four directories in order until one exists or can be created: Pictures/folder, then
     * Pictures, then DCIM, then Downloads. It returns null only when all four fail. With an empty
     * folder name the first two candidates are the same directory.
     */
    public static File getPicturesDir(String folder) {
        String picDir = Environment.DIRECTORY_PICTURES;
        final String folderDir = picDir + (folder.isEmpty() ? "" : "/" + folder);

        File path = Environment.getExternalStoragePublicDirectory(folderDir);
        if (!path.exists() && !path.mkdirs()) {
            path = Environment.getExternalStoragePublicDirectory(picDir);
        } else {
            return path;
        }

        if (!path.exists() && !path.mkdirs()) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            return path;
        }
        if (!path.exists() && !path.mkdirs()) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return path;
        }
        if (path.exists() || path.mkdirs()) {
            return path;
        }

        return null;
    }

    /**
     * Joins all lines with no separator, because readLine drops line terminators. An IOException
     * while reading returns null instead of partial text.
     */
    public static String readRawResource(Context context, int rawRes) {
        InputStream inputStream = context.getResources().openRawResource(rawRes);

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String receiveString = "";
        StringBuilder stringBuilder = new StringBuilder();

        try {
            while ((receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }
            bufferedReader.close();
        } catch (IOException e) {
            return null;
        }

        return stringBuilder.toString().replaceAll("\n","");
    }


    public static boolean saveBitmap(Context context, Bitmap bmp, String filename, String folder) {
        File picurefile = getPicturesDir(folder);
        if (picurefile == null) return false;
        // The ".jpg" extension is always appended, so pass filename without one. An existing file
        // with that name is overwritten.
        File file = new File(picurefile.getPath(), filename + ".jpg");
        try (FileOutputStream outStream = new FileOutputStream(file)) {

            // Uses quality 90 on the 0 to 100 scale of Bitmap.compress.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return scanFile(context, file);

    }

    public static boolean scanFile(Context context, File file) {
        try {
            Uri mediaScanUri =  Uri.fromFile(file);

            Intent mediaScanIntent;
            // API level 19 and later use the single-file scan action. Older releases broadcast a
            // media-mounted event that carries the file URI instead.
            if (Build.VERSION.SDK_INT >= 19) {
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mediaScanUri);
            } else {
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        mediaScanUri);
            }

            context.sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
