package app.camera.dialog;

import com.teltavio.lollipop.LollipopApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AppUtils implements OnCompleteListener {

    public static final AppUtils INSTANCE = new AppUtils();
    public static final AppUtils INSTANCE_ALT = new AppUtils();

    /**
     * i only presizes the builder; the output is never cut to i. Example: (4, "id", 12) gives
     * "id12".
     */
    public static String concatWithCapacity(int i, String str, int i2) {
        StringBuilder stringBuilder = new StringBuilder(i);
        stringBuilder.append(str);
        stringBuilder.append(i2);
        return stringBuilder.toString();
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concatPresenters(String str, Object baseCarePlanPresenter, String str2, Object baseCarePlanPresenter2) {
        return str + baseCarePlanPresenter + str2 + baseCarePlanPresenter2;
    }

    /**
     * Appends to the caller's builder and returns all of its contents, not just the part added
     * here.
     */
    public static String appendLongAndChar(StringBuilder sb2, long j, char c) {
        sb2.append(j);
        sb2.append(c);
        return sb2.toString();
    }

    /**
     * Returns the builder unfinished so the caller can keep appending.
     */
    public static StringBuilder builderWithInt(String str, int i, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append(i);
        stringBuilder.append(str2);
        return stringBuilder;
    }

    public static StringBuilder builderWithValue(String str, Object value, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append(value);
        stringBuilder.append(str2);
        return stringBuilder;
    }

    /**
     * Int arithmetic wraps on overflow, so the result can be negative. Example: hash 10, i 3, i2
     * 31 gives 403.
     */
    public static int offsetHash(String str, int i, int i2) {
        return (str.hashCode() + i) * i2;
    }

    public static String statusName(int i) {
        if (i == 1) {
            return "OK";
        }
        if (i == 2) {
            return "BAD_CONFIG";
        }
        if (i == 3) {
            return "AUTH_ERROR";
        }
        // Codes other than 1 to 3 give the four-character string "null".
        return String.valueOf((Object) null);
    }

    @Override
    public void onComplete(Task task) {
        task.isSuccessful();
    }
}
