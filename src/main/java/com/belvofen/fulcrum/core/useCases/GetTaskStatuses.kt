/*
 * Fetches the system app status stored under the fixed "basic_task" key for an account, or
 * whatever nullable result the repository gives.
 */
package com.belvofen.fulcrum.core.useCases

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.SystemAppStatus
import com.belvofen.fulcrum.model.SystemAppsRepository

class GetTaskStatuses(private val systemAppsRepository: SystemAppsRepository) {

    /**
     * Omitting account reads the active account anew on each call.
     */
    operator fun invoke(account: Account = Account.getActiveAccount()): SystemAppStatus? {
       return systemAppsRepository.getStatusBy(account, "basic_task")
    }
}
