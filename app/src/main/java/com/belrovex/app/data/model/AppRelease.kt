/*
 * Describes an app release; sha256 and packageName have defaults.
 */
package com.belrovex.app.data.model

data class AppRelease(
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val force: Boolean,
    val apkUrl: String,         // apk 地址
    val sha256: String = "",
    val packageName: String = "com.belrovex.app",
) {
    companion object {
        /**
         * NONE has versionCode 0, empty strings and force false.
         */
        val NONE = AppRelease(0, "", "", false, "")
    }
}
