/*
 * Closed set of sync states. Only the three failure variants carry a message; the others leave it
 * null.
 */
package com.belvofen.fulcrum.app.infrastructure

sealed class SyncServiceStatus(val message: String? = null) {
    class Disconnected : SyncServiceStatus()
    class Synchronizing : SyncServiceStatus()
    class Finished : SyncServiceStatus()
    class Failed(message: String?) : SyncServiceStatus(message)
    class FailedInvalidCredentials(message: String?) : SyncServiceStatus(message)
    class FailedInvalidUserContext(message: String?) : SyncServiceStatus(message)
}
