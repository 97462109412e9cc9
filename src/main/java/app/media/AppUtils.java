/*
 * Static helpers for the app, grouped around one private SharedPreferences file named lollipop_cam
 * that every get, save, listener and clear helper opens. Getters fall back to false, 0 or the
 * empty string, and savers write through apply. Alongside these sit temperature and dp conversions
 * and formatting, input validation, device feature checks and SHA-1 hex encoding. clearAppData is
 * the one multi-step flow: it wipes preferences, provider rows, database tables, files,
 * notifications and session, then logs out through a coroutine and reports through
 * BooleanCallback. showSupportInfo routes a StatusNotifier listener into that flow.
 */
package app.media;

import app.util.StatusNotifier;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import kotlin.coroutines.ContinuationKt;

import kotlin.Result;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;

import com.teltavio.lollipop.data.AppDatabase;

import com.teltavio.lollipop.LollipopApplication;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.provider.LollipopContent;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.history.ui.SessionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.regex.Pattern;

import app.socket.LiveQueryClient;

import app.manager.ClearInstallationDataContinuationKt;
import app.manager.ContextHolder;
import app.manager.LogoutCoroutineKt;
import app.manager.ParsePrimaryUserManager;
import org.koin.java.KoinJavaComponent;
import kotlinx.coroutines.CoroutineScopeKt;


public final class AppUtils {
    public static int version = 1;
    public static String pendingName;
    public static int count;

    /**
     * Computes F = C × 9 / 5 + 32 in double and narrows to float, e.g. 37 gives 98.6 and -40 gives
     * -40.
     */
    public static float celsiusToFahrenheit(float celsius) {
        return (float) ((9.0d * ((double) celsius)) / 5.0d + 32.0d);
    }

    /**
     * Wipes preferences, cached content and local files, then logs the current user out
     * and reports the result through the callback.
     */
    public static void clearAppData(Context context, final BooleanCallback booleanCallback) {
        // Resolved from Koin before anything is wiped, because the same instance later drives
        // installation cleanup, the current-user check and logout.
        ParsePrimaryUserManager parsePrimaryUserManager = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
        // Mode 0 is MODE_PRIVATE; clear().apply() empties the whole lollipop_cam file that all
        // preference helpers below share, writing to disk in the background.
        context.getSharedPreferences("lollipop_cam", 0).edit().clear().apply();
        ContextHolder contextHolder = ContextHolder.getInstance(context);
        // Each delete passes a null selection, so every row under that content Uri goes; the
        // resolver comes from the ContextHolder's context, not the one passed in.
        contextHolder.context.getContentResolver().delete(LollipopContent.BabyCamera.sCameraUri, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.BabyPhoto.PHOTO_URI, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.BabyVideo.VIDEO_URI, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.Baby.BABY_URI, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.CamSetting.sCamSettingUri, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.Event.EVENT_URI, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.SensorRawData.sRawDataUri, null, null);
        contextHolder.context.getContentResolver().delete(LollipopContent.SharedUser.SHARED_USER_URI, null, null);
        LollipopApplication applicationContext = (LollipopApplication) context.getApplicationContext();
        // clearAllTables runs on the IO dispatcher in a fresh scope and is not awaited, so the
        // callback can fire before the tables are empty.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> { ((AppDatabase) KoinJavaComponent.get(AppDatabase.class)).clearAllTables(); return Unit.INSTANCE; });
        // keepRoot true keeps the files directory itself and removes only its contents, leaving
        // entries named .Fabric.
        deleteRecursive(context.getFilesDir(), true);
        ((NotificationManager) context.getSystemService("notification")).cancelAll();
        SessionManager.getInstance().clear();
        // Launched in the manager's own scope and not awaited, so installation cleanup runs
        // alongside the logout below.
        BuildersKt.launch(parsePrimaryUserManager.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ClearInstallationDataContinuationKt.clearInstallationDataWhenLogOut(parsePrimaryUserManager, cont));
        LiveQueryClient.Companion.getSharedInstance().disconnect();
        // The callback fires on this branch after logout. With no current user it is called at once.
        if (parsePrimaryUserManager.getCurrentUser() != null) {
            // Receives the logout result; with EmptyCoroutineContext there is no dispatcher, so
            // resumeWith and the callback run on whichever thread resumes the coroutine.
            Continuation<Boolean> continuation = new Continuation<Boolean>() {

                @Override
                public final CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public final void resumeWith(Object result) {
                    // Kotlin hands a failed Result to Java as a Result.Failure wrapper and a
                    // success as the bare value, so this check splits the two; failure is reported
                    // as FALSE.
                    if (result instanceof Result.Failure) {
                        Objects.toString(((Result.Failure) result).exception);
                        booleanCallback.onResult(Boolean.FALSE);
                        return;
                    }
                    Objects.toString(result);
                    // A success value is cast straight to Boolean and passed on.
                    booleanCallback.onResult((Boolean) result);
                }
            };
            // startCoroutine runs logoutCoroutine immediately on the calling thread until its
            // first suspension.
            ContinuationKt.startCoroutine(cont -> LogoutCoroutineKt.logoutCoroutine(parsePrimaryUserManager, cont), continuation);
        } else {
            booleanCallback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Deletes depth first, children before their directory, since File.delete removes only empty
     * directories. It stops at the first failed deletion and returns false, leaving later entries
     * in place. Entries named .Fabric are skipped at every level, so a subdirectory holding one
     * cannot be removed and makes the call return false. With keepRoot true the top file stays and
     * true is returned once its contents are gone.
     */
    public static boolean deleteRecursive(File file, boolean keepRoot) {
        if (file.isDirectory()) {
            for (String name : file.list()) {
                if (!name.equals(".Fabric") && !deleteRecursive(new File(file, name), false)) {
                    return false;
                }
            }
        }
        if (!keepRoot) {
            return file.delete();
        }
        return true;
    }

    /**
     * applyDimension multiplies by display density and the int cast truncates, e.g. 10 dp at
     * density 2.625 is 26.25 px, returned as 26.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same conversion as dpToPx, but keeps the fraction and takes Resources directly.
     */
    public static float dpToPxFloat(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Null gives the temperature_null string. Fahrenheit is converted then rounded to one decimal,
     * e.g. 36.6 C gives 97.88, then "97.9". Celsius comes from Double.toString unrounded, so 36.55
     * stays "36.55".
     */
    public static String formatTemperature(Context context, boolean fahrenheit, Double celsius) {
        if (celsius == null) {
            return context.getString(R.string.temperature_null);
        }
        if (fahrenheit) {
            return String.valueOf(roundToOneDecimal(celsiusToFahrenheit(celsius.floatValue())));
        }
        return celsius.toString();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return context.getSharedPreferences("lollipop_cam", 0).getBoolean(key, false);
    }

    public static boolean getBooleanPrefOrDefault(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("lollipop_cam", 0).getBoolean(key, defaultValue);
    }

    /**
     * Reads the current_camera_uid key and returns the empty string when none has been saved.
     */
    public static String getCurrentCameraUid(Context context) {
        return getStringPref(context, "current_camera_uid");
    }

    public static int getIntPref(Context context, String key) {
        return context.getSharedPreferences("lollipop_cam", 0).getInt(key, 0);
    }

    public static int getIntPrefOrDefault(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("lollipop_cam", 0).getInt(key, defaultValue);
    }

    /**
     * Returns a boxed Long, 0 when the key is absent.
     */
    public static Long getLongPref(Context context, String key) {
        return context.getSharedPreferences("lollipop_cam", 0).getLong(key, 0L);
    }

    /**
     * Hands out the same private lollipop_cam file that every helper here reads and writes.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("lollipop_cam", 0);
    }

    /**
     * Maps a reading to a label: 0 to 199 low, 200 to 599 medium, 600 up to but excluding
     * Integer.MAX_VALUE high, e.g. 350 gives medium. Null, negative values and Integer.MAX_VALUE
     * itself keep the temperature_null string.
     */
    public static String getQualityLabel(Context context, Integer num) {
        int i = R.string.temperature_null;
        if (num != null) {
            if (num.intValue() >= 0 && num.intValue() < 200) {
                i = R.string.quality_low;
            } else if (200 <= num.intValue() && num.intValue() < 600) {
                i = R.string.quality_medium;
            } else if (600 <= num.intValue() && num.intValue() < Integer.MAX_VALUE) {
                i = R.string.quality_high;
            }
        }
        return context.getString(i);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getStringPref(Context context, String key) {
        return context.getSharedPreferences("lollipop_cam", 0).getString(key, "");
    }

    public static String getStringPrefOrDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("lollipop_cam", 0).getString(key, defaultValue);
    }

    public static boolean hasBluetoothLe(Context context) {
        if (context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            return true;
        }
        return false;
    }

    public static boolean hasPictureInPicture(Context context) {
        return context.getPackageManager().hasSystemFeature("android.software.picture_in_picture");
    }

    public static boolean hasPreference(Context context, String key) {
        return context.getSharedPreferences("lollipop_cam", 0).contains(key);
    }

    /**
     * 0x30 selects the UI_MODE_NIGHT_MASK bits and 32 is UI_MODE_NIGHT_YES, so light or undefined
     * mode yields false.
     */
    public static Boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & 0x30) == 32;
    }

    public static boolean isValidEmail(CharSequence sequence) {
        return Patterns.EMAIL_ADDRESS.matcher(sequence).matches();
    }

    public static boolean isValidPassword(CharSequence sequence) {
        // Accepts six or more characters drawn only from ASCII letters, digits and ~!@#$%^&*()_+,
        // e.g. "abc12!" passes, "abc 12" fails on the space and "ab1" on length.
        return Pattern.compile("^[a-zA-Z0-9~!@#$%^&*()_+]{6,}$").matcher(sequence).matches() && sequence.length() >= 6;
    }

    /**
     * Keeps only characters 32 to 126, space through tilde, so tabs, newlines and accented letters
     * are dropped; null or empty input returns an empty string.
     */
    public static String keepPrintableAscii(String str) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char charAt = str.charAt(i);
                if (charAt > 31 && charAt < 127) {
                    sb.append(charAt);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Parses the digits before the first dash, e.g. "123-abc" gives 123. Null, empty or dashless
     * input returns the fixed 19700101. An empty or non-numeric prefix, as in "-5" or "x-1", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int parseDateKey(String date) {
        if (!TextUtils.isEmpty(date) && date.contains("-")) {
            return Integer.parseInt(date.substring(0, date.indexOf("-")));
        }
        return 19700101;
    }

    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference for change callbacks to keep arriving.
     */
    public static void registerPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        context.getSharedPreferences("lollipop_cam", 0).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public static void removePreference(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lollipop_cam", 0).edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * Scales by 10, rounds with Math.round and scales back, e.g. 98.66 becomes 986.6, then 987,
     * then 98.7. Halves round toward positive infinity, so -1.25 gives -1.2.
     */
    public static double roundToOneDecimal(double d) {
        double pow = (long) Math.pow(10.0d, 1);
        return ((double) Math.round(pow * d)) / pow;
    }

    /**
     * Each save helper opens its own editor and calls apply, which updates memory at once and
     * writes to disk in the background.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lollipop_cam", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lollipop_cam", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lollipop_cam", 0).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("lollipop_cam", 0).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /** Returns the SHA-1 digest of the ISO-8859-1 bytes of the string as lowercase hex. */
    public static String sha1Hex(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(str.getBytes("iso-8859-1"), 0, str.length());
        byte[] digest = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 digest yields 40
        // characters.
        for (byte value : digest) {
            // high nibble first, then low nibble
            int halfByte = (value >>> 4) & 0x0f;
            // The mask after >>> 4 drops the sign-extension bits of negative bytes, e.g. byte
            // 0xA3, which is -93, yields 10 then 3 and is written "a3".
            for (int n = 0; n < 2; n++) {
                if (halfByte >= 0 && halfByte <= 9) {
                    sb.append((char) ('0' + halfByte));
                } else {
                    // Nibbles 10 to 15 map to 'a' to 'f'.
                    sb.append((char) ('a' + (halfByte - 10)));
                }
                halfByte = value & 0x0f;
            }
        }
        return sb.toString();
    }

    public static void unregisterPrefListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        context.getSharedPreferences("lollipop_cam", 0).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Type 3 of TransparentActivity: clears the app data (logging the user out) and tells the
     * listener whether it succeeded, so it shows its message and leads back to the start page.
     */
    public static void showSupportInfo(Context context, StatusNotifier.Listener listener) {
        // The method reference adapts the listener's onStatusChanged to BooleanCallback, so the
        // outcome of the clear goes straight to the listener.
        clearAppData(context, listener::onStatusChanged);
    }

    /**
     * Receives clearAppData's outcome: FALSE when logout fails, otherwise the logout result, or
     * TRUE at once when no user is signed in.
     */
    public interface BooleanCallback {
        void onResult(Boolean bool);
    }
}
