package com.teltavio.lollipop.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.teltavio.lollipop.config.AppConfig;
import com.teltavio.lollipop.utils.SignatureUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.api.ParseRequestHeaderInterceptor;
import app.api.ParseResultCallback;
import app.api.UserInstallationIdProvider;
import app.api.UserSessionTokenProvider;
import app.network.ApiException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The older callback-style Parse REST client. It speaks to the same server as the current code
 * (AppConfig.serverUrl, with the application id, session token and installation id headers that
 * ServerApi's client sends) over classes/*, functions/*, users, sessions and batch.
 *
 * Every answer goes to the callback on the main thread, tagged with the call's name. A class
 * call delivers Parse's answer as it is ({"results": [...]} for a query, the saved fields for an
 * update, an array for a batch); a cloud function call delivers the function's own answer (the
 * "result" of Parse's {"result": ...}), except createCamera, whose callers read "result"
 * themselves. A failed call delivers an ApiException: with the HTTP status and body when the
 * server answered, without them when no answer came.
 */
public class ApiClient {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /** Rows asked for in one gif_video page; a full page means more are waiting. */
    private static final int GIF_VIDEO_PAGE = 200;
    /** Rows read to find the oldest record of each camera. */
    private static final int OLDEST_LIMIT = 1000;

    private static ApiClient instance;

    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static ApiClient get(Context context) {
        return getInstance(context);
    }

    private ApiClient() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new ParseRequestHeaderInterceptor(
                        SignatureUtils.INSTANCE.zIHJl(),
                        UserSessionTokenProvider.INSTANCE,
                        UserInstallationIdProvider.INSTANCE,
                        "Android"))
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .build();
    }

    // ---- camera settings ----

    /** The settings row of one camera, as {"results": [...]}. */
    public void getCameraSettings(String cameraUid, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "camera_id", cameraUid);
        function("getCameraSettings", "getCameraSettings", params, true, callback);
    }

    /** The settings rows of the user's cameras, as {"results": [...]}. */
    public void getCameraSettings(List<String> cameraUids, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "camera_ids", new JSONArray(cameraUids));
        function("getCameraSettings", "getCameraSettings", params, true, callback);
    }

    /** Saves the given fields on the settings row objectId. */
    public void updateCameraSettings(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        JSONObject params = toJson(fields);
        put(params, "objectId", objectId);
        function("updateCameraSettings", "updateCameraSettings", params, true, callback);
    }

    public void updateCamSetting(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        updateCameraSettings(objectId, fields, callback);
    }

    // ---- cameras ----

    public void getCameras(ParseResultCallback callback) {
        getCameras(null, callback);
    }

    /** The user's cameras (or only cameraId when given), as {"results": [...]}. */
    public void getCameras(String cameraId, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "objectId", cameraId);
        function("getCameras", "getCameras", params, true, callback);
    }

    public void createCamera(Map<String, ?> fields, ParseResultCallback callback) {
        function("createCamera", "createCamera", toJson(fields), false, callback);
    }

    public void updateCamera(String cameraId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updateCamera", "camera", cameraId, fields, callback);
    }

    /** The latest firmware of a camera model, as {"results": [...]}. */
    public void getCamFirmware(String model, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "model", model);
        function("getCamFirmware", "getFirmware", params, true, callback);
    }

    /** Asks for a clip of the camera's recording of durationSeconds that ends at endSeconds (epoch seconds). */
    public void clipVideo(String cameraId, long endSeconds, int durationSeconds, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "camera_id", cameraId);
        put(params, "start_time", endSeconds - durationSeconds);
        function("clipVideo", "clipCvrVideo", params, true, callback);
    }

    // ---- camera pairing ----

    /** The pairing sessions stored for a camera, as {"results": [...]}. */
    public void getSessionsByCameraId(String cameraId, ParseResultCallback callback) {
        JSONObject where = new JSONObject();
        put(where, "camera_id", cameraId);
        Map<String, String> query = new HashMap<>();
        query.put("where", where.toString());
        get("getSessionsByCameraId", "classes/camera_session", query, callback);
    }

    public void createSessionToken(Map<String, ?> params, ParseResultCallback callback) {
        function("createSessionToken", "createSessionToken", toJson(params), true, callback);
    }

    /** Reports a camera bound over Bluetooth (mode 1 new, 2 reset); only a masked session token is sent. */
    public void callOnBindCamera(String hashMac, int mode, String sessionToken, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "hash_mac", hashMac);
        put(params, "mode", mode);
        put(params, "shortCameraSession", sessionToken.substring(0, 3) + "***"
                + sessionToken.substring(sessionToken.length() - 3));
        function("onBindCamera", "onBindCamera", params, true, callback);
    }

    // ---- babies ----

    /** The babies of the given cameras, as {"results": [...]}. */
    public void getBabies(List<String> cameraUids, ParseResultCallback callback) {
        JSONObject in = new JSONObject();
        put(in, "$in", new JSONArray(cameraUids));
        JSONObject where = new JSONObject();
        put(where, "camera_id", in);
        Map<String, String> query = new HashMap<>();
        query.put("where", where.toString());
        get("getBbaies", "classes/baby", query, callback);
    }

    public void updateBaby(String babyId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updateBaby", "baby", babyId, fields, callback);
    }

    // ---- sharing ----

    public void getSharedUsers(ParseResultCallback callback) {
        getSharedUsers(null, callback);
    }

    /** The shares of the user's cameras and of the cameras shared with the user, as {"results": [...]}. */
    public void getSharedUsers(String userId, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "user_id", userId);
        function("getSharedUsers", "getSharedUsers", params, true, callback);
    }

    /** Invites an email address to a camera (cameraId, email, relationship, permission). */
    public void post(Map<String, ?> invite, ParseResultCallback callback) {
        function("shareCamera", "shareCamera", toJson(invite), true, callback);
    }

    public void updateSharedUser(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updateSharedUser", "shared_user", objectId, fields, callback);
    }

    public void deleteSharedUser(String functionName, String objectId, ParseResultCallback callback) {
        callFunction(functionName, objectId, callback);
    }

    // ---- cloud functions by name ----

    /** Calls the cloud function functionName on one object: {"objectId": objectId}. */
    public void callFunction(String functionName, String objectId, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "objectId", objectId);
        function(functionName, functionName, params, true, callback);
    }

    /** Calls the cloud function functionName on one camera: {"camera_id": cameraId}. */
    public void callCloudFunction(String functionName, String cameraId, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "camera_id", cameraId);
        function(functionName, functionName, params, true, callback);
    }

    // ---- events, photos and gif videos ----

    public void updateEvent(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updateEvent", "event", objectId, fields, callback);
    }

    /**
     * Updates the objects of className in one batch call (at most ApiConstants.MAX_BATCH_SIZE).
     * Each object takes params[objectId] when that is a map of its own, else the whole params.
     * The answer is Parse's array of per-object results.
     */
    public void batchUpdate(String className, List<String> objectIds, Map<String, ?> params, ParseResultCallback callback) {
        String root = HttpUrl.get(AppConfig.serverUrl).encodedPath();
        JSONArray requests = new JSONArray();
        for (String objectId : objectIds) {
            Object own = params.get(objectId);
            JSONObject request = new JSONObject();
            put(request, "method", "PUT");
            put(request, "path", root + "classes/" + className + "/" + objectId);
            put(request, "body", own instanceof Map ? toJson((Map<String, ?>) own) : toJson(params));
            requests.put(request);
        }
        JSONObject body = new JSONObject();
        put(body, "requests", requests);
        send("batchUpdate", new Request.Builder().url(AppConfig.serverUrl + "batch").post(jsonBody(body)), false, callback);
    }

    /**
     * One page of the user's photos: where holds the constraints; order, limit and skip page the
     * answer; cameraId, keys and include narrow it when given.
     */
    public void query(String cameraId, String keys, String include, String order, String limit, String skip,
                      Map<String, ?> where, ParseResultCallback callback) {
        JSONObject constraints = toJson(where);
        put(constraints, "camera_id", cameraId);
        Map<String, String> query = new HashMap<>();
        query.put("where", constraints.toString());
        query.put("keys", keys);
        query.put("include", include);
        query.put("order", order);
        query.put("limit", limit);
        query.put("skip", skip);
        get("getPhotos", "classes/photo", query, callback);
    }

    public void updatePhoto(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updatePhoto", "photo", objectId, fields, callback);
    }

    /**
     * One page of gif videos updated after updatedAfter (epoch milliseconds; 0 for all), oldest
     * update first; cameraId, keys, include and skip narrow it when given.
     */
    public void getGifVideos(String cameraId, String keys, String include, long updatedAfter, String skip,
                             ParseResultCallback callback) {
        JSONObject where = new JSONObject();
        put(where, "camera_id", cameraId);
        if (updatedAfter > 0) {
            JSONObject after = new JSONObject();
            put(after, "$gt", date(updatedAfter));
            put(where, "updatedAt", after);
        }
        Map<String, String> query = new HashMap<>();
        query.put("where", where.toString());
        query.put("keys", keys);
        query.put("include", include);
        query.put("order", "updatedAt");
        query.put("limit", String.valueOf(GIF_VIDEO_PAGE));
        query.put("skip", skip);
        get("getGifVideos", "classes/gif_video", query, callback);
    }

    public void createGifVideo(Map<String, ?> fields, ParseResultCallback callback) {
        send("createGifVideo", new Request.Builder().url(AppConfig.serverUrl + "classes/gif_video")
                .post(jsonBody(toJson(fields))), false, callback);
    }

    public void updateGifVideo(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updateGifVideo", "gif_video", objectId, fields, callback);
    }

    /** The given objects of className, oldest first, for ApiResponseParser.parseOldest. */
    public void getOldest(String className, List<String> objectIds, ParseResultCallback callback) {
        oldest(className, "objectId", objectIds, callback);
    }

    /** The records of className of the given cameras, oldest first, for ApiResponseParser.parseOldestTimes. */
    public void queryOldest(String className, List<String> cameraUids, ParseResultCallback callback) {
        oldest(className, "camera_id", cameraUids, callback);
    }

    private void oldest(String className, String key, List<String> values, ParseResultCallback callback) {
        JSONObject in = new JSONObject();
        put(in, "$in", new JSONArray(values));
        JSONObject where = new JSONObject();
        put(where, key, in);
        Map<String, String> query = new HashMap<>();
        query.put("where", where.toString());
        query.put("keys", "camera_id,createdAt");
        query.put("order", "createdAt");
        query.put("limit", String.valueOf(OLDEST_LIMIT));
        get("oldest", "classes/" + className, query, callback);
    }

    // ---- user, settings and sessions ----

    public void resetPassword(String email, ParseResultCallback callback) {
        passwordReset("resetPassword", email, callback);
    }

    public void requestPasswordReset(String email, ParseResultCallback callback) {
        passwordReset("requestPasswordReset", email, callback);
    }

    private void passwordReset(String tag, String email, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "email", email);
        function(tag, "requestPasswordReset", params, true, callback);
    }

    /** Removes the signed-in user's account with their shares and sessions. */
    public void removeUser(String userId, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "user_id", userId);
        function("removeUser", "removeUser", params, true, callback);
    }

    public void deleteUser(String userId, ParseResultCallback callback) {
        send("deleteUser", new Request.Builder().url(AppConfig.serverUrl + "users/" + userId).delete(), false, callback);
    }

    /** The user's settings rows, as {"results": [...]}. */
    public void getSettings(String userId, ParseResultCallback callback) {
        JSONObject params = new JSONObject();
        put(params, "user_id", userId);
        function("getSettings", "getSettings", params, true, callback);
    }

    public void updateSettings(String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        update("updateSettings", "user_setting", objectId, fields, callback);
    }

    /** The user's signed-in installations, each with its session. */
    public void getInstallations(ParseResultCallback callback) {
        function("getInstallation", "getInstallation", new JSONObject(), true, callback);
    }

    /** The product models with their display names. */
    public void getPModels(ParseResultCallback callback) {
        function("getPModel", "getPModel", new JSONObject(), true, callback);
    }

    /** Ends the session sessionId (another device's sign-in); the answer is tagged with tag. */
    public void logoutSession(String tag, String sessionId, ParseResultCallback callback) {
        send(tag, new Request.Builder().url(AppConfig.serverUrl + "sessions/" + sessionId).delete(), false, callback);
    }

    // ---- transport ----

    private void update(String tag, String className, String objectId, Map<String, ?> fields, ParseResultCallback callback) {
        send(tag, new Request.Builder().url(AppConfig.serverUrl + "classes/" + className + "/" + objectId)
                .put(jsonBody(toJson(fields))), false, callback);
    }

    private void get(String tag, String path, Map<String, String> query, ParseResultCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(AppConfig.serverUrl + path).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() != null) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(tag, new Request.Builder().url(url.build()).get(), false, callback);
    }

    private void function(String tag, String name, JSONObject params, boolean unwrap, ParseResultCallback callback) {
        send(tag, new Request.Builder().url(AppConfig.baseUrl + "/" + name).post(jsonBody(params)), unwrap, callback);
    }

    private void send(final String tag, Request.Builder request, final boolean unwrap, final ParseResultCallback callback) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(tag, new ApiException(e.getMessage(), e), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] data;
                try (ResponseBody body = response.body()) {
                    data = body == null ? new byte[0] : body.bytes();
                } catch (IOException e) {
                    deliverFailure(tag, new ApiException(e.getMessage(), e), callback);
                    return;
                }
                if (!response.isSuccessful()) {
                    Map<String, String> headers = new HashMap<>();
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    deliverFailure(tag, new ApiException(new NetworkResponse(response.code(), data, headers, false)), callback);
                    return;
                }
                Object result;
                try {
                    result = new JSONTokener(new String(data, "UTF-8")).nextValue();
                } catch (JSONException | IOException e) {
                    deliverFailure(tag, new ApiException(e.getMessage(), e), callback);
                    return;
                }
                if (unwrap && result instanceof JSONObject && ((JSONObject) result).has("result")) {
                    result = ((JSONObject) result).opt("result");
                }
                final Object answer = result;
                handler.post(() -> callback.onSuccess(tag, answer));
            }
        });
    }

    private void deliverFailure(final String tag, final ApiException e, final ParseResultCallback callback) {
        handler.post(() -> callback.onFailure(tag, e));
    }

    private static RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(json.toString(), JSON_TYPE);
    }

    /** Map values go as JSON: maps as objects, collections and arrays as arrays. */
    private static JSONObject toJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                put(json, entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
        return json;
    }

    /** A Parse date value ({"__type": "Date", "iso": ...}) of epoch milliseconds. */
    private static JSONObject date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject date = new JSONObject();
        put(date, "__type", "Date");
        put(date, "iso", format.format(new Date(millis)));
        return date;
    }

    /** JSONObject.put that skips null values (an absent key, not a JSON null). */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
