/*
 * Holds one camera's last reported status: sensor readings, Wi-Fi details, firmware, standby and
 * privacy flags, and the other users watching it live. The one-argument constructor yields a
 * placeholder with mValid false and sentinel values. The JSON constructor fills the fields from a
 * status object, marks the status valid, and filters the live watchers against the current user
 * taken from the session manager. aqi_impact sorts an air reading into a band from 0 to 4.
 */
package messaging;

import com.teltavio.lollipop.data.ParsePrimaryUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.manager.ParsePrimaryUserManager;
import app.media.AppUtils;
import org.koin.java.KoinJavaComponent;

public final class CameraStatus
{
    /**
     * Resolved from Koin each time a CameraStatus is created, so the dependency must be registered
     * before any instance is built.
     */
    public ParsePrimaryUserManager session = (ParsePrimaryUserManager)KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
    /**
     * The associated camera UID
     */
    public String mCameraUid;
    
    /**
     * The Wi-Fi quality value
     */
    public int mWifiQuality = -255;
    
    /**
     * If the status is valid?
     */
    public boolean mValid = false;
    
    /**
     * The bound sensor UID
     */
    public String mBindSensor = null;
    
    /**
     * The bound sensor name
     */
    public String mBindSensorName = null;
    
    /**
     * The sensor bind status
     */
    public int mBindStatus = -1;
    
    /**
     * The temperature reported by the sensor, rounded
     */
    public double mTemperature = -1000;
    
    /**
     * The humidity reported by the sensor, rounded
     */
    public double mHumidity = -1000;
    
    /**
     * The noise reported by the sensor, rounded
     */
    public double mNoise = -1000;
    
    /**
     * Air quality reading, kept as an integer, with -1000 meaning not reported; aqi_impact bands
     * it.
     */
    public int mAirQuality = -1000;
    
    /**
     * Wi-Fi SSID
     */
    public String mWifiSSID = null;
    
    /**
     * Flag of playing music
     */
    public boolean mPlayingMusic = false;
    
    /**
     * Firmware version
     */
    public String mFirmwareVersion = null;

    // Standby mode flag
    public boolean mStandbyMode = false;
    // Privacy mode flag
    public boolean mPrivacyMode = false;

    /**
     * Maps each user id to a device model. It is filled only by the JSON constructor and never
     * holds the current user's own id.
     */
    public HashMap watchClients = new HashMap();  // <userId,model>
    
    /**
     * Constructor
     */
    public CameraStatus(String uid)
    {
        // Every other field keeps its sentinel default, and mValid stays false.
        mCameraUid = uid;
    }
    
    /**
     * Bands use inclusive lower bounds, checked from the top. 85 gives 4, 72 gives 3, 60 gives 2
     * and 10 gives 1, while any negative value, such as the -1000 sentinel, gives 0.
     */
    public static int aqi_impact(int b) {
        if (b >= 80)
            return 4;
        if (b >= 70)
            return 3;
        if (b >= 60)
            return 2;
        if (b >= 0)
            return 1;
        return 0;
    }

    /**
     * Constructor with parsed status
     */
    public CameraStatus(String uid, JSONObject status)
    {
        mCameraUid = uid;
        // Set before parsing, so the status counts as valid even if a JSONException cuts parsing
        // short.
        mValid = true;
        
        try
        {
            // optString returns an empty string, not null, for a missing key, so these string
            // fields become empty rather than staying null.
            mBindSensor = status.optString("bindSensor");
            mBindSensorName = status.optString("bindSensorName");
            mBindStatus = status.optInt("bindStatus", -1);
            
            // The -1000 fallback goes through rounding like a real reading; the same holds for
            // humidity and noise.
            mTemperature = status.optDouble("temp", -1000);
            mTemperature = AppUtils.roundToOneDecimal(mTemperature);
            
            mHumidity = status.optDouble("humidity", -1000);
            mHumidity = AppUtils.roundToOneDecimal(mHumidity);
            
            mNoise = status.optDouble("noise", -1000);
            mNoise = AppUtils.roundToOneDecimal(mNoise);
            
            mAirQuality = status.optInt("air", -1000);

            mWifiQuality = status.optInt("wifiQuality", -255);
            mWifiSSID = status.optString("wifiSsid");
            
            // default as false
            mPlayingMusic = status.optBoolean("playingMusic", false);
            
            mFirmwareVersion = status.optString("firmwareVersion");

            // optBoolean without a fallback gives false when the key is missing.
            mStandbyMode = status.optBoolean("standby_mode");
            mPrivacyMode = status.optBoolean("privacyMode");

            watchClients.clear();
            // Parse watchLiveClients if present (pluck out my own id)
            final JSONArray wlc = status.optJSONArray("watchLiveClients");
            final ParsePrimaryUser currentUser = session.getCurrentUser();
            // With no signed-in user, or no watchLiveClients array, the map stays empty.
            if (wlc != null && currentUser != null) {
                for (int i = 0; i < wlc.length(); i++) {
                    final JSONObject client = (JSONObject) wlc.get(i);
                    // Each entry needs both userId and model; a missing one throws, which stops
                    // the loop and leaves later entries unread.
                    final String clientUserId = client.getString("userId");
                    final String clientName = client.getString("model");
                    if (currentUser.getObjectId().equals(clientUserId)) // skip myself
                        continue;
                    // A repeated userId overwrites the model stored earlier.
                    watchClients.put(client.getString("userId"), client.getString("model"));
                }
            }
            
        }
        catch (JSONException e)
        {
            // Fields assigned before the failure keep their parsed values, and the rest keep their
            // defaults.
            e.printStackTrace();
        }
    }
    
    /**
     * Override toString method
     * 
     * @return String of result
     */
    @Override
    public final String toString()
    {
        // watchClients and the session are left out of this text.
        return new StringBuilder("CameraStatus{mCameraUid = ").append(mCameraUid).append(", mWifiQuality = ")
                .append(mWifiQuality).append(", mValid = ").append(mValid).append(", mBindSensor = ").append(mBindSensor)
                .append(", mBindSensorName = ").append(mBindSensorName).append(", mBindStatus = ").append(mBindStatus)
                .append(", mTemperature = ").append(mTemperature).append(", mHumidity = ").append(mHumidity).append(", mNoise = ")
                .append(mNoise).append(", mAirQuality = ").append(mAirQuality).append(", mWifiSSID = ").append(mWifiSSID)
                .append(", mPlayingMusic = ").append(mPlayingMusic).append(", mFirmwareVersion = ").append(mFirmwareVersion)
                .append(", standby_mode = ").append(mStandbyMode).append(", privacyMode = ").append(mPrivacyMode).append("}").toString();
    }
}
