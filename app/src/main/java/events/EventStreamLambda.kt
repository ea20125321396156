/** The callbackFlow producer of the config stream: sends each announced revision. */
package events

import app.api.HttpStatusException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import streams.StreamFactory
import java.io.IOException
import kotlin.coroutines.Continuation

/** `completion` keeps the constructor shape of the compiled lambda the Java caller builds (always null). */
class EventStreamLambda(
    private val factory: StreamFactory,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (ProducerScope<String>) -> Unit {
    /** Each `data:` line is one revision; the flow ends with the response and fails with the call. */
    override suspend fun invoke(scope: ProducerScope<String>) {
        val call = factory()
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                scope.close(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    try {
                        if (!it.isSuccessful) throw HttpStatusException("HTTP ${it.code}", it.code)
                        val source = it.body!!.source()
                        while (true) {
                            val line = source.readUtf8Line() ?: break
                            if (line.startsWith("data:")) scope.trySend(line.substring(5).trim())
                        }
                        scope.close()
                    } catch (e: Exception) {
                        scope.close(e)
                    }
                }
            }
        })
        scope.awaitClose { call.cancel() }
    }
}
