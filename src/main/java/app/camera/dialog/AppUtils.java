/*
 * String-building helpers as static methods, plus a Tasks completion listener whose callback only
 * queries the task's success flag and ignores the answer. Neither shared instance holds state.
 */
package app.camera.dialog;

import com.teltavio.lollipop.LollipopApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AppUtils implements OnCompleteListener {

    public static final AppUtils INSTANCE = new AppUtils();
    public static final AppUtils INSTANCE_ALT = new AppUtils();

    /**
     * capacity only presizes the builder; the output is never cut to capacity. Example:
     * (4, "id", 12) gives "id12".
     */
    public static String concatWithCapacity(int capacity, String prefix, int value) {
        StringBuilder stringBuilder = new StringBuilder(capacity);
        stringBuilder.append(prefix);
        stringBuilder.append(value);
        return stringBuilder.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Null arguments print as "null" under string concatenation.
     */
    public static String concatPresenters(String prefix, Object first, String middle, Object second) {
        return prefix + first + middle + second;
    }

    /**
     * Appends to the caller's builder, which stays changed, and returns its whole content, not
     * just the appended part. Example: a builder holding "n=" with 5 and ';' gives "n=5;".
     */
    public static String appendLongAndChar(StringBuilder builder, long value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Returns the builder itself, so callers can keep appending to it.
     */
    public static StringBuilder builderWithInt(String prefix, int value, String suffix) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix);
        stringBuilder.append(value);
        stringBuilder.append(suffix);
        return stringBuilder;
    }

    public static StringBuilder builderWithValue(String prefix, Object value, String suffix) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix);
        stringBuilder.append(value);
        stringBuilder.append(suffix);
        return stringBuilder;
    }

    /**
     * Int arithmetic wraps on overflow, so the result can be negative. Example: hash 10, offset
     * 3, multiplier 31 gives 403.
     */
    public static int offsetHash(String text, int offset, int multiplier) {
        return (text.hashCode() + offset) * multiplier;
    }

    public static String statusName(int code) {
        if (code == 1) {
            return "OK";
        }
        if (code == 2) {
            return "BAD_CONFIG";
        }
        if (code == 3) {
            return "AUTH_ERROR";
        }
        // Codes other than 1, 2 and 3 get String.valueOf of a null Object, which is the text
        // "null".
        return String.valueOf((Object) null);
    }

    @Override
    public void onComplete(Task task) {
        task.isSuccessful();
    }
}
