package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.content.Intent
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.newRecordEditor.activities.SectionFormActivity
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

/**
 * Row that opens its child elements in SectionFormActivity and shows a media count.
 */
class SectionDrillDownFormElement(label: String, key: String, value: List<FormElement>, hidden: Boolean, isRequired: Boolean,
                                  eventDispatcher: EventDispatcher? = null) :
        FormElementWithValueOf<List<FormElement>>(key, hidden, isRequired, label, value, eventDispatcher), SectionDrillDownElementInterface {

    override fun getView(context: Context): View {
        // Children share this dispatcher, so their events reach the same listener as the parent.
        value.forEach {
            it.eventDispatcher = this.eventDispatcher
        }
        this.context = context
        return LabelImageSmallView(context, getModel()).also {
            it.setOnClickListener {
                context.startActivity(getIntent(context))
                eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
            }
            // Must be set before updateValue runs, or the lateinit access throws.
            statusFormView = it
        }
    }

    /**
     * Sums value.length over photo and video elements. For example, lengths 2 and 1 give "3".
     */
    private fun getCountMedia(): Int {
        var count = 0
        value.forEach {
            if (it is PhotoFormElement){
                count += it.value.length
            }
            if (it is VideoFormElement){
                count += it.value.length
            }
        }
        return count
    }

    override fun getFormValue(element: Element): FormValue? = null

    private fun getIntent(context: Context): Intent {
        return Intent(context, SectionFormActivity::class.java).also {
            it.putExtra("title", label)
            // Elements and callback reach the activity through these setters, not intent extras.
            // They are set when the intent is built, before startActivity.
            SectionFormActivity.elements = value
            SectionFormActivity.sectionDrillDownElementInterface = this
        }
    }

    override fun updateValue() {
        statusFormView.updateInfo(getModel())
    }

    private fun getModel() = LabelImageSmallViewModel(label, R.drawable.ic_media_camera, getCountMedia().toString(), false)

    private lateinit var statusFormView: LabelImageSmallView
    private lateinit var context: Context
}
