/*
 * Writes form links into the FMFormLinks SQLite table, one row per link holding its source form
 * id, target form id and key. Each link is inserted separately.
 */
package com.belvofen.fulcrum.model.formLinks

import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import com.belvofen.fulcrum.app.Fulcrum

/**
 * Form links in database
 *
 * @property database SQLite database to save the form links
 */
open class FormLinksInDatabase(
    private val database: SQLiteDatabase = Fulcrum.getDatabase()
): FormLinksRepository {
    val TABLE_NAME = "FMFormLinks"

    val FORM_FROM_COLUMN = "from_form_id"
    val FORM_TO_COLUMN = "to_form_id"
    val FORM_KEY_COLUMN = "key"

    override fun save(formLinks: Set<FormLink>) {
        for (formLink in formLinks) {
            // CONFLICT_IGNORE skips a row that breaks a table constraint instead of raising an
            // error. The returned row id is not checked, so skipped rows go unnoticed.
            database.insertWithOnConflict(
                TABLE_NAME,
                null,
                contentValuesOf(
                    FORM_FROM_COLUMN to formLink.from,
                    FORM_TO_COLUMN to formLink.to,
                    FORM_KEY_COLUMN to formLink.key
                ),
                SQLiteDatabase.CONFLICT_IGNORE
            )
        }
    }
}
