package app.media;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionHelper {
    /**
     * Returns true only if every permission is already granted. Otherwise it requests the whole
     * array, including granted entries, with requestCode and returns false. An empty array
     * returns true.
     */
    public static boolean checkOrRequestPermissions(Activity activity, int requestCode, String[] permissions) {
        boolean anyMissing = false;
        for (String permission : permissions) {
            if ((activity != null && activity.checkSelfPermission(permission) != 0) || (activity == null && androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != 0)) {
                anyMissing = true;
            }
        }
        if (anyMissing) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
        return true;
    }
}
