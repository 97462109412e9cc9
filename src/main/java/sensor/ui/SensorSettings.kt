/*
 * Holds mutable sensor settings; nullable fields stay null until a value is set.
 */
package sensor.ui

class SensorSettings {

    var sensitivity = 0
    var lowThreshold: Int? = null
    var scale: Double? = null
    var offset: Double? = null
    var delay: Int? = null
    var enabled = false
}
