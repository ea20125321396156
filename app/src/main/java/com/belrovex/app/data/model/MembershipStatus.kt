/*
 * Immutable snapshot of a server time, a share count and two timestamps that may be null.
 */
package com.belrovex.app.data.model

data class MembershipStatus(
    val serverTimeMillis: Long,
    val shareCount: Int,
    val openedAt: Long?,
    val expiresAt: Long?
)
