/*
 * Finds local photos whose type is still 0, downloads each image, reads its EXIF user comment, and
 * records the matching tag both in the local photo row and on the server. onStartCommand starts an
 * ExifCursorLoader, and its result reaches onCursorLoaded, which runs the single ExifTask on a
 * worker thread. The task walks the cursor, filling the shared photoTypes and pendingUids, then
 * sends the first batch. onSuccess and onFailure each send the next batch while uids remain. When
 * the task returns, the service stops itself, and onDestroy broadcasts completion and tears down
 * the loader.
 */
package com.teltavio.lollipop.photo.album;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.api.ParseResultCallback;
import app.network.ApiException;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ApiConstants;
import com.teltavio.lollipop.provider.LollipopContent.BabyPhoto;
import com.teltavio.lollipop.util.ImageLoader;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PhotoExifService extends Service implements Loader.OnLoadCompleteListener, ParseResultCallback {

    private static String TAG = PhotoExifService.class.getSimpleName();

    /**
     * Set on the main thread by onCursorLoaded and then read row by row by ExifTask on its worker
     * thread.
     */
    private Cursor cursor;
    private ExifCursorLoader cursorLoader = null;
    /**
     * Built once in onCreate; an AsyncTask can execute only once, so startExifTask runs it only
     * while its status is PENDING.
     */
    private ExifTask exifTask;
    private boolean taskDone = false;
    /**
     * Maps each queued uid to a map holding its "pgtype"; it keeps entries from every batch and is
     * passed whole with each batch's uid list.
     */
    private HashMap<String, Object> photoTypes;
    /**
     * Uids whose comment has a server pgtype but have not yet been sent; uploadPhotoTypes takes
     * batches from the front.
     */
    private List<String> pendingUids;
    /**
     * The batch most recently given to batchUpdate; onFailure resets exactly these uids.
     */
    private List<String> sentUids;

    @Override
    public void onLoadComplete(Loader cursorLoader, Object data) {
        onCursorLoaded(cursorLoader, (Cursor) data);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        exifTask = new ExifTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new loader is built only when none exists or the old one is not started, so repeated
        // start commands don't re-query during an active load.
        if (cursorLoader == null || !cursorLoader.isStarted()) {
            cursorLoader = new ExifCursorLoader(this);
            cursorLoader.startLoading();
            // Results arrive through onLoadComplete, which casts the data to a Cursor and forwards
            // it to onCursorLoaded.
            cursorLoader.registerListener(CURSOR_LOADER_ID, this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: send Completed Broadcast.");
        // Sent on every destroy, whether or not any photo was processed or uploaded.
        sendExifCompletedBroadcast();
        // The listener is removed first so no late load result reaches the dying service; reset
        // then releases the loader's cursor.
        if (cursorLoader != null) {
            cursorLoader.unregisterListener(this);
            cursorLoader.cancelLoad();
            cursorLoader.stopLoading();
            cursorLoader.reset();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class ExifTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // With no cursor nothing is read or uploaded, but onPostExecute still stops the
            // service.
            if (cursor != null) {
                photoTypes = new HashMap<String, Object>();
                pendingUids = new ArrayList<String>();
                // On an empty cursor moveToFirst leaves it after the last row, so the loop is
                // skipped and uploadPhotoTypes sends an empty list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    readPhotoExif();
                    cursor.moveToNext();
                }

                // Only the first batch leaves from here; the rest follow from the API callbacks.
                uploadPhotoTypes();

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            finishExif(result);
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        protected void finishExif(Void result) {
            taskDone = true;
            stopSelf();
            super.onPostExecute(result);
        }

    }

    private void startExifTask() {

        // A second cursor delivery finds the task already RUNNING or FINISHED and is ignored,
        // which avoids the IllegalStateException a second execute would throw.
        if (cursor != null && exifTask != null && exifTask.getStatus() == AsyncTask.Status.PENDING) {
            // My AsyncTask is not started yet
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool keeps this long task from queueing behind other AsyncTasks on
                // the serial default executor.
                exifTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                exifTask.execute((Void) null);
            }
        }
    }

    private void sendExifCompletedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("PhotoExifService.UPDATE_EXIF_COMPLETED_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Column 0 is the row _id used to restore the full BabyPhoto, and column 5 is the file id
     * given to the image loader; both indexes follow the order of BabyPhoto.PROJECTION.
     */
    private void readPhotoExif() {
        String fileId = cursor.getString(COLUMN_INDEX_FILE);
        long id = cursor.getLong(COLUMN_INDEX_ID);
        BabyPhoto photo = BabyPhoto.restoreById(this, id);
        // The row is re-read by id, so a photo that gained a type after the query is skipped.
        if (photo.photoType == 0) {

            Log.w("glide", "Glide downloadOnly 300px: " + photo.uid);
            // future.get blocks until the downloaded file is ready, which is why this runs only
            // inside doInBackground.
            com.bumptech.glide.request.FutureTarget<File> future = ImageLoader.INSTANCE.with(this).download(fileId).submit(256, 256);
            try {
                File file = future.get();
                String filePath = file.getAbsolutePath();
                Log.d(TAG, "image file path = " + filePath);
                ExifInterface exif = new ExifInterface();
                exif.readExif(filePath, 63);
                exif.getAllTags();
                String comment = exif.getUserComment();
                if (comment != null) {
                    // Example: comment "sleep" gives local bit 16, written as 0|16 = 16, and
                    // pgtype 4, so the uid is queued with {"pgtype":4}. An unknown comment gives
                    // 0, so nothing is written, and -1, so nothing is queued.
                    int type = typeFromComment(comment);
                    Log.i(TAG, "load User Comment:" + comment + " photo UId:" + photo.uid);
                    savePhotoType(photo, type);
                    int pgType = pgTypeFromComment(comment);
                    if (pgType > 0) {
                        pendingUids.add(photo.uid);
                        HashMap<String, Object> attibutes = new HashMap<String, Object>();
                        attibutes.put("pgtype", pgType);
                        photoTypes.put(photo.uid, attibutes);
                    }
                } else {
                    Log.i(TAG, "load User Comment: No Comment.");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void savePhotoType(BabyPhoto photo, int type) {
        if (photo != null) {
            // OR keeps any existing bits, and the row is written only when a new bit appears: 0|8
            // = 8 is written, while 8|8 = 8 is not.
            int newType = photo.photoType | type;
            if (photo.photoType != newType) {
                ContentValues values = new ContentValues();
                values.put("photo_type", newType);
                photo.update(this, values);
                Log.i(TAG, "savePhotoTypeToLocaldb:" + photo.uid + " type:" + photo.photoType + "->" + newType);
            }
        }
    }

    // Local photo type bit flag for the EXIF user comment
    private int typeFromComment(String comment) {
        // Matching is exact and case-sensitive; any other text maps to 0.
        if (comment != null) {
            if (comment.equals("cute")) {
                return 4;
            } else if (comment.equals("wakeup")) {
                return 8;
            } else if (comment.equals("sleep")) {
                return 16;
            }
        }
        return 0;
    }

    // Server-side pgtype for the EXIF user comment
    private int pgTypeFromComment(String comment) {
        if (comment != null) {
            if (comment.equals("cute")) {
                return 2;
            } else if (comment.equals("wakeup")) {
                return 3;
            } else if (comment.equals("sleep")) {
                return 4;
            }
        }
        return -1;
    }

    /**
     * Positions within BabyPhoto.PROJECTION, so they must change if that projection's column order
     * changes.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_FILE = 5;

    /**
     * The id under which this service registers as the loader's listener.
     */
    private static final int CURSOR_LOADER_ID = 2;

    class ExifCursorLoader extends CursorLoader {

        @Override
        protected Cursor onLoadInBackground() {

            // The query parameters are set here, just before the base class runs the query with
            // them.
            return queryUnprocessedPhotos();
        }

        public ExifCursorLoader(Context context) {
            super(context);
        }

        protected Cursor queryUnprocessedPhotos() {

            // Only untagged photos match, and the ascending sort handles the oldest first.
            setSelection("photo_type=0");
            setProjection(BabyPhoto.PROJECTION);
            setUri(BabyPhoto.CONTENT_URI);

            String sortKey = "created_time asc";
            setSortOrder(sortKey);

            return super.loadInBackground();
        }

    }

    /**
     * Replaces the stored cursor, but the task reads it only if it has not started yet.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        this.cursor = cursor;
        startExifTask();
    }

    // Sends at most one batch; the remaining uids are sent from the completion callback
    private void uploadPhotoTypes() {

        // Example with a limit of 50 and 120 uids pending: the first 50 are copied out and removed
        // from the front, leaving 70 for the callbacks to send as 50 and then 20.
        List<String> updatePhotos = pendingUids;
        if (updatePhotos.size() > ApiConstants.ApiKeys.BATCH_LIMIT) {
            updatePhotos = new ArrayList<String>();
            for (int i = 0; i < ApiConstants.ApiKeys.BATCH_LIMIT; i++) {
                updatePhotos.add(pendingUids.get(i));
            }
            for (int i = 0; i < ApiConstants.ApiKeys.BATCH_LIMIT; i++) {
                pendingUids.remove(0);
            }
        } else {
            // A copy is taken so that clearing pendingUids does not empty the list just sent.
            updatePhotos = new ArrayList<String>(pendingUids);
            pendingUids.clear();
        }
        // Kept for onFailure, which needs the uids of the batch in flight.
        sentUids = updatePhotos;
        ApiClient.getInstance(this).batchUpdate("photo", updatePhotos, photoTypes, this);

    }

    @Override
    public void onSuccess(String apiType, Object data) {
        // The response data is cast to a JSONArray; only its length is used, for the log.
        org.json.JSONArray updated = (org.json.JSONArray) data;
        Log.d(TAG, updated.length() + " photos updated");
        // The next batch is sent once this one is answered, after an error too (see onFailure).
        if (pendingUids.size() > 0) {
            uploadPhotoTypes();
        }
    }

    @Override
    public void onFailure(String apiType, ApiException error) {
        Log.e(TAG, "batchUpdatePhotoType error: " + error.toString());
        // The failed batch's photos were at type 0 before this run marked them, so they go back
        // to 0 and the next run reads and sends them again.
        ContentValues values = new ContentValues();
        values.put("photo_type", 0);
        // Each row is updated directly by uid through the content resolver.
        for (String uid : sentUids) {
            getContentResolver().update(BabyPhoto.CONTENT_URI, values, "uid=?", new String[]{uid});
        }
        if (pendingUids.size() > 0) {
            uploadPhotoTypes();
        }
    }

}
