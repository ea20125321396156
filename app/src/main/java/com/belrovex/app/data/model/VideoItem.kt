/*
 * Immutable video record where only id, title, thumb and playurl are required; format defaults to
 * "auto" and isShort to false.
 */
package com.belrovex.app.data.model

data class VideoItem(
    val id: String,
    val title: String,
    val thumb: String,
    val playurl: String,
    val description: String = "",
    val episode: String = "",
    val categoryId: String = "",
    val format: String = "auto",
    val isShort: Boolean = false
)
