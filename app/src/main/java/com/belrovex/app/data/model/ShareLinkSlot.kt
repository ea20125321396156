/*
 * Immutable slot settings where every field defaults, so ShareLinkSlot() has empty strings and
 * false flags.
 */
package com.belrovex.app.data.model

data class ShareLinkSlot(
    val base: String = "",
    val randomSubdomain: Boolean = false,
    val customLink: String = "",
    val randomQuery: Boolean = false
)
