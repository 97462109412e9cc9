package app.media;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class PictureFiles {
    /**
     * Builds <Pictures>/LOLLIPOP/<name>.jpg. Returns null if external storage isn't mounted or the
     * folder can't be made. The image file itself is not created.
     */
    public static File getPictureFile(String str) {
        String str2;
        File file;
        String str3 = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LOLLIPOP");
            if (!file.mkdirs() && !file.exists()) {
                file = null;
            }
        } else {
            file = null;
        }
        if (file != null) {
            str2 = file.getAbsoluteFile() + "/" + str + ".jpg";
        } else {
            str2 = null;
        }
        if (!TextUtils.isEmpty(str2)) {
            str3 = str2;
        }
        if (str3 != null) {
            return new File(str3);
        }
        return null;
    }
}
