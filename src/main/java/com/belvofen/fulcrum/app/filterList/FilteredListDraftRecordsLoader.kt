/*
 * Hands a fixed SQL condition to the repository, which applies it for the given account. The r and
 * f aliases must match the tables in the query that getFilterRecords builds.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.RecordsRepository

// Lists draft records of forms without a system type
class FilteredListDraftRecordsLoader : BaseFilteredListRecordsLoader() {
    /**
     * Any positive is_draft counts as a draft; the embedded newline is only whitespace in the SQL.
     */
    val filter = "r.is_draft > 0 AND \nf.system_type IS NULL"
    override fun loadFilteredListByAccount(
        account: Account,
        repository: RecordsRepository
    ): List<FilteredListModel> {
        return repository.getFilterRecords(account, filter)
    }
}
