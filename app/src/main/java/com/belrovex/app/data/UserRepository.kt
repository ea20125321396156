package com.belrovex.app.data

import app.config.AppDependencies
import com.belrovex.app.data.model.WatchPolicy
import kotlinx.coroutines.flow.Flow

/** The device's own state: access, membership, trusted time and favourites. */
class UserRepository(private val container: AppDependencies) {
    val settings: Flow<Any?> get() = TODO("gap")

    suspend fun checkAccess(policy: WatchPolicy): Boolean = TODO("gap")

    fun now(): Long? = TODO("gap")

    suspend fun isFavorite(playurl: String): Boolean = TODO("gap")
}
