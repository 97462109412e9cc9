package app.manager

import android.content.Context
import app.media.parseIsoDate
import com.teltavio.lollipop.provider.LollipopContent
import org.koin.java.KoinJavaComponent

/**
 * Stores the Context exactly as passed; it is not switched to the application context.
 */
class ContextHolder(@JvmField val context: Context) {

    /**
     * The cameras stored in the content provider, in provider order; empty without a cursor.
     */
    fun getCameraList(): List<LollipopContent.BabyCamera> {
        val cameras = ArrayList<LollipopContent.BabyCamera>()
        context.contentResolver.query(LollipopContent.BabyCamera.sCameraUri, LollipopContent.BabyCamera.COLUMNS, null, null, null)?.use {
            while (it.moveToNext()) {
                cameras.add(LollipopContent.fromCursor(it, LollipopContent.BabyCamera::class.java))
            }
        }
        return cameras
    }

    fun getAllCameras(): List<LollipopContent.BabyCamera> = getCameraList()

    /**
     * The stored camera with this uid, or null when there is none.
     */
    fun getCameraByUid(uid: String): LollipopContent.BabyCamera? = LollipopContent.BabyCamera.findByUid(context, uid)

    /**
     * The stored camera with this uid; throws when there is none.
     */
    fun getCamera(uid: String): LollipopContent.BabyCamera =
        getCameraByUid(uid) ?: throw IllegalStateException("no camera $uid")

    companion object {
        /**
         * The single instance that managerModule declares.
         */
        @JvmStatic
        fun getInstance(context: Context): ContextHolder = KoinJavaComponent.get(ContextHolder::class.java)

        @JvmStatic
        fun getStore(context: Context): ContextHolder = getInstance(context)

        /**
         * Parse dates ("createdAt", "updatedAt", ISO-8601 UTC) as milliseconds; 0 when unreadable.
         */
        @JvmStatic
        fun parseTimestamp(date: String?): Long = parseIsoDate(date)

        @JvmStatic
        fun parseDate(date: String?): Long = parseIsoDate(date)

        @JvmStatic
        fun parseTimeMillis(date: String?): Long = parseIsoDate(date)
    }
}
