package com.teltavio.lollipop.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.net.URI

/**
 * The one setting that points every server address at another machine: the system property
 * "lollipop.server" (e.g. "http://127.0.0.1:1337"). Unset, each address stays what the code names;
 * set, an http(s) address takes its scheme, host and port (a port of its own stays), and any other address (socket, rtmp, ssl)
 * its host, keeping its own scheme and port. Runs and tests set it before the app starts.
 */
object AppConfig {
    private val server: String? = System.getProperty("lollipop.server")

    @JvmStatic
    fun url(address: String): String {
        val target = URI(server ?: return address)
        val uri = URI(address)
        val web = uri.scheme == "http" || uri.scheme == "https"
        val port = if (web && uri.port == -1) target.port else uri.port
        val rest = address.substringAfter("://").let { s -> s.indexOf('/').let { if (it < 0) "" else s.substring(it) } }
        return (if (web) target.scheme else uri.scheme) + "://" + target.host + (if (port == -1) "" else ":$port") + rest
    }

    /** Parse REST root, with its trailing slash ("users" resolves to ".../parse/users"). */
    @JvmField
    val serverUrl: String = url("https://parse-api.vendor.example/parse/")

    /** Cloud function root: a function's url is baseUrl + "/" + its name. */
    @JvmField
    val baseUrl: String = serverUrl + "functions"

    /** Remote settings (texts and links the server side may change). */
    @JvmStatic
    fun getInstance(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
}
