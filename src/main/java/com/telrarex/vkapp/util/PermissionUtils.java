/*
 * Checks runtime permissions before storage or account access; when a permission is missing it
 * requests it, shows a toast and returns false, so callers abort and the user retries after
 * answering the system dialog.
 */
package com.telrarex.vkapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telrarex.vkapp.R;

public class PermissionUtils {

    public static boolean requestStoragePermission(Activity activity) {
        // Below API 23 permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is shared with the accounts request, so an
                // onRequestPermissionsResult handler cannot tell them apart by code.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                // The toast appears alongside the system dialog; the result of the request is not
                // awaited here.
                Toast.makeText(activity, activity.getString(R.string.msg_image_permission), Toast.LENGTH_LONG).show();
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }

    public static boolean requestAccountsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        1);
                Toast.makeText(activity, activity.getString(R.string.msg_account_permission), Toast.LENGTH_LONG).show();
                return false;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }
}
