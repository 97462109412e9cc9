package history;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Labels a temperature point of the sensor history chart in Fahrenheit, e.g. "74.3°F". */
public class FahrenheitFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(java.util.Locale.getDefault(), "%.1f°F", value);
    }
}
