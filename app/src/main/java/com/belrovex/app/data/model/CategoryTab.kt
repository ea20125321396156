/*
 * Immutable id-and-title pair; as a data class, two tabs are equal only when both values match.
 */
package com.belrovex.app.data.model

data class CategoryTab(
    val id: String,
    val title: String
)
