package com.belvofen.fulcrum.model

/**
 * Provides access to system-apps on the current Account.
 */
interface SystemAppsRepository {

    /**
     * Returns the status of the system app of [systemType] on [account], or null when there is none.
     */
    fun getStatusBy(account: Account, systemType: String): SystemAppStatus?

}
