/** Opens the call that carries the config server-sent-event stream (kind 9). */
package streams

import app.api.HttpClients
import app.api.VideoApiClient
import okhttp3.Call
import okhttp3.Request

class StreamFactory(@Suppress("UNUSED_PARAMETER") kind: Int, private val apiClient: VideoApiClient) : () -> Call {
    override fun invoke(): Call = HttpClients.streamClient.newCall(
        Request.Builder().url(VideoApiClient.trimTrailingSlash(apiClient) + "/api/config/stream")
            .header("Accept", "text/event-stream").build()
    )
}
