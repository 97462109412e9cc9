package sensor

/**
 * Latest sensor readings shown by the sensor widget. loadingState is the camera status code;
 * readings stay null until a bound sensor (sensorStatus 2) reports them.
 */
class WidgetSensor {
    var loadingState = 0
    var sensorStatus: Int? = null
    var isFahrenheit = false
    var temperature: Double? = null
    var humidity: Double? = null
    var airQuality: Int? = null
}
