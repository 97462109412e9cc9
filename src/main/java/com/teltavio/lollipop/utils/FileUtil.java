package com.teltavio.lollipop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.media.MediaUtils;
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

    /**
     * A new name for an upload: type 1 is a video (.mp4), any other type a picture (.jpg).
     */
    public static String createFileName(int type) {
        boolean video = type == 1;
        return MediaUtils.INSTANCE.buildFileName(video ? "VID" : "IMG", "", System.currentTimeMillis())
                + (video ? ".mp4" : ".jpg");
    }

    /** The last path segment of url, e.g. clip.jpg for https://host/files/clip.jpg. */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * The picture at uri (a content or file uri, or a plain path) as JPEG bytes, scaled down to fit
     * within maxWidth x maxHeight; null when it can't be read.
     */
    public static byte[] readScaledImage(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = openImage(context, uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Halve while the decoded picture would still cover the box, then scale the rest.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = openImage(context, uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
            if (ratio < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                        Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static InputStream openImage(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
