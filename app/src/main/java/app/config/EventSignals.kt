/** Java-callable send on the diagnostics upload signal channel (Channel.trySend is mangled for Java). */
@file:JvmName("EventSignals")

package app.config

import kotlinx.coroutines.channels.SendChannel

/** Signals the uploader; the conflated channel keeps one pending signal, so a send never waits. */
fun signalUpload(channel: SendChannel<Unit>) {
    // The result of trySend is ignored, so a failed send is not reported to the caller.
    channel.trySend(Unit)
}
