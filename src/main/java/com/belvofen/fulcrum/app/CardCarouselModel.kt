/*
 * Holds one card's three texts and its icon resource. create attaches the tap and close actions
 * afterwards; because they sit outside the constructor, equals, hashCode and copy ignore them.
 */
package com.belvofen.fulcrum.app

data class CardCarouselModel(
    val title: String,
    val body: String,
    val footer: String,
    val icon: Int,
) {
    var onAction: () -> Unit = {}
    var onClose: () -> Unit = {}
    companion object {
        fun create(
            title: String,
            body: String,
            footer: String,
            icon: Int,
            onAction: () -> Unit,
            onClose: () -> Unit,
        ) = CardCarouselModel(
            title = title,
            body = body,
            footer = footer,
            icon = icon,
        ).apply {
            this.onAction = onAction
            this.onClose = onClose
        }
    }
}
