package app.shape.parse;

import app.api.ParseJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Parse user as the server embeds it in another object (a share's owner or shared_user): its
 * object id, mail, display name and profile picture url.
 */
public class ParseUserInfo {
    public String uid;
    public String email;
    public String name;
    public String picture;

    /** Reads a user object; the object id is required, the other fields default to "". */
    public static ParseUserInfo fromJson(final JSONObject obj) throws JSONException {
        ParseUserInfo info = new ParseUserInfo();
        info.uid = obj.getString("objectId");
        info.email = obj.optString("email");
        info.name = obj.optString("name");
        info.picture = ParseJsonUtils.getUrl(obj, "picture_file");
        return info;
    }
}
