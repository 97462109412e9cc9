package com.teltavio.lollipop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.media.StorageDirs;

/**
 * Files the older photo and video screens save for the user: they go to the app's public folder
 * (Downloads/Lollipop) and are handed to the media scanner so galleries show them.
 */
public class FileUtil {

    /** The file named fileName in the app's public folder. */
    private static File getSaveFile(String fileName) {
        return new File(StorageDirs.getLollipopDir(), fileName);
    }

    /**
     * Downloads url into the app's public folder as fileName and returns the saved file's path.
     * A failed download leaves no partial file behind.
     */
    public static String downloadFile(String url, String fileName) throws IOException {
        File file = getSaveFile(fileName);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("download failed: HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                out.close();
                file.delete();
                throw e;
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes bitmap as a JPEG named fileName into the app's public folder and returns its path,
     * or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File file = getSaveFile(fileName);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Asks the media scanner to add the file at path to the device's media store. */
    public static void scanFile(Context context, String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
