/*
 * Shows the form elements of one section from the companion list and starts location updates when
 * the permission check passes. Unlike the checklist and resolve screens, it does not register
 * itself as a dispatcher and never clears its shared fields. On back it stops location updates and
 * calls sectionDrillDownElementInterface.updateValue so the element that opened the section can
 * refresh.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities

import android.os.Bundle
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionDrillDownElementInterface
import com.belvofen.fulcrum.databinding.ActivitySectionFormBinding
import com.belvofen.fulcrum.util.PermissionsUtils

class SectionFormActivity : LocationListenerActivity() {

    private lateinit var binding: ActivitySectionFormBinding

    companion object {
        const val TITLE = "title"
        /**
         * Must be assigned before launch, since onCreate builds views from it; it keeps its value
         * after the screen closes.
         */
        var elements: List<FormElement>  = emptyList()
        var sectionDrillDownElementInterface: SectionDrillDownElementInterface? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectionFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        setToolbar()
        setFormViews(elements)
        if (PermissionsUtils.checkPermissionsAndRequest(this, 64)) startLocationUpdates()
    }

    override fun onBackPressed() {
        // The parent back handling runs first, then updates stop and the drill-down interface is
        // notified, if one is set.
        super.onBackPressed()
        stopLocationUpdates()
        setUpdateCount()
    }

    private fun setToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back_left)
        supportActionBar?.title = intent.getStringExtra(TITLE) ?: ""
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setFormViews(viewElements: List<FormElement>) {
        val container = binding.fieldContainer
        // Hidden elements are skipped; visible ones keep whatever eventDispatcher they already
        // had.
        viewElements.forEach { element ->
            if (!element.hidden) {
                container.addView(element.getView(this))
            }
        }
    }

    private fun setUpdateCount() {
        sectionDrillDownElementInterface?.updateValue()
    }

}
