package com.teltavio.lollipop.api;

import com.teltavio.lollipop.apis.ApiConstants;
import com.teltavio.lollipop.apis.ResponseError;
import com.teltavio.lollipop.provider.LollipopContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the answers that ApiClient delivers: a Parse error body ({"code", "error"}) and the
 * "results" lists of class queries.
 */
public final class ApiResponseParser {

    private ApiResponseParser() {
    }

    /**
     * The error a response carries, or null when it carries none. The error is either Parse's
     * message text next to a code, or an object with its own code and message.
     */
    public static ResponseError parseError(JSONObject response) {
        if (response == null || !response.has(ApiConstants.KEY_ERROR)) {
            return null;
        }
        int code = response.optInt(ApiConstants.KEY_CODE, -1);
        JSONObject errorObject = response.optJSONObject(ApiConstants.KEY_ERROR);
        if (errorObject != null) {
            return new ResponseError(errorObject.optInt(ApiConstants.KEY_CODE, code), errorObject.optString("message"));
        }
        return new ResponseError(code, response.optString(ApiConstants.KEY_ERROR));
    }

    public static ResponseError getError(JSONObject response) {
        return parseError(response);
    }

    public static LollipopContent.CamSetting parseCamSetting(JSONObject json) {
        LollipopContent.CamSetting setting = new LollipopContent.CamSetting();
        setting.parseJson(json);
        return setting;
    }

    public static List<LollipopContent.CamSetting> parseCameraSettings(JSONObject response) {
        List<LollipopContent.CamSetting> settings = new ArrayList<>();
        JSONArray results = response.optJSONArray(ApiConstants.RESULTS);
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item != null) {
                settings.add(parseCamSetting(item));
            }
        }
        return settings;
    }

    public static List<LollipopContent.Baby> parseBabies(JSONObject response) {
        List<LollipopContent.Baby> babies = new ArrayList<>();
        JSONArray results = response.optJSONArray(ApiConstants.RESULTS);
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item != null) {
                LollipopContent.Baby baby = new LollipopContent.Baby();
                baby.parseJson(item);
                babies.add(baby);
            }
        }
        return babies;
    }

    /** gif_video rows; the file fields are Parse files, of which the url is kept. */
    public static List<LollipopContent.BabyVideo> parseBabyVideos(JSONObject response) {
        List<LollipopContent.BabyVideo> videos = new ArrayList<>();
        JSONArray results = response.optJSONArray(ApiConstants.RESULTS);
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null) {
                continue;
            }
            LollipopContent.BabyVideo video = new LollipopContent.BabyVideo();
            video.uid = item.optString("objectId");
            video.objectId = video.uid;
            video.fileName = fileUrl(item.optJSONObject("video_file"));
            video.thumbnailFileName = fileUrl(item.optJSONObject("preview_file"));
            video.createdTime = LollipopContent.parseTimestamp(item.optString("createdAt"));
            video.updatedTime = LollipopContent.parseTimestamp(item.optString("updatedAt"));
            videos.add(video);
        }
        return videos;
    }

    /**
     * The oldest createdAt (epoch milliseconds) per camera_id among the results of an "oldest"
     * query (ApiClient.getOldest), or null when the response is an error.
     */
    public static Map<String, Long> parseOldest(JSONObject response) {
        if (response == null || parseError(response) != null) {
            return null;
        }
        Map<String, Long> oldest = new HashMap<>();
        JSONArray results = response.optJSONArray(ApiConstants.RESULTS);
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String cameraUid = item.optString("camera_id");
            long time = LollipopContent.parseTimestamp(item.optString("createdAt"));
            Long known = oldest.get(cameraUid);
            if (known == null || time < known) {
                oldest.put(cameraUid, time);
            }
        }
        return oldest;
    }

    /** The same map for ApiClient.queryOldest: camera uid to its oldest record's time. */
    public static Map<String, Long> parseOldestTimes(JSONObject response) {
        return parseOldest(response);
    }

    private static String fileUrl(JSONObject file) {
        return file == null ? null : file.optString("url");
    }
}
