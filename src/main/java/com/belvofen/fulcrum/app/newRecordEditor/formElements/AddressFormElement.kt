/*
 * Wraps an Address as a read-only form entry. getView turns the stored title, description and
 * descriptionExpand strings into an expandable small label, building a fresh model from them on
 * each call. getFormValue pairs the held Address with the matching AddressElement to produce the
 * value that gets saved.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View

import com.belvofen.fulcrum.app.designSystem.LabelSmallExpand
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpandModel
import com.belvofen.fulcrum.location.Address
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.address.AddressElement
import com.belvofen.fulcrum.model.field.address.AddressValue

class AddressFormElement: FormElementWithValueOf<Address> {
    companion object {
        const val EMPTY = ""
        const val NULL = "null"
        /**
         * This is the literal "null" with a leading space, so removing it also removes the space
         * in front.
         */
        const val NULL_EMPTY = " $NULL"
    }

    var title: String
    var description: String
    var descriptionExpand: String

    constructor(
        title: String,
        description: String,
        descriptionExpand: String,
        key: String,
        value: Address,
        hidden: Boolean,
        isRequired: Boolean,
        label: String = "",
        eventDispatcher: EventDispatcher? = null
    ) : super(
        key,
        hidden,
        isRequired,
        label,
        value,
        eventDispatcher
    ) {
        this.title = title
        this.description = description
        this.descriptionExpand = descriptionExpand
    }

    override fun getView(context: Context): View {
        // The expanded text loses every " null" first and then any remaining "null". So "A null"
        // becomes "A", whereas the reverse order would leave "A " with a trailing space.
        val model = LabelSmallExpandModel(
            title,
            description,
            descriptionExpand.replace(NULL_EMPTY, EMPTY).replace(NULL, EMPTY),
            false
        )
        return LabelSmallExpand(context, model)
    }

    override fun getFormValue(element: Element): FormValue? {
        // The element must be an AddressElement, otherwise the cast throws ClassCastException.
        return AddressValue(element as AddressElement, this.value)
    }
}
