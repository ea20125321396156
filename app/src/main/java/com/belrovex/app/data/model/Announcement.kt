/*
 * Holds one announcement plus its text and ad blocks, empty by default.
 */
package com.belrovex.app.data.model

data class Announcement(
    val id: String,
    val title: String,
    val body: String,
    val image: String,
    val link: String,
    val scope: String,
    val blocks: List<AnnouncementBlock> = emptyList(),  // 文字/广告块
)
