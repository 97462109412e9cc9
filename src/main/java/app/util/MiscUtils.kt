package app.util

import android.content.Context
import android.text.format.DateUtils
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt

/**
 * Shared helpers: coroutine starters, date and time formatting, preference reads.
 */
object MiscUtils {

    /** Camera models whose settings page offers night vision. */
    @JvmField
    val NIGHT_VISION_MODELS = arrayOf("Lollipop", "Lollipop-basic")

    /**
     * Starts block in scope. A null context or start means the default; the returned job is also a
     * Deferred, so callers that wait for a result may keep it as one. The mask argument marks
     * which of the optional arguments the caller left out and is not needed here.
     */
    @JvmStatic
    fun startCoroutineWithDefaults(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
                                   block: suspend CoroutineScope.() -> Any?, mask: Int): Job =
        scope.async(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
               block: suspend CoroutineScope.() -> Any?, mask: Int): Job = startCoroutineWithDefaults(scope, context, start, block, mask)

    @JvmStatic
    fun getLifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    @JvmStatic
    fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    suspend fun <T> runWithContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)

    @JvmStatic
    fun roundFloat(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()

    /** Date and time in the device's style, e.g. "Mar 5, 2023, 9:41 PM". */
    @JvmStatic
    fun formatDateTime(context: Context, millis: Long): String =
        DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

    @JvmStatic
    fun formatTime(context: Context, millis: Long): String = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME)

    @JvmStatic
    fun formatHour(context: Context, millis: Long): String = formatTime(context, millis)

    /** Formats millis with pattern in timezone; "default_timezone" means the device's zone. */
    @JvmStatic
    fun formatDate(millis: Long, pattern: String, timezone: String?): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply {
            if (timezone != null && timezone != "default_timezone") timeZone = TimeZone.getTimeZone(timezone)
        }.format(Date(millis))

    @JvmStatic
    fun createDateFormat(pattern: String): DateFormat = SimpleDateFormat(pattern, Locale.getDefault())

    @JvmStatic
    fun getDateFormat(): DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())

    /** "mm:ss", or "h:mm:ss" from one hour up. */
    @JvmStatic
    fun formatDuration(millis: Long): String = DateUtils.formatElapsedTime(millis / 1000)

    /** The time from `from` (now when null) back to `to`, e.g. "3 days ago". */
    @JvmStatic
    fun formatAgeDifference(from: Long?, to: Long?): String =
        DateUtils.getRelativeTimeSpanString(to ?: 0L, from ?: System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    /** Parse's ISO-8601 UTC dates ("2023-03-05T21:41:00.000Z"); null when it can't be read. */
    @JvmStatic
    fun parseIsoDate(iso: String?): Date? = try {
        iso?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it) }
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun truncateToDayUtc(millis: Long): Long = millis - Math.floorMod(millis, DateUtils.DAY_IN_MILLIS)

    @JvmStatic
    fun truncateNowToDayUtc(): Long = truncateToDayUtc(System.currentTimeMillis())

    @JvmStatic
    fun truncateToDayLocal(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @JvmStatic
    fun truncateNowToDayLocal(): Long = truncateToDayLocal(System.currentTimeMillis())

    /** Copies an asset to target, so native code can read it as a file. */
    @JvmStatic
    fun copyAssetToFile(context: Context, assetPath: String, target: String) {
        File(target).parentFile?.mkdirs()
        context.assets.open(assetPath).use { input -> File(target).outputStream().use { input.copyTo(it) } }
    }

    /** The reply a request gets when the camera did not answer in time. */
    @JvmStatic
    fun buildApiTimeoutResponse(msgId: String?, cameraId: String?): JSONObject =
        JSONObject().put("msgId", msgId).put("cameraID", cameraId).put("error", "timeout")

    @JvmStatic
    fun <T : Any> injectLazy(type: Class<T>): Lazy<T> = KoinJavaComponent.inject(type)

    @JvmStatic
    fun findDispatcher(fragment: Fragment): OnBackPressedDispatcher? =
        (fragment.activity as? OnBackPressedDispatcherOwner)?.onBackPressedDispatcher
}
