/*
 * Resolves app storage paths: fixed subfolders of the internal files directory chosen by a numeric
 * code, a Lollipop folder inside public Downloads, and single-level directory creation.
 */
package app.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageDirs {
    /**
     * Codes 1 to 5 map to database, models, record, sensors and image, e.g. 3 gives
     * filesDir/record; any other code returns the files directory with a trailing slash. No folder
     * is created.
     */
    public static String getSubDirPath(Context context, int i) {
        switch (i) {
            case 1:
                return context.getFilesDir().getAbsolutePath() + "/database";
            case 2:
                return context.getFilesDir().getAbsolutePath() + "/models";
            case 3:
                return context.getFilesDir().getAbsolutePath() + "/record";
            case 4:
                return context.getFilesDir().getAbsolutePath() + "/sensors";
            case 5:
                return context.getFilesDir().getAbsolutePath() + "/image";
            default:
                return context.getFilesDir().getAbsolutePath() + "/";
        }
    }

    /**
     * Creates Downloads and then Lollipop when missing, ignoring mkdirs results, so the returned
     * folder may not exist.
     */
    public static File getLollipopDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, "Lollipop");
        if (!file2.exists()) {
            file2.mkdirs();
        }
        return file2;
    }

    /**
     * Returns false when the path already exists, as file or folder; mkdir makes only one level,
     * so it also fails when the parent is missing.
     */
    public static boolean makeDir(String str) {
        File file = new File(str);
        if (file.exists()) {
            return false;
        }
        boolean mkdir = file.mkdir();
        file.getAbsolutePath();
        return mkdir;
    }
}
