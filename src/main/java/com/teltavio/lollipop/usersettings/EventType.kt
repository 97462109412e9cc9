package com.teltavio.lollipop.usersettings

/**
 * The notification channels a user can switch on or off, by the category id a push of that kind
 * is filed under (see PushData.getCategory).
 */
enum class EventType(val value: String) {
    CRYING("0010_crying"),
    CROSSING("0011_crossing"),
    NOISE("0012_noise"),
    TEMPERATURE("0020_temperature"),
    TVOC("0021_air_quality"),
    HUMIDITY("0022_humidity"),
    DEVICE_CONF("0030_camera_settings"),
    FRIEND("0031_permission"),
    APP_NEWS("0040_new_features"),
    PROMOTION("0041_promotions"),
    VIDEO_SUMMARY("0042_video_summary"),
    APP("0043_general"),
    RED_ALERT("0050_no_breath"),
    ONLINE("0051_breath_normal")
}
