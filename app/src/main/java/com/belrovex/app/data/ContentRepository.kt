package com.belrovex.app.data

import app.config.AppDependencies
import com.belrovex.app.data.model.VideoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Videos and remote config, as the screens read them. */
class ContentRepository(private val container: AppDependencies) {
    /**
     * This is a getter, so it reads container.config on every access.
     */
    val config get() = container.config

    /** The membership expiry (epoch seconds, null without one), emitted when it changes. */
    val memberExpiry: Flow<Long?> get() = container.database.observe().map { it?.memberExpiresAt }.distinctUntilChanged()

    /** The home feed's videos in the category of video [id]; throws when the feed fails or lacks [id]. */
    suspend fun fetchItems(id: String): List<VideoItem> {
        val videos = container.apiClient.fetchHomeVideos() ?: error("home feed unavailable")
        // first throws NoSuchElementException when the feed lacks id.
        val categoryId = videos.first { it.id == id }.categoryId
        // The result includes the video id itself.
        return videos.filter { it.categoryId == categoryId }
    }
}
