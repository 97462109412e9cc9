package text;

import android.widget.TextView;

import java.util.Arrays;

/**
 * String helpers: joining a label and a value, and showing a formatted text in a TextView.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /**
     * Shows String.format(format, the first count args) in view. what names the formatting for
     * error messages and is not used otherwise.
     */
    public static void setFormattedText(Object[] args, int count, String format, String what, TextView view) {
        view.setText(String.format(format, Arrays.copyOf(args, count)));
    }
}
