/*
 * Shows whom a record is assigned to, as a small avatar label, and never yields a saved value.
 * getView shows the localized unassigned text when key is empty and the stored value otherwise,
 * next to the optional picturePath. Tapping the label only asks the dispatcher to clear focus.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelSmallAvatar
import com.belvofen.fulcrum.app.designSystem.LabelSmallAvatarModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

class AssignedFormElement: FormElementWithValueOf<String> {

    var picturePath: String?

    constructor(picturePath: String?,
                key: String,
                value: String,
                hidden: Boolean = true,
                isRequired: Boolean = false,
                label: String = "",
                eventDispatcher: EventDispatcher? = null): super(
        key,
        hidden,
        isRequired,
        label,
        value,
        eventDispatcher
    ) {
        this.picturePath = picturePath
    }

    override fun getView(context: Context): View {
        // The unassigned case depends on key, not on value, so a non-empty value with an empty key
        // still shows as unassigned.
        val value = if (key.isEmpty()) context.getString(R.string.unassigned) else this.value
        val assigned = context.getString(R.string.assigned)
        val labelSmallAvatar = LabelSmallAvatar(
            context = context,
            model = LabelSmallAvatarModel(
                assigned,
                value,
                picturePath,
                false
            )
        )

        labelSmallAvatar.setOnClickListener {
            // If no dispatcher was given, nothing is sent.
            eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
        }

        return labelSmallAvatar
    }

    override fun getFormValue(element: Element): FormValue? {
        // This method always returns null, whatever element is passed in.
        return null
    }
}
