package history;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Labels a temperature point of the sensor history chart in Celsius, e.g. "23.5°C". */
public class CelsiusFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(java.util.Locale.getDefault(), "%.1f°C", value);
    }
}
