package app.veltenia

import com.teltavio.lollipop.data.VelteNia

/**
 * Sleep logs of one day, with the day's start time.
 */
data class VelteNiaDayItem(
    @JvmField val date: Long,
    @JvmField val dayStart: Long,
    @JvmField val sleepLogs: List<VelteNia>
)
