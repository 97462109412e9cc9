/*
 * Keeps one shared socket.io client for live queries, reached through the companion. The init
 * block opens a websocket-only socket and registers five listener classes, each twice with kind 0
 * or 1. connect runs only when not yet connected and a current user exists. After connecting it
 * schedules message 0 for 6000 ms later. Handling that message disconnects and calls connect
 * again, which schedules the next restart. The cycle continues until disconnect runs with nothing
 * re-posted or no user is set.
 */
package app.socket

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.manager.ParsePrimaryUserManager
import app.manager.StoryUploadTaskManager
import org.koin.java.KoinJavaComponent
import io.socket.client.IO
import io.socket.client.Socket
import java.util.concurrent.CopyOnWriteArraySet

class LiveQueryClient {
    companion object {
        /**
         * Volatile, so the unlocked read in Holder sees an instance fully built by another thread.
         */
        @Volatile
        var instance: LiveQueryClient? = null
        val holder = Holder()

        // The JVM name keeps clear of the getter of instance.
        @JvmName("getSharedInstance")
        fun getInstance(): LiveQueryClient = holder.getInstance()
    }

    class Holder {
        fun getInstance(): LiveQueryClient {
            // Double-checked: the lock is taken only while instance is null, and the value is
            // checked again inside so just one client is ever created.
            return instance ?: synchronized(this) {
                instance ?: LiveQueryClient().also { instance = it }
            }
        }
    }

    /**
     * Copy-on-write sets: iteration works on a snapshot, so listeners can be added or removed
     * while others are being notified.
     */
    var messageListeners: CopyOnWriteArraySet<MessageListener> = CopyOnWriteArraySet()
    var connectionListeners: CopyOnWriteArraySet<ConnectionListener> = CopyOnWriteArraySet()
    // Message 0, posted by connect(), restarts the connection
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                logTag()
                removeMessages(0)
                disconnect()
                connect()
            }
        }
    }
    val configLazy: Lazy<ParsePrimaryUserManager> = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)
    val userConfigLazy: Lazy<StoryUploadTaskManager> = KoinJavaComponent.inject<StoryUploadTaskManager>(StoryUploadTaskManager::class.java)
    var socket: Socket
    var connected = false

    init {
        val options = IO.Options()
        // Websocket only, with no polling fallback.
        options.transports = arrayOf("websocket")
        socket = IO.socket(com.teltavio.lollipop.config.AppConfig.url("https://signaling.example:3000"), options)
        // The kind argument lets one listener class serve two different events.
        socket.on("connecting", ReconnectOnEvent(this, 0))
        socket.on("connect", AppLoginEmitter(this, 0))
        socket.on("disconnect", AppLoginListener(this, 0))
        socket.on("error", DatabaseChangeListener(this, 0))
        socket.on("message", TaggingReportListener(this, 0))
        socket.on("connect_error", ReconnectOnEvent(this, 1))
        socket.on("connect_timeout", AppLoginEmitter(this, 1))
        socket.on("messageReply", AppLoginListener(this, 1))
        socket.on("classObjectUpdated", DatabaseChangeListener(this, 1))
        socket.on("taggingTaskReport", TaggingReportListener(this, 1))
    }

    fun getConfig(): ParsePrimaryUserManager {
        return configLazy.value
    }

    fun connect() {
        // A repeat call while connected changes nothing and schedules no extra restart.
        if (this.connected) {
            logTag()
        } else if (getConfig().currentUser == null) {
            logTag()
        } else {
            socket.connect()
            this.connected = true
            // Posts the restart message that the handler above turns into disconnect plus connect,
            // 6000 ms after each successful connect.
            handler.sendEmptyMessageDelayed(0, 6000)
            logTag()
        }
    }

    /** Starts the live query connection; the same as connect(). */
    fun start() = connect()

    fun disconnect() {
        // Cancels the pending restart first, so a manual disconnect ends the 6000 ms cycle.
        handler.removeCallbacksAndMessages(null)
        socket.disconnect()
        this.connected = false
        logTag()
    }

    fun logTag(): String {
        return "LiveQueryClient: ${this.socket.id()}"
    }

    interface MessageListener {
        fun onMessage(message: String)
    }

    interface ConnectionListener {
        fun onConnectionChanged()
    }
}
