/*
 * Immutable share template record: linkMode defaults to "list", linkSlots and linkEntries default
 * to empty lists, and title defaults empty.
 */
package com.belrovex.app.data.model

data class ShareTemplate(
    val id: String,
    val text: String,
    val link: String,
    val scope: String,
    val linkMode: String = "list",
    val linkSlots: List<ShareLinkSlot> = emptyList(),
    val linkEntries: List<ShareLinkEntry> = emptyList(),
    val title: String = ""
)
