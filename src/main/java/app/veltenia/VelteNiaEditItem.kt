package app.veltenia

/**
 * One editable state span from startTime to endTime; notes may be null.
 */
data class VelteNiaEditItem(
    val state: String,
    val startTime: Long,
    val endTime: Long,
    val notes: String?
)
