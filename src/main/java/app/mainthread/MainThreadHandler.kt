/*
 * Provides a main-thread dispatcher built on a Handler for the main looper. It also provides the
 * helper that builds such handlers as asynchronous ones where the platform allows. If building the
 * dispatcher throws, mainDispatcher is null rather than failing the object's initialization.
 */
package app.mainthread

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainThreadHandler {
    val mainDispatcher: MainThreadDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper()), null, false)
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null
    /**
     * Creates handler for the given looper, with reflection tricks to make it compatible with API 28.
     */
    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // On API 28 and later, the static createAsync factory is looked up by reflection and
        // invoked with the looper.
        return if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            method.invoke(null, looper) as Handler
        } else try {
            // Below API 28, the hidden constructor taking a Looper, a Callback and a boolean is
            // used, with the flag set to true so the handler is asynchronous.
            val ctor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
            ctor.newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            Handler(looper)
        }
    }
}
