package com.belvofen.fulcrum.model.formLinks

/**
 * Form links in cache
 *
 * Decorator around the [FormLinksInMemory][com.belvofen.fulcrum.model.formLinks.FormLinksInMemory]
 * and [FormLinksInDatabase][com.belvofen.fulcrum.model.formLinks.FormLinksInDatabase] classes.
 * Saves are kept in memory until [persistAll] writes them to the database.
 */
open class FormLinksInCache(
    val first: FormLinksInMemory = FormLinksInMemory(),
    val second: FormLinksInDatabase = FormLinksInDatabase(),
): FormLinksRepository {
    /**
     * Only memory is written, so nothing reaches the database until persistAll runs.
     */
    override fun save(formLinks: Set<FormLink>) {
        first.save(formLinks)
    }

    /**
     * Memory is never cleared, so every call re-sends all links collected so far.
     */
    fun persistAll() {
        second.save(first.formLinks)
    }
}
