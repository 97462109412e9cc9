/*
 * Static helpers that turn Parse REST JSON into app models. parseError extracts the error code and
 * text into a ParseErrorCursor. The list parsers read the "results" array and build SensorRawData,
 * CamSetting and SharedUser objects. Each parser catches JSONException itself and prints it, so
 * callers get a possibly partial result instead of an exception; a null input yields null, an
 * empty list or no additions.
 */
package app.api;

import android.text.TextUtils;

import app.manager.ParsePrimaryUserManager;
import app.manager.ContextHolder;
import org.koin.java.KoinJavaComponent;
import app.shape.parse.ParseUserInfo;
import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.provider.LollipopContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseJsonUtils {
    /**
     * Returns the "url" string of the child object named childKey, or "" when parent is null, the
     * key is empty, or the child is missing or not an object; optString also gives "" when the
     * child has no url.
     */
    public static String getUrl(final JSONObject parent, final String childKey) {
        String url = "";
        if (parent != null && !TextUtils.isEmpty(childKey)) {
            JSONObject obj =  parent.optJSONObject(childKey);
            if (obj != null) {
                url =obj.optString("url");
            }
        }
        return url;
    }

    public static ParseErrorCursor parseError(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        String reason = null;
        // -1048575 marks "no code present"; the same value remains if a JSONException is thrown
        // part way, leaving whichever fields were read before it.
        int code = -1048575;
        try {
            reason = jsonObject.has("error") ? jsonObject
                    .getString("error") : null;
            code = jsonObject.has("code") ? jsonObject.getInt("code")
                    : -1048575;
        } catch (JSONException e) {
            jsonObject.toString();
            e.printStackTrace();
        }

        // Null is returned only when both fields are absent; a body with just "error" keeps the
        // marker code, and one with just "code" keeps a null reason.
        if (reason == null && code == -1048575) {
            return null;
        }
        return new ParseErrorCursor(code, reason);
    }

    /**
     * Returns a raw List of SensorRawData. camera_id, data and end_time_stamp are required: a
     * missing one throws JSONException and stops the loop, keeping the earlier items.
     */
    public static List parseSensorRawData(final JSONObject jsonObject) {
        List results = new ArrayList();
        if (jsonObject == null) {
            return results;
        }

        try {
            // A missing "results" key throws here, and the empty list is returned.
            JSONArray array = jsonObject.getJSONArray("results");
            if (array.length() == 0) {
                return results;
            }

            for (int i = 0; i < array.length(); i++) {
                LollipopContent.SensorRawData data = new LollipopContent.SensorRawData();
                JSONObject obj = array.getJSONObject(i);
                data.uid = obj.optString("objectId");
                data.cameraUid = obj.getString("camera_id");
                data.data = (obj.getString("data"));
                // An absent start_time_stamp yields "" and parseLong throws NumberFormatException,
                // which stops the loop; items parsed so far are still returned.
                data.createdTime = Long.parseLong(obj.optString("start_time_stamp"));
                data.updatedTime = Long.parseLong(obj.getString("end_time_stamp"));
                results.add(data);
            }
        } catch (final JSONException | NumberFormatException e) {
            jsonObject.toString();
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Each element is handed to CamSetting.parseJson in array order; a caught JSONException ends
     * the loop, and the settings added before it are still returned.
     */
    public static List<LollipopContent.CamSetting> parseCamSettings(final JSONObject jsonObject) {
        List<LollipopContent.CamSetting> result = new ArrayList<>();
        if (jsonObject == null) {
            return result;
        }

        try {
            JSONArray array = jsonObject.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                LollipopContent.CamSetting camSetting = new LollipopContent.CamSetting();
                camSetting.parseJson(obj);
                result.add(camSetting);
            }
        } catch (final JSONException e) {
            jsonObject.toString();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends to the caller's list rather than returning one. Each element has its own try, so a
     * bad record is skipped and the rest are still parsed; only a missing "results" array aborts
     * the whole call.
     */
    public static void parseSharedUsers(final JSONObject jsonObject,
                                        final List<LollipopContent.SharedUser> results) {
        // The manager is resolved from Koin once and reused for every record's current-user check.
        ParsePrimaryUserManager manager =
                (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
        if (jsonObject == null) {
            return;
        }

        try {
            JSONArray array = jsonObject.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                try {
                    LollipopContent.SharedUser sharedUser = new LollipopContent.SharedUser();
                    JSONObject obj = array.getJSONObject(i);
                    // objectId, shared_user_mail, createdAt, updatedAt and owner are required; any
                    // missing one skips this record.
                    sharedUser.uid = obj.getString("objectId");
                    sharedUser.sharedUserMail = obj.getString("shared_user_mail");
                    sharedUser.createdTime = ContextHolder.parseDate(obj.getString("createdAt"));
                    sharedUser.updatedTime = ContextHolder.parseDate(obj.getString("updatedAt"));
                    sharedUser.pauseShare = obj.optString("pause_share");
                    sharedUser.videoOnly = obj.optString("video_only");
                    sharedUser.permissions = obj.optString("permissions");
                    sharedUser.relationship = obj.optString("relationship");

                    ParseUserInfo owner = ParseUserInfo.fromJson(obj.getJSONObject("owner"));
                    sharedUser.ownerUid = owner.uid;
                    sharedUser.ownerEmail = owner.email;
                    sharedUser.ownerName = owner.name;
                    sharedUser.ownerPicture = owner.picture;

                    JSONObject objCamera = obj.optJSONObject("camera");
                    ParsePrimaryUser user = manager.getCurrentUser();
                    // cameraUid is set only when a camera object exists and the current user
                    // either owns it (objectId equals owner.uid) or has a verified email;
                    // otherwise it keeps its default.
                    boolean currentUserVerified = user != null && user.isEmailVerified();
                    boolean currentUserIsCameraOwner = user != null && user.getObjectId().equals(owner.uid);
                    if ( (currentUserIsCameraOwner || currentUserVerified)
                            && objCamera != null) {
                        LollipopContent.BabyCamera camera = new LollipopContent.BabyCamera();
                        camera.parseJson(objCamera);
                        sharedUser.cameraUid = camera.mUid;

                    }

                    // Without a shared_user object the display name falls back to the mail
                    // address, and uid and picture become empty strings.
                    if (obj.has("shared_user")){
                        ParseUserInfo sharedUserObj = ParseUserInfo.fromJson(obj.getJSONObject("shared_user"));
                        sharedUser.sharedUserUid = sharedUserObj.uid;
                        sharedUser.sharedUserName = sharedUserObj.name;
                        sharedUser.sharedUserPicture = sharedUserObj.picture;
                    } else {
                        sharedUser.sharedUserUid = "";
                        sharedUser.sharedUserName = sharedUser.sharedUserMail;
                        sharedUser.sharedUserPicture = "";
                    }

                    // optInt gives 0 when "invalid" is absent or not numeric.
                    sharedUser.invalid = obj.optInt("invalid");

                    results.add(sharedUser);
                } catch (final JSONException e) {
                    jsonObject.toString();
                    e.printStackTrace();
                }
            }
        } catch (final JSONException e) {
            jsonObject.toString();
            e.printStackTrace();
        }
    }
}
