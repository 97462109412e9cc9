/*
 * Holds mutable settings with defaults: the flags start off, except hints and tips, which start
 * on. The nullable numbers and flags stay null until they are set.
 */
package settings

internal class SettingsState {

    var notifyEnabled: Boolean = false
    var soundEnabled: Boolean = false
    var vibrateEnabled: Boolean = false
    var limit: Int? = null
    var syncEnabled: Boolean = false
    var count: Int? = null
    var darkMode: Boolean = false
    var showHints: Boolean = true
    var showTips: Boolean = true

    var mode = 0
    var enabledFlag: Boolean? = null
    var visibleFlag: Boolean? = null
    var level: Int? = null
}
