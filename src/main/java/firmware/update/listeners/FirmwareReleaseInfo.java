package firmware.update.listeners;

import java.util.Enumeration;

import lj.e_2;
import lj.g1_2;
import lj.r_2;
import lj.s_2;
import lj.x_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the latest firmware version and release note, filled either from encoded bytes or from
 * JSON.
 */
public class FirmwareReleaseInfo {

    public Object latestVersion;
    public Object releaseNote;

    public FirmwareReleaseInfo() {
    }

    /**
     * Entries of any other type are skipped. For a g1_2 entry, d() is called and its result is not
     * kept.
     */
    public FirmwareReleaseInfo(byte[] data) {
        Enumeration element = s_2.r(data).w();
        while (element.hasMoreElements()) {
            e_2 entry = (e_2) element.nextElement();
            if (entry instanceof s_2) {
                latestVersion = s_2.r(entry);
                continue;
            }
            if (entry instanceof x_2) {
                releaseNote = s_2.s((x_2) entry, false);
                continue;
            }
            if (entry instanceof g1_2) {
                Object value = entry;
                g1_2 item;
                if (value != null && !(value instanceof g1_2)) {
                    if (!(value instanceof byte[])) {
                        throw new IllegalArgumentException(android.support.v4.media.c_2.j("illegal object in getInstance: ")
                                .append(value.getClass().getName()).toString());
                    }
                    try {
                        item = (g1_2) r_2.n((byte[]) value);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(android.support.v4.media.c_2.j("encoding error in getInstance: ")
                                .append(e.toString()).toString());
                    }
                } else {
                    item = (g1_2) value;
                }
                item.d();
            }
        }
    }

    /**
     * A missing key ends parsing. Without latest_version neither field changes. Without only
     * release_note, the version is still set.
     */
    public void parseJson(JSONObject data) {
        try {
            latestVersion = data.getString("latest_version");
            releaseNote = data.getString("release_note");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
