package com.teltavio.lollipop.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The older screens' storage permission: saving pictures and videos to the device's storage needs
 * WRITE_EXTERNAL_STORAGE below Android 10; from Android 10 on, an app writes its media without it.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * True when storage may be written now; otherwise asks for the permission with requestCode
     * (the answer comes to the activity's onRequestPermissionsResult) and gives false.
     */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        return checkStoragePermission(activity, requestCode);
    }

    public static boolean requestIfNeeded(Activity activity, int requestCode) {
        return checkStoragePermission(activity, requestCode);
    }

    public static boolean checkOrRequest(Activity activity, int requestCode) {
        return checkStoragePermission(activity, requestCode);
    }

    public static boolean checkAndRequestPermission(Activity activity, int requestCode) {
        return checkStoragePermission(activity, requestCode);
    }

    /** True when the request answered has results and every permission in it was granted. */
    public static boolean isAllGranted(String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(String[] permissions, int[] grantResults) {
        return isAllGranted(permissions, grantResults);
    }
}
