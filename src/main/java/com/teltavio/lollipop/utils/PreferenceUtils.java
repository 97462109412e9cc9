/*
 * Gives the older screens their own names for shared preference, unit, size and device-feature
 * helpers, most passing straight through to AppUtils, with several method pairs being plain
 * aliases of one call. It also holds static state (the temperature unit, the settings id and the
 * do-not-disturb window) that callers set and read directly; these fields live only in memory and
 * are not saved by this class. The rest are local checks: screen orientation and rotation lock,
 * GPS, the number of cameras in the content provider, and a parser that turns dotted version
 * strings into integers that compare in order.
 */
package com.teltavio.lollipop.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.provider.LollipopContent;

import app.media.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * The older screens' names for the shared helpers of app.media.AppUtils (the "lollipop_cam"
 * preferences, units, sizes), plus the few device checks only those screens use.
 */
public final class PreferenceUtils {
    /** 1 is Celsius and 2 is Fahrenheit, as in "settings_temp_unit". */
    public static int temperatureUnit = 1;
    /** The signed-in user's settings object id; empty until known. */
    public static String settingId;
    /**
     * The window as last passed to setDoNotDisturb; all three are written together there, so they
     * stay consistent as long as callers go through it.
     */
    public static boolean doNotDisturb;
    public static long doNotDisturbFromSecond;
    public static long doNotDisturbToSecond;

    private PreferenceUtils() {
    }

    public static boolean getBoolean(Context context, String key) {
        return AppUtils.getBooleanPref(context, key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return AppUtils.getBooleanPrefOrDefault(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        AppUtils.saveBoolean(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        AppUtils.saveBoolean(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return AppUtils.getIntPrefOrDefault(context, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        AppUtils.saveInt(context, key, value);
    }

    public static long getLong(Context context, String key) {
        return AppUtils.getLongPref(context, key);
    }

    public static long getLongPreference(Context context, String key) {
        return AppUtils.getLongPref(context, key);
    }

    public static void putLong(Context context, String key, long value) {
        AppUtils.saveLong(context, key, value);
    }

    public static String getString(Context context, String key) {
        return AppUtils.getStringPref(context, key);
    }

    public static void putString(Context context, String key, String value) {
        AppUtils.saveString(context, key, value);
    }

    public static void putSetting(Context context, String key, String value) {
        AppUtils.saveString(context, key, value);
    }

    public static boolean contains(Context context, String key) {
        return AppUtils.hasPreference(context, key);
    }

    /** Makes this camera the current one for the screens that follow. */
    public static void SaveCameraId(Context context, String cameraId) {
        AppUtils.saveString(context, "current_camera_uid", cameraId);
    }

    /** Wipes the stored user data and signs the user out. */
    public static void clearUserData(Context context) {
        // The result handed to the callback is ignored, so the caller learns nothing about how the
        // clearing went.
        AppUtils.clearAppData(context, result -> { });
    }

    public static void clearLoginInfo(Context context) {
        clearUserData(context);
    }

    public static void setDoNotDisturb(boolean enabled, long fromSecond, long toSecond) {
        doNotDisturb = enabled;
        doNotDisturbFromSecond = fromSecond;
        doNotDisturbToSecond = toSecond;
    }

    public static float toFahrenheit(float celsius) {
        return AppUtils.celsiusToFahrenheit(celsius);
    }

    /**
     * Ignores temperatureUnit and always converts Celsius to Fahrenheit, the same as toFahrenheit.
     */
    public static float convertTemperature(float celsius) {
        return AppUtils.celsiusToFahrenheit(celsius);
    }

    public static int toPixels(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return AppUtils.getScreenWidth(context);
    }

    public static int getDisplayWidth(Context context) {
        return AppUtils.getScreenWidth(context);
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context context) {
        // Unlike DeviceHelper.getOrientation, which gives the display rotation, this is the coarse
        // portrait or landscape value of the current configuration.
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    /** True when the user turned auto-rotate off in the system settings. */
    public static boolean isRotationLocked(Context context) {
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; when the setting is missing the
        // default 0 is used, so that case counts as locked.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    public static boolean isAutoRotationEnabled(Context context) {
        return !isRotationLocked(context);
    }

    public static boolean isPipSupported(Context context) {
        return AppUtils.hasPictureInPicture(context);
    }

    public static boolean isBluetoothSupported(Context context) {
        return AppUtils.hasBluetoothLe(context);
    }

    /** Camera setup (adding one, or moving one to a new Wi-Fi) talks to the camera over Bluetooth LE. */
    public static boolean canAddCamera(Context context) {
        return AppUtils.hasBluetoothLe(context);
    }

    public static boolean canSetupWifi(Context context) {
        return AppUtils.hasBluetoothLe(context);
    }

    /** A user with no camera on this device goes on to add one. */
    public static boolean shouldAddCamera(Context context) {
        return getCameraCount(context) == 0;
    }

    public static int getCameraCount(Context context) {
        // Only the uid column is asked for because only the row count is used; a null cursor
        // counts as zero cameras.
        Cursor cursor = context.getContentResolver().query(LollipopContent.BabyCamera.sCameraUri, new String[]{"uid"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            // The cursor is closed even when getCount throws.
            cursor.close();
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service reads as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isValidEmail(CharSequence text) {
        return AppUtils.isValidEmail(text);
    }

    public static boolean isValidPassword(CharSequence text) {
        return AppUtils.isValidPassword(text);
    }

    /** The SHA-1 hex of the camera's MAC address, the form the server knows cameras by. */
    public static String hashMac(String mac) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return AppUtils.sha1Hex(mac);
    }

    /** "1.2.3" gives 10203: two digits per part, so versions compare as numbers. Unparsable gives 0. */
    public static int parseVersion(String version) {
        // A null version gives 0, the same as an unparsable one, so it sorts before any version
        // with a nonzero part.
        if (version == null) {
            return 0;
        }
        int value = 0;
        // Each part shifts the total two decimal digits left, so parts must stay below 100 to keep
        // the order: "1.100" gives 200, the same as "2.0". Long versions can overflow int without
        // any error.
        for (String part : version.trim().split("\\.")) {
            try {
                // Non-digits are stripped first, so "1.2.3-beta" reads as 10203; a part left
                // empty, as in "1..2" or "", makes parseInt throw and the result 0, while a
                // trailing dot ("1.2.") is dropped by split and gives 102.
                value = value * 100 + Integer.parseInt(part.replaceAll("\\D", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return value;
    }

    /**
     * Returns a bitmap drawable's own bitmap object; any other drawable is drawn into a new ARGB
     * bitmap at its intrinsic size, at least 1x1 px because drawables such as plain colors report
     * -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only shows a short toast, with no dialog and no result for the caller.
     */
    public static void showFacebookUnavailable(Activity activity) {
        Toast.makeText(activity, R.string.facebook_unavailable, Toast.LENGTH_SHORT).show();
    }

    public static void showShareUnavailable(Activity activity) {
        Toast.makeText(activity, R.string.share_unavailable, Toast.LENGTH_SHORT).show();
    }
}
