package com.belrovex.app.data.model

/** 公告块：文字块或广告块。 */
sealed interface AnnouncementBlock {
    /** 文字块。 */
    data class Text(val content: String) : AnnouncementBlock
    /** 广告块：图片 + 链接 + 是否带标记。 */
    data class Ad(val image: String, val link: String, val label: Boolean) : AnnouncementBlock
}
