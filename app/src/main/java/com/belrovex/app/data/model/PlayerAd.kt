/*
 * Immutable player ad settings in which every field has a default, so PlayerAd() builds a disabled
 * instance.
 */
package com.belrovex.app.data.model

/**
 * Defaults are a countdownSeconds of 5 and a feedBannerEvery of 10, and all four strings are
 * empty.
 */
data class PlayerAd(
    val enabled: Boolean = false,
    val promotionOnly: Boolean = false,
    val countdownSeconds: Int = 5,
    val oncePerSession: Boolean = false,
    val splashImage: String = "",
    val splashLink: String = "",
    val bannerImage: String = "",
    val bannerLink: String = "",
    val feedBannerEvery: Int = 10
)
