/*
 * Names the camera setting pages as enum constants, one per page.
 */
package camerasettings

enum class SettingPage {
    DETECTION_PAGE,
    LIVE_VIEW_DETECTION,
    NIGHT_VISION,
    SENSOR,
    NETWORK_DIAGNOSIS,
    WIFI,
    FIRMWARE,
    SHARE,
    PRIVATE_CONNECTION,
    SUBSCRIPTION_MANAGE,
    BABY_INFO,
}
