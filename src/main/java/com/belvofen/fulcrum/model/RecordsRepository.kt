/*
 * Declares the record storage the app relies on: saving, per-account counts, filtered list rows
 * and lookup by row ID. RecordsInDatabase provides the SQLite implementation.
 */
package com.belvofen.fulcrum.model

import com.belvofen.fulcrum.app.filterList.FilteredListModel

interface RecordsRepository {
    fun save(newRecord: Record): Boolean
    fun getDraftRecordsCount(account: Account): Int
    fun getUnsyncedRecordsCount(account: Account): Int
    fun getFilterRecords(
        account: Account,
        filter: String,
    ): List<FilteredListModel>
    fun getRecordsCountBySystemType(
        account: Account,
        systemType: String
    ): Int
    fun getIssueRecords(
        account: Account,
        filter: String
    ): List<FilteredListModel>
    fun getRecordById(id: Long): Record?
}
