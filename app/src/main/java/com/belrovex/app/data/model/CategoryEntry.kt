/*
 * Immutable value holding an id, title, slot and a count that defaults to -1.
 */
package com.belrovex.app.data.model

data class CategoryEntry(
    val id: String,
    val title: String,
    val slot: String,
    val count: Int = -1
)
