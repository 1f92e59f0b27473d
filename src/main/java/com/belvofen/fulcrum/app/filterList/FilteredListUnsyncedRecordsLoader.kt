/*
 * Loads non-draft, unsynchronized records whose form has no system type by handing that SQL
 * condition to the repository; sorting comes from BaseFilteredListRecordsLoader.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.RecordsRepository

class FilteredListUnsyncedRecordsLoader : BaseFilteredListRecordsLoader(){

    val filter =
        "r.is_synchronized = 0 AND \n" +
        "r.is_draft = 0 AND \n" +
        "f.system_type IS NULL"

    override fun loadFilteredListByAccount(account: Account, repository: RecordsRepository): List<FilteredListModel> {
        return  repository.getFilterRecords(account, filter)
    }
}
