/*
 * Builds a .jpg path in a LOLLIPOP folder under the public Pictures directory without creating the
 * file, e.g. name snap gives .../Pictures/LOLLIPOP/snap.jpg. Returns null when external storage is
 * not mounted or the folder cannot be made.
 */
package app.media;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class PictureFiles {
    public static File getPictureFile(String name) {
        String path;
        File file;
        String nonEmptyPath = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LOLLIPOP");
            // mkdirs returns false for a folder that already exists, so the exists check keeps
            // that case.
            if (!file.mkdirs() && !file.exists()) {
                file = null;
            }
        } else {
            file = null;
        }
        if (file != null) {
            path = file.getAbsoluteFile() + "/" + name + ".jpg";
        } else {
            path = null;
        }
        if (!TextUtils.isEmpty(path)) {
            nonEmptyPath = path;
        }
        if (nonEmptyPath != null) {
            return new File(nonEmptyPath);
        }
        return null;
    }
}
