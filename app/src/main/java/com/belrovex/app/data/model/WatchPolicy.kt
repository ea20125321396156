/*
 * Watch and share settings where every field has a default: enabled, one free watch, three
 * required and three member shares, 24 member hours, 5-second share minimum.
 */
package com.belrovex.app.data.model

data class WatchPolicy(
    val enabled: Boolean = true,
    val freeWatchCount: Int = 1,
    val requiredShareCount: Int = 3,
    val unlockExplanation: String = "",
    val shareInstruction: String = "",
    val memberExplanation: String = "",
    val memberRequiredShares: Int = 3,
    val memberDurationHours: Int = 24,
    val shareMinimumSeconds: Int = 5
)
