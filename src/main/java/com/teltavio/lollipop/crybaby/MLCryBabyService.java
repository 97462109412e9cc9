/*
 * Runs on-device cry-model training for a list of cameras in a background service, driving a
 * native trainer through messages handled on one background thread. Start intents and bound
 * clients both feed CommandHandler: a start-camera message downloads that camera's wv sound files,
 * initialises the native trainer for it and queues a train message, and after training a
 * train-next-camera message is posted a minute later. The shared status counter gates the work:
 * while it is not 1, train, keep-learning and start-intent requests are re-posted with a
 * one-minute delay. A FileObserver on the model folder uploads each model file once it is closed
 * after writing, then links it to the camera's settings record on the server.
 */
package com.teltavio.lollipop.crybaby;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import errors.ApiError;

import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ApiConstants;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.apis.FileUploadListener;
import app.api.FileUploader;
import com.teltavio.lollipop.apis.ResponseError;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.provider.LollipopContent.CamSetting;
import com.teltavio.lollipop.provider.LollipopContent.Event;
import com.teltavio.lollipop.utils.AppSettings;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.FileUtils;
import toast.ToastHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the API callback for label batch updates sent by flushLabelBatch, so onApiResult
 * and onApiError below receive those responses.
 */
public class MLCryBabyService extends Service implements ParseResultCallback {
    private static final String TAG = "MLCryBabyService";

    private Context context = null;
    private CommandHandler mCommandHandler;
    // 1 = idle, 3 = preparing the training log, 4 = training
    private AtomicInteger mLearningStatus = new AtomicInteger(1);
    /**
     * Created once in onCreate; every native call goes through this instance, and initLearning or
     * message 5 must point it at a camera before training.
     */
    private JNICryBabyTrain mNativeTrainer;
    /**
     * At most one observer is kept; initLearning stops the previous one before creating a new one
     * for the current model path.
     */
    private FileObserver mObserver = null;
    private String mCameraUid;
    /**
     * Last progress read from the native trainer, eight zeros until the first successful read;
     * returned unchanged whenever status is not idle or the native read yields null.
     */
    private float[] mProgressCache = new float[8];
    private String mWvPath;
    private String mPendingCameraUid;
    private String mLogFileName;
    private String mModelDir;
    /**
     * Replaced by the intent extra on each start command and passed along in train-next-camera
     * messages.
     */
    private ArrayList<String> mCameraUidList = new ArrayList<String>();
    private ArrayList<Event> mPendingEvents = new ArrayList<Event>();
    private List<String> mEventObjectIds = new ArrayList<String>();
    /**
     * flushLabelBatch sets this to 0, and the API callbacks only act when it is 0.
     */
    private int mLabelBatchState;
    private HashMap<String, Object> mParams = new HashMap<String, Object>();
    private Messenger mMessenger;
    private Looper mServiceLooper;

    /**
     * Points the native trainer at one camera's data under the app's private files directory,
     * refreshes the progress cache, and caches the log file, wv and model paths that later steps
     * use. Status is forced back to idle here, so a caller that starts training right after sees
     * the service as free.
     */
    private void initLearning(String cameraUid) {
        mPendingCameraUid = cameraUid;
        mCameraUid = cameraUid;
        mLearningStatus.set(1);
        if (mNativeTrainer != null) {
            String internalPath = context.getFilesDir().getAbsolutePath();
            mNativeTrainer.initCryBabyTrainNative(internalPath, mPendingCameraUid);
            // Status was just set to 1, so this really reads progress from the native trainer
            // instead of returning the cache.
            getTrainingProgress(internalPath);
            mModelDir = internalPath;
            String modelPath = mNativeTrainer.invokeGetModelPath();
            Log.d(TAG, "model_path: " + modelPath);
            mLogFileName = mNativeTrainer.invokeGetLogFileName();
            Log.d(TAG, "log_filename: " + mLogFileName);

            mWvPath = mNativeTrainer.invokeGetWVPath();
            Log.d(TAG, "wv_path: " + mWvPath);

            // Stops the old watcher first so events from a previous camera's model folder stop
            // arriving before the new folder is watched.
            if (mObserver != null) {
                mObserver.stopWatching();
            }
            mObserver = new ModelFolderObserver(modelPath, FileObserver.ALL_EVENTS);
            mObserver.startWatching();
        } else {
            Log.w(TAG, "Can't init native library!");
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        Log.d(TAG, "onBind");
        // Bound clients talk to the service only through this Messenger; their messages land in
        // CommandHandler on the background thread.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onServiceCreate");
        super.onCreate();
        context = getBaseContext();
        mNativeTrainer = new JNICryBabyTrain();
        // All commands run one at a time on this background thread, so long native calls such as
        // training never block the main thread, and two commands never overlap.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mCommandHandler = new CommandHandler(mServiceLooper);
        mMessenger = new Messenger(mCommandHandler);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mObserver != null) {
            mObserver.stopWatching();
        }
        // Quitting the looper ends the handler thread; any delayed retry or next-camera messages
        // still queued are dropped.
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        handleStartIntent(intent);

        // The system will not restart the service on its own after killing it, so training resumes
        // only when a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Fetches the sound file for every event of this camera that has a cry URL, oldest first, and
     * records each local path in the event's cry_path column. A failed download only logs its
     * IOException, and the loop moves on to the next event.
     */
    private void downloadWvFiles(final String camId) {
        final String where = buildWhereClause(camId, 2);
        Log.d(TAG, "downloadWvIfNecessary where: " + where);

        Cursor cursor = getContentResolver().query(Event.CONTENT_URI, Event.CONTENT_PROJECTION, where, null,
                "event_time ASC");

        final int count = cursor.getCount();
        Log.d(TAG, "download wvfile count: " + cursor.getCount());
        // Toasts must be shown from the main thread, so the message is posted to a handler on the
        // main looper instead of being shown from the worker thread.
        if (AppSettings.getInstance().isDebugModeEnabled(this)) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    ToastHolder.showToast(MLCryBabyService.this, "ML: Start download " + count + " wv files: " + camId);
                }
            });
        }

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Event event = LollipopContent.getContent(cursor, Event.class);
                    if (!TextUtils.isEmpty(event.cryUrl)) {
                        String wvFileName = event.fileBaseName + ".wv";
                        Log.d(TAG, "download event id = " + event.id + " ,wvfile name = "
                                + wvFileName);
                        try {
                            // Files are named after the event's base name plus .wv inside the app
                            // directory returned for type 3, so downloading the same event again
                            // targets the same file name.
                            String soundDir = FileUtils.getDirectory(context, 3);
                            String localPath = com.teltavio.lollipop.utils.FileUtils.downloadFile(context, event.cryUrl,
                                    wvFileName, soundDir);
                            event.cryPath = localPath;

                            ContentValues values = new ContentValues();
                            // Persists the path so the event row, not just this in-memory object,
                            // points to the downloaded file.
                            values.put("cry_path", event.cryPath);
                            event.update(context, values);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the uid column of the first cam-setting row for this camera, or an empty string when
     * there is no row or no cursor; the upload callback treats empty as missing.
     */
    private String queryCamSettingId(String cameraUid) {
        String uid = "";
        Cursor cursor = getContentResolver()
                .query(CamSetting.CONTENT_URI, CamSetting.CONTENT_PROJECTION,
                        "camera_uid=?",
                        new String[]{cameraUid}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                uid = cursor.getString(cursor.getColumnIndex("uid"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Trains the camera chosen by the last initLearning call, synchronously on the handler thread.
     * The status goes 1, then 3 inside beginLearningSession, then back to 1, then 4 for the native
     * call, and finally 1 again; a next-camera message is then queued a minute later.
     */
    private void runTraining() {
        if (mNativeTrainer == null) {
            Log.e(TAG, "Native library is null!");
            return;
        }
        // Busy means a different operation holds the status; the train request is re-queued as
        // message 3 for a minute later instead of being dropped.
        if (isLearning()) {
            Message msg = mCommandHandler.obtainMessage();
            msg.what = 3;
            mCommandHandler.sendMessageDelayed(msg, 60000L);
            Log.d(TAG, "startOnTrain() is learning now, retry in 1 min");
            return;
        }
        int timestamp = beginLearningSession();
        mLearningStatus.set(4);

        if (AppSettings.getInstance().isDebugModeEnabled(this)) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    ToastHolder.showToast(MLCryBabyService.this, "ML: Start training: " + mCameraUid);
                }
            });
        }

        // Whole seconds are used, so elapsed is rounded; for example, a start at 1000.9 s and an
        // end at 1062.2 s count as 1062 − 1000 = 62 seconds.
        final Long startTime = System.currentTimeMillis() / 1000L;
        Log.d(TAG, "invokeSetProgressThres(" + 75 + ")");
        // Passes 75 to the native trainer as its progress threshold before the blocking training
        // call.
        mNativeTrainer.invokeSetProgressThres(75);
        Log.w(TAG, "invokeOnTrain() start");
        mNativeTrainer.invokeOnTrain();
        Log.w(TAG, "invokeOnTrain() end");
        final Long elapsed = System.currentTimeMillis() / 1000L - startTime;
        if (AppSettings.getInstance().isDebugModeEnabled(this)) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    ToastHolder.showToast(MLCryBabyService.this, "ML: End training use " + String.valueOf(elapsed) + " seconds: " + mCameraUid);
                }
            });
        }
        int count = getRecordCount(timestamp);
        Log.d(TAG, "Update " + count + " records completed");
        // Status is still 4 at this point, so getTrainingProgress returns the cached array instead
        // of re-reading the native progress.
        Log.d(TAG, "learning progress: " + Arrays.toString(getTrainingProgress(mModelDir)));
        mLearningStatus.set(1);

        // train next camera in 1 min
        Message msg = mCommandHandler.obtainMessage();
        msg.what = 1;
        // The whole list is handed back to trainCamera, which uses pickNextCameraUid to choose the
        // next entry.
        msg.obj = mCameraUidList;
        mCommandHandler.sendMessageDelayed(msg, 60000L);
        Log.d(TAG, "select another camera to train in 1 min");
    }

    private void resetLearningStatus(String cameraUid) {
        mLearningStatus.set(1);
    }

    /**
     * Runs on the main thread from onStartCommand while the handler thread may be training, which
     * is why the status is read through the atomic counter. A missing or empty list does nothing.
     */
    private void handleStartIntent(Intent intent) {
        mCameraUidList = intent.getStringArrayListExtra("MLCryBabyService.camera_uid_list");
        if (mCameraUidList != null && mCameraUidList.size() > 0) {
            if (isLearning()) {
                // send msg with delay
                Message msg = mCommandHandler.obtainMessage();
                msg.what = 1;
                msg.obj = mCameraUidList;
                mCommandHandler.sendMessageDelayed(msg, 60000L);
                Log.d(TAG, "onStartCommand() is learning now, retry in 1 min");
            } else {
                trainCamera(mCameraUidList);
            }
        }
    }

    private boolean isLearning() {
        Log.d(TAG, "mLearningStatus = " + mLearningStatus.get());
        // Any value other than 1 (3 while preparing the log, 4 while training) counts as busy.
        return mLearningStatus.get() != 1;
    }

    /**
     * An index of -1 ends the run by stopping the service; otherwise the chosen camera is sent as
     * a start-camera message, so its download and init run on the handler thread.
     */
    private void trainCamera(ArrayList<String> cameraUidList) {
        int index = pickNextCameraUid(cameraUidList);
        if (index == -1) {
            // Train all camera completed
            stopSelf();
        } else {
            String cameraUid = cameraUidList.get(index);
            Message msg = mCommandHandler.obtainMessage();
            msg.obj = cameraUid;
            msg.what = 2;
            mCommandHandler.sendMessage(msg);
        }
    }

    // Sends the next batch of pending event ids to the server
    private void flushLabelBatch() {
        // Sends at most MAX_BATCH_SIZE ids per request and removes them from the front of the
        // queue. For example, with 120 pending ids and a limit of 50, 50 are sent and 70 remain;
        // each successful onApiResult sends the next batch, 50 and then the final 20.
        ArrayList<String> subList;
        if (mEventObjectIds.size() > ApiConstants.MAX_BATCH_SIZE) {
            subList = new ArrayList<String>();
            int i;
            for (i = 0; i < ApiConstants.MAX_BATCH_SIZE; i++) {
                subList.add(mEventObjectIds.get(i));
            }
            // Each remove(0) shifts the list left, so removing index 0 repeatedly drops exactly
            // the ids just copied.
            for (i = 0; i < ApiConstants.MAX_BATCH_SIZE; i++) {
                mEventObjectIds.remove(0);
            }
        } else {
            subList = new ArrayList<String>(mEventObjectIds);
            mEventObjectIds.clear();
        }
        ApiClient api = ApiClient.getInstance(this);
        api.batchUpdate("event", subList, mParams, this);
        mLabelBatchState = 0;
    }

    private int getRecordCount(int timestamp) {
        return 0;
    }

    private String buildWhereClause(final String cameraUid, final int type) {
        return null;
    }

    private void writeLogHeader(FileOutputStream stream) {
    }

    /**
     * Deletes any previous log file, clears the pending events and writes a fresh log with its
     * header, holding status at 3 while doing so. It returns the start time in whole seconds.
     * Status is back at 1 on return, so the callers set 4 themselves right after.
     */
    private int beginLearningSession() {
        mLearningStatus.set(3);
        File logFile = new File(mLogFileName);
        if (logFile.exists()) {
            logFile.delete();
        }
        int timestamp = (int) (DateFormatter.getCurrentTimeMillis() / 1000);
        mPendingEvents.clear();
        // An IOException while creating or writing the log is only printed, and the session still
        // returns a timestamp.
        try {
            FileOutputStream stream = new FileOutputStream(logFile);
            try {
                writeLogHeader(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mLearningStatus.set(1);
        return timestamp;
    }

    /**
     * Called from the observer's thread whenever a model file is finished; it starts an upload and
     * always returns 0.
     */
    public int onModelGenerated(String dir, String fileName) {
        Log.w(TAG, "TODO: Model file gererated. Send model " + dir + "/" + fileName + " to parse.com");
        uploadModelToParse(dir, fileName);
        return 0;
    }

    class ModelFolderObserver extends FileObserver {

        String mFolderPath;

        public ModelFolderObserver(String path, int mask) {
            super(path, mask);
            mFolderPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // Masking with ALL_EVENTS removes flag bits outside the event mask, so the switch
            // compares only the event type.
            int action = (event & FileObserver.ALL_EVENTS);
            switch (action) {
                case FileObserver.CREATE:
                    Log.d(TAG, "Detect the folder " + path + " has action " + action);
                    break;
                // CLOSE_WRITE fires after a writer closes the file, so the model is uploaded only
                // once it is complete. The path is relative to the watched folder, hence the
                // folder is passed alongside.
                case FileObserver.CLOSE_WRITE:
                    onModelGenerated(mFolderPath, path);
                    break;
                default:
                    Log.d(TAG, "Detect the folder " + path + " has action " + action);
            }
        }

    }

    /**
     * While status is busy, the cached array is returned without calling native code. Otherwise it
     * reads progress for the given folder and keeps the last good result when the read fails.
     * Callers receive the cached array object itself.
     */
    public float[] getTrainingProgress(String path) {
        TrainProgress progress;
        if (isLearning()) {
            Log.d(TAG, "Return cached progress since still on learning");
            return mProgressCache;
        }
        progress = mNativeTrainer.getTrainProgress(path);
        if (progress == null) {
            Log.w(TAG, "Can't get progress from file, use cached value");
        } else {
            Log.d(TAG, "progress: " + Arrays.toString(progress.getProgress()));
            mProgressCache = progress.getProgress();
        }
        return mProgressCache;
    }

    /**
     * Continues learning for the current native setup instead of starting full training. A busy
     * service re-queues message 4 with the camera id in its data for a minute later, and no
     * next-camera message follows this path.
     */
    private void keepLearning2(String camId) {
        if (isLearning()) {
            Message msg = mCommandHandler.obtainMessage();
            msg.what = 4;
            Bundle data = new Bundle();
            data.putString("camera_id", camId);
            msg.setData(data);
            mCommandHandler.sendMessageDelayed(msg, 60000L);
            Log.d(TAG, "keepLearning() is learning now, retry in 1 min");
            return;
        }
        if (mNativeTrainer == null) {
            Log.e(TAG, "Native library is null!");
            return;
        }
        // Same session setup as runTraining: rewrite the log, then mark status as training for the
        // native call.
        int timestamp = beginLearningSession();
        mLearningStatus.set(4);
        Log.d(TAG, "invokeKeepLearning()");
        mNativeTrainer.invokeKeepLearning();
        int count = getRecordCount(timestamp);
        Log.d(TAG, "Update " + count + " records completed");
        Log.d(TAG, "learning progress: " + Arrays.toString(getTrainingProgress(mModelDir)));

        mLearningStatus.set(1);
    }

    private int pickNextCameraUid(ArrayList<String> cameraList) {
        return -1;
    }

    /**
     * Uploads the model file as raw bytes, then stores a File-typed JSON entry with the returned
     * name and URL in the cry_learn_file field of this camera's cam-setting record.
     */
    private void uploadModelToParse(final String dir, final String fileName) {
        String ModelPath = dir + "/" + fileName;
        Log.d(TAG, "uploadModelToParse name = " + fileName + ", path = " + ModelPath);

        FileUploader.upload(this, new File(ModelPath), fileName, "application/octet-stream", new FileUploadListener() {

            @Override
            public void onProgress(int percentDone) {
            }

            @Override
            public void onSaveCompleted(String name, String url, Exception e) {
                // A failed upload stops here, so the cam-setting record is not changed.
                if (e != null) {
                    Log.e(TAG, "upload model file fail: " + e.getMessage());
                    return;
                }

                Log.d(TAG, "uploadModelToParse onSaveCompleted: filename = " + name);

                JSONObject cryLearnFileJsonObj = new JSONObject();
                try {
                    cryLearnFileJsonObj.put("__type", "File").put("name", name).
                            put("url", url);
                } catch (JSONException e1) {
                    e.printStackTrace();
                }

                final Map<String, Object> params = new HashMap<String, Object>();
                params.put("cry_learn_file", cryLearnFileJsonObj);

                // Reads mCameraUid when the upload finishes, so the record updated belongs to
                // whichever camera is current at that moment.
                String camSettingId = queryCamSettingId(mCameraUid);
                Log.d(TAG, "update cam_setting object id = " + camSettingId);
                // Without a local cam-setting uid there is no record to update, so the model URL
                // is only logged.
                if (TextUtils.isEmpty(camSettingId)) {
                    Log.e(TAG, "no cam_setting row in local db, it should not happen. ");

                } else {
                    ApiClient.getInstance(context).updateCamSetting(camSettingId, params, new ParseResultCallback() {

                        @Override
                        public void onApiResult(String loaderId, Object apiResult) {
                            // Check parse.com result
                            JSONObject responseJSON = (JSONObject) apiResult;
                            ResponseError error = ApiResponseParser.parseError(responseJSON);
                            if (error != null) {
                                Log.e(TAG, error.toString());
                            } else {
                                Log.d(TAG, "update cam_setting on parse completed.");
                            }
                        }

                        @Override
                        public void onApiError(String tag, ApiError error) {
                            Log.e(TAG, "update cam_setting onApiError: " + error.toString());

                        }
                    });
                }
            }

        });
    }

    /**
     * The response of a batch update is read as a JSON array of updated objects. After logging,
     * the next batch is sent while ids remain, which chains requests until the queue is empty.
     */
    @Override
    public void onApiResult(String tag, Object apiResult) {
        JSONArray array = (JSONArray) apiResult;
        if (mLabelBatchState == 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                Log.d(TAG,
                        "update events " + entry.optString("objectId") + " user_label = -1"
                                + " completed.");
            }
            Log.d(TAG, array.length() + " events updated");
            // Batches are sent one after another and only from this success callback, so an error
            // response leaves the rest of the queue unsent.
            if (mEventObjectIds.size() > 0) {
                flushLabelBatch();
            }
        }
    }

    @Override
    public void onApiError(String tag, ApiError error) {
        if (mLabelBatchState == 0) {
            Log.e(TAG, "batchUpdateResetLabel error: " + error.toString());
        }
    }

    // 1 = train next camera, 2 = start camera, 3 = train, 4 = keep learning, 5 = reset learning
    private final class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<String> cameraList = (ArrayList<String>) msg.obj;
                    trainCamera(cameraList);
                    break;
                case 3:
                    runTraining();
                    break;
                case 2:
                    String cameraUid = (String) msg.obj;
                    // Sound files are downloaded before initLearning so the native trainer finds
                    // them when it is set up; training then follows as a separate queued message.
                    downloadWvFiles(cameraUid);
                    initLearning(cameraUid);
                    Message train = mCommandHandler.obtainMessage();
                    train.what = 3;
                    mCommandHandler.sendMessage(train);
                    break;
                case 4:
                    // Messages 4 and 5 come from bound clients, carry the camera id in their data
                    // Bundle and expect a reply on replyTo.
                    cameraUid = msg.getData().getString("camera_id");
                    Log.d(TAG, "MSG_KEEP_LEARNING called, cameraUid = " + cameraUid);
                    initLearning(cameraUid);
                    keepLearning2(cameraUid);
                    try {
                        // The reply with code 4 is sent as soon as keepLearning2 returns,
                        // including when it only re-queued itself because the service was busy.
                        Message reply = Message.obtain();
                        reply.what = 4;
                        msg.replyTo.send(reply);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    cameraUid = msg.getData().getString("camera_id");
                    Log.d(TAG, "MSG_RESET_LEARNING called, cameraUid = " + cameraUid);
                    String internalPath = context.getFilesDir().getAbsolutePath();
                    // Re-inits the native trainer for the camera directly, without initLearning,
                    // so the cached paths and observer stay as they were; status is then forced to
                    // idle.
                    mNativeTrainer.initCryBabyTrainNative(internalPath, cameraUid);
                    resetLearningStatus(cameraUid);
                    try {
                        Message reply = Message.obtain();
                        reply.what = 5;
                        msg.replyTo.send(reply);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
