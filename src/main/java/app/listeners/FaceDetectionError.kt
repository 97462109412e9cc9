package app.listeners

/**
 * Separates a photo with no face from any other detection failure.
 */
enum class FaceDetectionError {
    // Other general errors
    GENERAL_ERROR,
    // Face not detected
    NO_FACE_DETECTED
}
