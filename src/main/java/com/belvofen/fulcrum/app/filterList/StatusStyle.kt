/*
 * Two display styles for a status: active or inactive.
 */
package com.belvofen.fulcrum.app.filterList

enum class StatusStyle {
    Active, Inactive
}
