package com.belrovex.app.data

import app.config.AppDependencies
import com.belrovex.app.data.model.VideoItem
import kotlinx.coroutines.flow.Flow

/** Videos and remote config, as the screens read them. */
class ContentRepository(private val container: AppDependencies) {
    val config get() = container.config

    val sessionState: Flow<Any?> get() = TODO("gap")

    suspend fun fetchItems(id: String): List<VideoItem> = TODO("gap")
}
