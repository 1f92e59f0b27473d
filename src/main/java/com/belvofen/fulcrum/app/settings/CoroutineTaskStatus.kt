/*
 * States a coroutine task moves through, in declaration order.
 */
package com.belvofen.fulcrum.app.settings

enum class CoroutineTaskStatus {
    PENDING,
    RUNNING,
    FINISHED
}
