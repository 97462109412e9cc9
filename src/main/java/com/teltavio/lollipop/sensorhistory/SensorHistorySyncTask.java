/*
 * Brings a camera's sensor records in the content provider up to date in two stages.
 * doInBackground first prunes rows older than 14 days or older than the camera's clear-history
 * time, then picks a start time from the saved fetch time, lowered to any recorded lost-file time.
 * If that start lies before today's UTC midnight it asks the getSensorHistoriesFromS3 function for
 * file URLs and starts one SensorHistoryFetchTask per URL, and the file flagged last triggers the
 * getSensorHistories query for newer records; otherwise the query is sent at once. pendingCount,
 * lastFetchTime and the two preferences are shared by the query callback, DefaultFetchListener and
 * saveSensorData, which flags the final bulk insert and clears the lost-file time when
 * pendingCount reaches zero.
 */
package com.teltavio.lollipop.sensorhistory;

import app.network.ApiException;

import app.api.ParseClient;
import app.api.ParseJsonUtils;
import app.api.ParseResultCallback;
import app.api.TimeValue;
import app.media.AppUtils;
import app.media.BackgroundTask;
import app.manager.ContextHolder;
import app.util.MiscUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.teltavio.lollipop.provider.LollipopContent;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.JsonTreeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronizes the sensor history of a camera into the local content provider,
 * first from the stored history files and then through the history query.
 */
public final class SensorHistorySyncTask extends BackgroundTask<Void, Void, Void> implements ParseResultCallback {

    /**
     * Declares no methods; the code casts callback to FragmentLoadCallback wherever it reports
     * completion, so the instance passed in must be one.
     */
    public interface SyncCallback {
    }

    public final String tag = SensorHistorySyncTask.class.getSimpleName();

    /**
     * doInBackground, onSuccess and the listener check this before touching the provider and
     * return early if the context is gone.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Also serves as the lock object around the camera lookup.
     */
    public final WeakReference<String> cameraIdRef;

    public SyncCallback callback;

    /**
     * Start point of the sync: seeded from the saved fetch time (lowered to a lost-file time if
     * earlier) and raised by saveSensorData to the newest updatedTime saved.
     */
    public long lastFetchTime = 0L;

    /**
     * Outstanding results that still end in saveSensorData: raised by one per query and by the URL
     * count per S3 answer, lowered by one per save.
     */
    public int pendingCount = 0;

    /**
     * One listener instance is shared by every fetch task this sync starts.
     */
    public DefaultFetchListener listener = new DefaultFetchListener();

    public SensorHistorySyncTask(Context context, CallbackHolder callbacks, String cameraId, SyncCallback callback) {
        super(callbacks);
        this.contextRef = new WeakReference<>(context);
        this.cameraIdRef = new WeakReference<>(cameraId);
        this.callback = callback;
    }

    @Override
    public final Void doInBackground(Void[] voids) {
        if (contextRef.get() == null) {
            return null;
        }
        // delete sensor data older than 14 days.
        long dateTimeEnd = MiscUtils.truncateNowToDayUtc() - 14 * 24 * 60 * 60 * 1000;
        // dateTimeEnd is today's UTC midnight minus 1,209,600,000 ms (14 days); the product fits
        // in an int before it is subtracted from the long.
        contextRef.get().getContentResolver().delete(LollipopContent.SensorRawData.sRawDataUri,
                "updated_time < ? ", new String[]{String.valueOf(dateTimeEnd)});

        if (cameraIdRef.get() != null) {
            // delete sensor data created before the camera's clearHistoryAt.
            synchronized (cameraIdRef) {
                LollipopContent.BabyCamera camera = ContextHolder.getInstance(contextRef.get()).getCamera(cameraIdRef.get());
                // Removes this camera's rows created at or before its clear-history time.
                String clause = "camera_uid = ? AND created_time <= " + camera.mClearHistoryAt;
                contextRef.get().getContentResolver().delete(LollipopContent.SensorRawData.sRawDataUri, clause,
                        new String[]{String.valueOf(camera.mUid)});
            }
        }

        long dateTimeNow = MiscUtils.truncateNowToDayUtc();
        lastFetchTime = AppUtils.getLongPref(contextRef.get(), "last_sensor_data_fetch_time");

        SharedPreferences sp = contextRef.get().getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE);
        long lostDataFetchTime = sp.getLong("lost_sensor_data_fetch_time", Long.MAX_VALUE);
        // The lost-file preference defaults to Long.MAX_VALUE, so it lowers the start only when a
        // failed download recorded an earlier date.
        if (lostDataFetchTime < lastFetchTime) {
            lastFetchTime = lostDataFetchTime;
        }

        // Example: a saved time of yesterday 18:00 UTC is before today's midnight, so yesterday's
        // stored files are requested; a saved time already past midnight skips the files and
        // queries directly.
        if (lastFetchTime < dateTimeNow) {
            long fetchDay = MiscUtils.truncateToDayUtc(lastFetchTime);
            if (cameraIdRef.get() != null) {
                ArrayList<TimeValue> timeValueList = new ArrayList<>();

                synchronized (cameraIdRef) {
                    // A single day is sent: the day of lastFetchTime truncated to UTC midnight.
                    timeValueList.add(new TimeValue(fetchDay));
                }

                ParseClient parseClient = ParseClient.getInstance(contextRef.get());
                String url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/" + "getSensorHistoriesFromS3";
                JsonArray cameras = new JsonArray();
                JsonObject body = new JsonObject();
                Gson mapper = new Gson();
                synchronized (timeValueList) {
                    for (TimeValue timeValue : timeValueList) {
                        JsonElement node;
                        if (timeValue == null) {
                            node = JsonNull.INSTANCE;
                        } else {
                            JsonTreeWriter writer = new JsonTreeWriter();
                            mapper.toJson(timeValue, TimeValue.class, writer);
                            node = writer.get();
                        }
                        cameras.add(node);
                    }
                }
                body.add("cameras", cameras);
                JSONObject params;
                try {
                    // ParseClient takes an org.json object, so the Gson-built body is converted
                    // through its text; on a parse error the call still goes out with null params.
                    params = new JSONObject(body.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    params = null;
                }
                parseClient.callFunction("getSensorHistoriesFromS3", url, params, this);
            }
        } else {
            long suggestTime = dateTimeNow;
            // Starting at today's midnight, the query fetches only records created after it.
            requestHistories(suggestTime);
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
    }

    @Override
    public final void onSuccess(String eventName, Object result) {
        if (contextRef.get() == null) {
            return;
        }

        if ("getSensorHistories".equals(eventName)) {
            JSONObject json = (JSONObject) result;
            app.api.ParseErrorCursor e = ParseJsonUtils.parseError(json);
            // A response that carries an error saves nothing and leaves callback uninformed.
            if (e == null) {
                // drop today's records before saving the fetched ones
                long dateTimeNow = MiscUtils.truncateNowToDayUtc();
                contextRef.get().getContentResolver().delete(LollipopContent.SensorRawData.sRawDataUri,
                        "updated_time >= ? ", new String[]{String.valueOf(dateTimeNow)});
                // Reread from the preference so the fetched records are compared against the
                // persisted time.
                lastFetchTime = AppUtils.getLongPref(contextRef.get(), "last_sensor_data_fetch_time");
                List<LollipopContent.SensorRawData> list = ParseJsonUtils.parseSensorRawData(json);
                try {
                    // A successful save ends the load through the fragment's timeout; only a
                    // failed save falls through to onLoadComplete.
                    saveSensorData(list);
                    ((FragmentLoadCallback) callback).fragment.cancelTimeout();
                    return;
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                } catch (OperationApplicationException e1) {
                    e1.printStackTrace();
                }
                ((FragmentLoadCallback) callback).onLoadComplete();
            }

        } else if ("getSensorHistoriesFromS3".equals(eventName)) {
            JSONObject jsonObj = (JSONObject) result;
            try {
                JSONArray jsonArray = jsonObj.getJSONArray("result");
                // No stored files for that day: fall back to the query, starting at the UTC
                // midnight of lastFetchTime.
                if (jsonArray.length() <= 0) {
                    long suggestTime = MiscUtils.truncateToDayUtc(lastFetchTime);
                    requestHistories(suggestTime);
                    return;
                }

                // All URLs are counted up front so an early file save cannot bring pendingCount to
                // zero while other files are still downloading.
                pendingCount += jsonArray.length();

                for (int index = 0; index < jsonArray.length(); index++) {
                    try {
                        JSONObject queryHistoriesObj = jsonArray.getJSONObject(index);
                        String url = queryHistoriesObj.getString("url");
                        URL u = new URL(url);

                        // Only the final array entry gets lastChunk true, e.g. index 2 of three
                        // URLs; that task's listener call starts the follow-up query.
                        final SensorHistoryFetchTask task = new SensorHistoryFetchTask(u, new CallbackHolder(), listener, index + 1 == jsonArray.length());
                        task.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, new Void[0]);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Any failed call, query or S3 lookup, simply reports completion.
     */
    @Override
    public final void onFailure(String eventName, ApiException parseError) {
        ((FragmentLoadCallback) callback).onLoadComplete();
    }

    public final void saveSensorData(List<LollipopContent.SensorRawData> list) throws RemoteException, OperationApplicationException {
        // Decrement before the test: e.g. two files plus one query count 3, and only the third
        // save passes latest as true.
        final boolean latest = --pendingCount == 0;
        ArrayList<ContentValues> values = new ArrayList<>();
        for (LollipopContent.SensorRawData data : list) {
            // Keeps the largest updatedTime seen across all saves of this sync.
            if (data.updatedTime > lastFetchTime) {
                lastFetchTime = data.updatedTime;
            }
            values.add(data.toContentValues());
        }

        // The rows are written by DbJobIntentService, which receives the latest flag; this method
        // only queues them.
        DbJobIntentService.enqueueBulkInsert(contextRef.get(), LollipopContent.SensorRawData.sRawDataUri, values, latest);
        values.clear();
        // store time stamp of last saved record/pointer
        long lastTime = AppUtils.getLongPref(contextRef.get(), "last_sensor_data_fetch_time");

        // The saved time only moves forward, never back to an earlier value.
        if (lastFetchTime > lastTime) {
            AppUtils.saveLong(contextRef.get(), "last_sensor_data_fetch_time", lastFetchTime);
        }

        if (latest) {
            // Once every pending result is saved, the lost-file date is dropped so the next sync
            // no longer starts from it.
            AppUtils.removePreference(contextRef.get(), "lost_sensor_data_fetch_time");
        }
    }

    public final void requestHistories(long time) {
        // Counted here, so callers that call this before saveSensorData keep pendingCount above
        // zero until the query's own result is saved.
        pendingCount++;
        ParseClient parseClient = ParseClient.getInstance(contextRef.get());
        String cameraId = cameraIdRef.get();
        // At most 960 records per query, ordered by createdAt.
        String limit = String.valueOf(960L);
        HashMap<String, Object> query = new HashMap<>();
        if (!TextUtils.isEmpty(cameraId)) {
            query.put("camera_id", cameraId);
        }
        // never query further back than 14 days
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -14);
        long minTime = calendar.getTimeInMillis();
        String operator;
        // minTime is now minus 14 days by the local calendar, not truncated; e.g. a time 20 days
        // back becomes minTime with $gte, while a time 2 days back stays with $gt, excluding a
        // record at exactly that instant.
        if (minTime > time) {
            operator = "$gte";
            time = minTime;
        } else {
            operator = "$gt";
        }
        // The constraint value takes the form {"__type":"Date","iso":...}, formatted in UTC with
        // milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject date = new JSONObject();
        try {
            date.put("__type", "Date");
            date.put("iso", format.format(Long.valueOf(time)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> constraints = new HashMap<>();
        constraints.put(operator, date);
        JSONObject createdAt = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : constraints.entrySet()) {
                createdAt.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        query.put("createdAt", createdAt);
        parseClient.query("getSensorHistories", query, null, "createdAt", limit, this);
    }

    /**
     * Feeds fetch-task results back into this sync through its shared pendingCount and
     * lastFetchTime.
     */
    private class DefaultFetchListener implements SensorHistoryFetchTask.FetchListener {

        DefaultFetchListener() {
        }

        @Override
        public void onResponse(String data, boolean lastTask) {
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            // Empty text does nothing: no save, no pendingCount decrement and no completion call.
            if (!TextUtils.isEmpty(data)) {
                try {
                    // The file holds a bare JSON array; wrapping it under "results" lets the
                    // parser used for query responses read it.
                    JSONArray arr = new JSONArray(data.toString());
                    JSONObject wrapper = new JSONObject();
                    wrapper.put("results", arr);

                    List<LollipopContent.SensorRawData> list = ParseJsonUtils.parseSensorRawData(wrapper);

                    // requestHistories runs before saveSensorData so its increment lands before
                    // this file's decrement; otherwise the count could reach zero while the query
                    // is still pending.
                    if (lastTask) {
                        // The follow-up query continues from the createdTime of the last parsed
                        // record, or from the last saved time when the file holds none.
                        requestHistories(list.isEmpty() ? lastFetchTime : list.get(list.size() - 1).createdTime);
                    }

                    saveSensorData(list);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

                ((FragmentLoadCallback) callback).onLoadComplete();
            }
        }

        /**
         * Reached when a fetch task is cancelled.
         */
        @Override
        public void onProceed() {
            ((FragmentLoadCallback) callback).onLoadComplete();
        }

        @Override
        public void onFailed(URL url) {
            // Stores the earliest failed file's date; the next doInBackground starts from it, and
            // it stays until a sync's saves bring pendingCount to zero.
            if (contextRef.get() != null) {
                long lostDataFetchTime = contextRef.get().getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
                        .getLong("lost_sensor_data_fetch_time", Long.MAX_VALUE);
                // the file name carries the date of the data it holds
                String fileDate = url.getPath().substring(url.getPath().lastIndexOf("/") + 1, url.getPath().lastIndexOf("."));
                // The substring drops the leading '/', e.g. path "/a/x.gz" gives "x". An
                // unparsable name yields 0, and 0 is stored as the earliest lost time whenever the
                // saved value is above 0.
                if (lostDataFetchTime > parseFileTime(fileDate)) {
                    AppUtils.saveLong(contextRef.get(), "lost_sensor_data_fetch_time", parseFileTime(fileDate));
                }
            }
        }

        // returns 0 when the date cannot be parsed
        private long parseFileTime(String fileDate) {
            // The file name part must match the pattern of MiscUtils.getDateFormat to give a
            // non-zero time.
            DateFormat format = MiscUtils.getDateFormat();
            try {
                return format.parse(fileDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0L;
            }
        }
    }
}
