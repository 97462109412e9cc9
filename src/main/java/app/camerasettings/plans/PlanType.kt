/*
 * Enumerates the plan kinds, each carrying a lower-case key that string returns unchanged.
 */
package app.camerasettings.plans

enum class PlanType(val s: String) {
    NONE("none"),
    DREAM_CARE("dream_care"),
    BREATH_CARE("breath_care"),
    ULTRA_CARE("ultra_care"),
    ELITE_CARE("elite_care"),
    ULTRA_PRO("ultra_pro"),
    ELITE_PRO("elite_pro"),
    ERROR_STATE("error");

    val string: String
        get() = s
}
