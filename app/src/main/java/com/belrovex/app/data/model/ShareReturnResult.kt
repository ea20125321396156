/*
 * Holds whether a share return was accepted, alongside a MembershipStatus value.
 */
package com.belrovex.app.data.model

data class ShareReturnResult(
    val accepted: Boolean,
    val membership: MembershipStatus
)
