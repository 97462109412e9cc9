/*
 * Fetches the breath server list by forwarding each invocation to the API held by the companion
 * list holder.
 */
package app.repository

import com.teltavio.lollipop.apis.response.ParseQueryResponse
import com.teltavio.lollipop.data.BreathServer

internal class BreathServerFetcher(private val holder: CompanionListHolder) {

    suspend operator fun invoke(): ParseQueryResponse<BreathServer> {
        return holder.api.getBreathServers()
    }
}
