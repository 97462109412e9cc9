package app.service

/** A plan feature of a camera, by the field that names it in the camera's plan JSON. */
enum class ServiceType(val field: String) {
    PLAYBACKS("playbacks"),
    SLEEP_HISTORY("velteNiaHistory"),
    SNAPCUTE("snapcute")
}
