/*
 * Immutable link settings that, with no arguments, are enabled with an empty title and link and
 * both random flags off.
 */
package com.belrovex.app.data.model

data class ShareLinkEntry(
    val enabled: Boolean = true,
    val title: String = "",
    val link: String = "",
    val randomSubdomain: Boolean = false,
    val randomQuery: Boolean = false
)
