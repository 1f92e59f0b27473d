/*
 * Shows a searchable list of one form's attachments and opens a tapped attachment in a viewer
 * chosen by its file extension. onCreate reads the form id from the intent extras, loads that
 * form's attachments and hands them to initRecyclerView. Each keystroke in the search field
 * reaches the TextWatcher methods, which rebuild the list from either the full set or the view
 * model's filtered result. Taps come back from the adapter through onItemClick.
 */
package com.belvofen.fulcrum.app

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.FormAttachment
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.util.FileUtils
import com.belvofen.fulcrum.util.IntentUtils

class FormAttachmentActivity : FulcrumActivity(), FormAttachmentListAdapter.ClickListener, TextWatcher {

    private lateinit var attachmentViewModel: FormAttachmentViewModel
    private lateinit var attachmentView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var attachmentListLayoutManager: LinearLayoutManager
    private lateinit var adapter: FormAttachmentListAdapter
    private lateinit var remoteFormID: String

    private lateinit var activeAccount: Account

    /**
     * Full attachment list for the form. It stays empty when the intent carries no extras, and it
     * is the base list restored whenever the search text is cleared.
     */
    private var formAttachments = ArrayList<Attachment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_attachments)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar.apply {

            //Format the action bar icon and title
            setTitle(R.string.attachments_title)
            setNavigationIcon(R.drawable.ic_close)
            getNavigationIcon()?.setTint(ContextCompat.getColor(this@FormAttachmentActivity, R.color.color_tab_bar_unselected))

        })


        //Used to handle back button navigation
        toolbar.setNavigationOnClickListener {
            // Back navigation runs first. The keyboard is then hidden using the focused view, or a
            // fresh View when nothing has focus, so hideKeyboard always gets a non-null view.
            onBackPressed()
            hideKeyboard(currentFocus ?: View(this@FormAttachmentActivity))
        }

        val searchView = findViewById<EditText>(R.id.search_view)
        // The activity itself is the watcher, so every change to the search text reaches
        // onTextChanged.
        searchView.addTextChangedListener(this)
        searchView.setContentDescription("search");

        //Initialize your view model
        attachmentViewModel = ViewModelProviders.of(this).get(FormAttachmentViewModel::class.java)
        activeAccount = Account.getActiveAccount(this)

        val args: Bundle? = intent?.extras
        if (args != null) {
            // The id is read as a serialized Long and used to look up the form. The form's remote
            // id keys both this initial load and every later search.
            val formId = args.getSerializable("FORM_ID") as Long
            val form = Form.getForm(formId)
            remoteFormID = form.remoteID
            formAttachments = FormAttachment.getItems(remoteFormID) as ArrayList<Attachment>
        }

        attachmentView = findViewById(R.id.app_attachment_recycler_view)
        // The recycler is looked up inside attachmentView using the same id.
        recyclerView = attachmentView.findViewById(R.id.app_attachment_recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        initRecyclerView(formAttachments)
    }

    /**
     * The extension picks the intent: png, jpg, jpeg and gif open as photos, pdf opens in a PDF
     * viewer, mp4 opens as video, and any other extension falls back to sharing the file with its
     * stored attachment type. For example, a file named site.pdf gives the extension pdf, takes
     * the viewPDF branch and opens fileOne.
     */
    override fun onItemClick(formAttachment: Attachment) {
        val extension = FileUtils.getExtension(formAttachment.fileName)
        var intent: Intent? = null
        when(FileUtils.FulcrumFormatType.stringValue(extension)) {
            FileUtils.FulcrumFormatType.png -> {
                intent = IntentUtils.viewMedia(this, formAttachment.fileOne, Attachment.Type.PHOTO)
            }
            FileUtils.FulcrumFormatType.jpg -> {
                intent = IntentUtils.viewMedia(this, formAttachment.fileOne, Attachment.Type.PHOTO)
            }
            FileUtils.FulcrumFormatType.jpeg -> {
                intent = IntentUtils.viewMedia(this, formAttachment.fileOne, Attachment.Type.PHOTO)
            }
            FileUtils.FulcrumFormatType.gif -> {
                intent = IntentUtils.viewMedia(this, formAttachment.fileOne, Attachment.Type.PHOTO)
            }
            FileUtils.FulcrumFormatType.pdf -> {
                intent = IntentUtils.viewPDF(this, formAttachment.fileOne)
            }
            FileUtils.FulcrumFormatType.mp4 -> {
                intent = IntentUtils.viewMedia(this, formAttachment.fileOne, Attachment.Type.VIDEO)
            }
            else -> {
                intent = IntentUtils.shareMedia(this, formAttachment.fileOne, formAttachment.type)
            }
        }

        // Nothing starts when the helper returns no intent.
        intent?.let {
            startActivity(it)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //Unused method override
    }

    /**
     * An empty query restores the full list. Otherwise the view model filters formAttachments for
     * remoteFormID, and the result replaces the adapter.
     */
    override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
        if(query.toString().isEmpty())
            initRecyclerView(formAttachments)
        else
            initRecyclerView(attachmentViewModel.searchAttachmentList(remoteFormID, query.toString(), formAttachments))
    }

    override fun afterTextChanged(s: Editable?) {
        //Unused method override
    }

    /**
     * Builds a new layout manager and a new adapter on every call instead of updating the existing
     * adapter, so each search replaces the whole list.
     */
    private fun initRecyclerView(attachments: ArrayList<Attachment>) {
        attachmentListLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = attachmentListLayoutManager
        adapter = FormAttachmentListAdapter(attachments, this)
        recyclerView.adapter = adapter
    }
}
