/** Opens the call that carries the config server-sent-event stream (kind 9). */
package streams

import okhttp3.Call

class StreamFactory(private val kind: Int) : () -> Call {
    override fun invoke(): Call = TODO("gap")
}
