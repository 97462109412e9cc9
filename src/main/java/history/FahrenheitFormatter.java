package history;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels a point of a sensor history chart with the Fahrenheit setting, e.g. "74.3". The humidity
 * chart uses it too, so the label carries no unit.
 */
public class FahrenheitFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(java.util.Locale.getDefault(), "%.1f", value);
    }
}
