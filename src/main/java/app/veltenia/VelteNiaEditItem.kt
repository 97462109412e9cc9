package app.veltenia

/**
 * One editable sleep log span: its state, times and notes.
 */
data class VelteNiaEditItem(
    @JvmField val state: String,
    @JvmField val startTime: Long,
    @JvmField val endTime: Long,
    @JvmField val notes: String?
)
