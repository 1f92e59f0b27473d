/*
 * Holds one option id, equal in value to DialogId.DISCARD_CHANGES.
 */
package com.belvofen.fulcrum.app.util

object DialogOptionId {
    const val DISCARD_CHANGES = 4
}
