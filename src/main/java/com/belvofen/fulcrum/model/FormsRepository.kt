/*
 * Contract for finding form ids by system type and loading forms.
 */
package com.belvofen.fulcrum.model

interface FormsRepository {
    fun getFormIdBySystemType(account: Account, systemType: String): Long
    fun getBy(id: Long): Form
}
