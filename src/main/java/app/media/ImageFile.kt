package app.media

/**
 * Represents an image file with metadata.
 *
 * @property newFileName The name of the file.
 * @property url URL where the file is accessible.
 */
@Suppress("unused")
data class ImageFile(val newFileName: String, val url: String)
