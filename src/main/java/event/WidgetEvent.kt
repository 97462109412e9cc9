package event

/**
 * Today's event counts shown by the event widget. Counts start at 0 and stay unshown ("--") until
 * isLoaded is set; sensorStatus stays null until a camera status arrives.
 */
class WidgetEvent {
    var isLoaded = false
    var totalCount = 0
    var cryingCount = 0
    var crossingCount = 0
    var noiseCount = 0
    var temperatureCount = 0
    var airQualityCount = 0
    var humidityCount = 0
    var breathingCount = 0
    var sensorStatus: Int? = null
}
