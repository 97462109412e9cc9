package history;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels a point of a sensor history chart with the Celsius setting, e.g. "23.5". The humidity
 * chart uses it too, so the label carries no unit.
 */
public class CelsiusFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(java.util.Locale.getDefault(), "%.1f", value);
    }
}
