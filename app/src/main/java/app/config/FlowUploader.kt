/** The diagnostics uploader: on each event-log signal, uploads the flow files whose sequence changed and deletes the finished ones. */
package app.config

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Runs in [AppDependencies.scope] for the life of the process; a failed upload is retried on a later signal. */
@Suppress("UNCHECKED_CAST")
fun AppDependencies.startUploader(): Job = scope.launch {
    for (signal in EventLogger.eventChannel) {
        // Snapshots are loaded on the writer thread, so reading them never overlaps an append.
        val snapshots = withContext(EventLogger.writerScope, SnapshotLoader(2, null) as suspend CoroutineScope.() -> List<JSONObject>)
        for (snapshot in snapshots) {
            val id = snapshot.optString("id")
            val sequence = snapshot.getInt("sequence")
            // A snapshot whose sequence matches the last one sent is skipped, so an unchanged file
            // is not sent twice.
            if (EventLogger.uploadedSequences[id] == sequence) continue
            try {
                apiClient.sendEventInBackground(id, snapshot)
                (EventLogger.uploadedSequences as MutableMap<String, Int>)[id] = sequence
                withContext(EventLogger.writerScope, SequenceCleaner(id, sequence, null) as suspend CoroutineScope.() -> Unit)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the loop stops with its scope.
                throw e
            } catch (e: Exception) {
                // The next signal retries it.
            }
        }
    }
}
