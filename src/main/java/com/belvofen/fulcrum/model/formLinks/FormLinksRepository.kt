package com.belvofen.fulcrum.model.formLinks

/**
 * Form links repository
 */
interface FormLinksRepository {
    /**
     * The shown implementations only add links and never remove existing ones. An empty set
     * changes nothing.
     */
    fun save(formLinks: Set<FormLink>)
}
