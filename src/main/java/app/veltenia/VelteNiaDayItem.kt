package app.veltenia

import com.teltavio.lollipop.data.VelteNia

/**
 * Groups the sleep logs shown for one day.
 */
data class VelteNiaDayItem(
    val date: Long,
    val dayStart: Long,
    val sleepLogs: List<VelteNia>
)
