package app.media;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionHelper {
    /**
     * Returns true only if every permission is already granted. Otherwise it requests the whole
     * array, including granted entries, with request code i and returns false. An empty array
     * returns true.
     */
    public static boolean checkOrRequestPermissions(Activity activity, int i, String[] strArr) {
        boolean z = false;
        for (String str : strArr) {
            if ((activity != null && activity.checkSelfPermission(str) != 0) || (activity == null && androidx.core.content.ContextCompat.checkSelfPermission(activity, str) != 0)) {
                z = true;
            }
        }
        if (z) {
            ActivityCompat.requestPermissions(activity, strArr, i);
            return false;
        }
        return true;
    }
}
