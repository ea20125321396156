/*
 * Immutable value of id, title, placement, image and link, with layout defaulting to "card".
 */
package com.belrovex.app.data.model

data class Promotion(
    val id: String,
    val title: String,
    val placement: String,
    val image: String,
    val link: String,
    val layout: String = "card"
)
