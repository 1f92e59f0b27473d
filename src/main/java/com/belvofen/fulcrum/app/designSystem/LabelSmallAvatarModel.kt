/*
 * Holds the data for LabelSmallAvatar. The divider shows unless showDivider is false.
 */
package com.belvofen.fulcrum.app.designSystem

class LabelSmallAvatarModel(
    val title: String,
    val description: String,
    val picturePath: String? = null,
    val showDivider: Boolean = true
)
