package com.belvofen.fulcrum.model.formLinks

/**
 * Form links in memory
 *
 * Stores the FormLinks in a set in memory.
 */
open class FormLinksInMemory: FormLinksRepository {
    private val mutableFormLinks: MutableSet<FormLink> = mutableSetOf()
    /**
     * This is a read-only view of the live set rather than a copy, so later saves show through it.
     */
    val formLinks: Set<FormLink> get() = mutableFormLinks

    override fun save(formLinks: Set<FormLink>) {
        // The set ignores duplicates, so saving the same link twice keeps one.
        this.mutableFormLinks.addAll(formLinks)
    }
}
