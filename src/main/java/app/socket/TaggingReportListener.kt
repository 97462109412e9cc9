/*
 * Handles tagging report events for a LiveQueryClient: kind 0 calls logTag, and other kinds parse
 * the JSON argument with MoshiParser into a TaggingTaskReport and pass it to notifyTagCreated.
 */
package app.socket

import app.json.MoshiParser
import com.teltavio.lollipop.data.misc.TaggingTaskReport
import io.socket.emitter.Emitter
import org.json.JSONObject

class TaggingReportListener(
    val owner: LiveQueryClient,
    val kind: Int
) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        when (kind) {
            0 -> owner.logTag()
            else -> {
                try {
                    (args[0] as JSONObject).let { json ->
                        owner.logTag()
                        json.toString()
                        val report = MoshiParser.parseJson(TaggingTaskReport::class.java, json.toString(), false)!!
                        owner.logTag()
                        report.toString()
                        owner.userConfigLazy.value.notifyTagCreated(report)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    owner.logTag()
                    ex.toString()
                }
                Unit
            }
        }
    }
}
