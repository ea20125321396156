package app.config

import app.api.VideoApiClient
import com.belrovex.app.data.model.WatchPolicy
import kotlinx.coroutines.flow.MutableStateFlow

/** Remote config: fetched per revision from the server and published to the app. */
class ConfigHolder(private val apiClient: VideoApiClient) {
    val watchPolicy = MutableStateFlow(WatchPolicy())

    suspend fun update(revision: String?): Any? = TODO("gap")

    /** JVM name kept plain for ResultContinuation, which re-enters it from Java. */
    @JvmName("fetch")
    suspend fun fetch(force: Boolean): Result<Any?> = TODO("gap")

    suspend fun refresh(): Any? = TODO("gap")

    companion object {
        /** Boxes a raw `Result` value as `kotlin.Result` (`Result.box-impl`, which Java cannot call). */
        @JvmStatic
        fun boxResult(raw: Any?): Any = Result.success(raw)
    }
}
