/*
 * Lists a record's file attachments, lets the user filter, open, download, add and remove them,
 * and keeps the shared item list, the adapter and saved RecordAttachment rows in step. onCreate
 * reads the intent extras, then builds the search box, list and toolbar in that order, because the
 * adapter needs the remote form ID and record ID. Adding goes toolbar button, then permission
 * check, then document picker, then copying the file into the attachments directory, then saving a
 * RecordAttachment. The item list, listener and read-only flag live in the companion object, so
 * the caller sets them before starting the activity.
 */
package com.belvofen.fulcrum.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.app.util.DialogId
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.model.field.attachment.record.DownloadRecordAttachmentFiles
import com.belvofen.fulcrum.model.field.attachment.record.DownloadRecordAttachments
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachment
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentItemValue
import com.belvofen.fulcrum.util.AlertUtils
import com.belvofen.fulcrum.util.FileUtils
import com.belvofen.fulcrum.util.IntentUtils
import com.belvofen.fulcrum.util.MimeUtils
import com.belvofen.fulcrum.util.PermissionsUtils
import com.belvofen.fulcrum.widget.CircularProgressBar
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class RecordAttachmentActivity : FulcrumActivity(), RecordAttachmentAdapter.RecordAttachmentAdapterListener, TextWatcher, DownloadRecordAttachments {

    private lateinit var adapter: RecordAttachmentAdapter
    private lateinit var attachmentView: RecyclerView
    private lateinit var attachmentListLayoutManager: LinearLayoutManager
    private lateinit var attachmentViewModel: RecordAttachmentViewModel
    /**
     * Item count reported through the sizeAttachment callback; the add and remove limits are
     * checked against it.
     */
    private var sizeAttachment: Int = 0
    private var minLength: Int = 0
    /**
     * A value of -1 means no upper limit on the number of attachments.
     */
    private var maxLength: Int = 0
    private lateinit var addAttachmentButton: Button
    /**
     * Set when a viewer activity is started and cleared in onResume, so repeated taps before the
     * viewer appears open nothing extra.
     */
    private var isMediaSelectorOpened = false
    private val searchDescription = "search"
    private lateinit var activeAccount: Account
    private var remoteFormID: String? = null
    private var title: String = ""
    private var recordID: String = ""
    /**
     * Set by a granted permission result; onResume then opens the picker and clears it.
     */
    private var showRecordAttachmentPickerDialog = false
    /**
     * Only the most recently started download is kept, so cancelDownload reaches only that one.
     */
    private var downloadRecordAttachmentFiles: DownloadRecordAttachmentFiles? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_attachment_list)

        init()
    }

    private fun init() {
        // Must run before setupRecycleView and setupToolbar, which read the remote form ID, record
        // ID and title it fills.
        setupExtras()

        activeAccount = Account.getActiveAccount(this)!!

        attachmentViewModel = ViewModelProviders.of(this).get(RecordAttachmentViewModel::class.java)
        val search = findViewById<EditText>(R.id.search_record_attachment_view)
        search.addTextChangedListener(this)
        search.contentDescription = searchDescription

        setupRecycleView()
        setupToolbar()
    }

    private fun setupExtras() {
        val bundle = intent.extras
        // The record ID, title and limits are read only when the form exists and has a remote ID;
        // otherwise remoteFormID stays null and initRecyclerView attaches no adapter.
        if (bundle != null) {
            val formID = bundle.getSerializable(FORM_ID) as Long
            val form = Form.getForm(formID)
            if (form?.remoteID != null) {
                remoteFormID = form.remoteID
                recordID = bundle.getString(RECORD_ID, "")
                title = bundle.getString(ATTACHMENT_TITLE, "")
                maxLength = bundle.getInt(MAX_LENGTH, 0)
                minLength = bundle.getInt(MIN_LENGTH, 0)
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        toolbar.setNavigationIcon(R.drawable.ic_close)
        val drawable = toolbar.navigationIcon
        drawable?.setTint(ContextCompat.getColor(this, R.color.color_tab_bar_unselected))
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
            // Hides the keyboard from the focused view, or from a new detached View when nothing
            // has focus.
            hideKeyboard(currentFocus ?: View(this))
        }

        addAttachmentButton = toolbar.findViewById(R.id.addButton)
        addAttachmentButton.setOnClickListener {
            // For example, with maxLength 3 and three items the limit alert is shown; with
            // maxLength -1 the picker path is always taken.
            if (sizeAttachment >= maxLength && maxLength != -1) {
                AlertUtils.showAttachmentAlert(
                        this,
                        getString(R.string.fulcrum),
                        String.format(getString(R.string.record_attachment_max_length), title, maxLength.toString()))
            } else {
                val granted = PermissionsUtils.checkPermissionsAndRequest(this, 128)
                // When permission is not yet granted, the request result arrives in
                // onRequestPermissionsResult, and the picker is opened later from onResume.
                if (granted) {
                    onImportRecordAttachmentSelected()
                }
            }
        }
        addAttachmentButton.visibility = if (isReadOnly) View.GONE else View.VISIBLE
    }

    private fun onImportRecordAttachmentSelected() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = TYPE_FILE
        fileSelectionLauncher.launch(intent)
    }

    private fun setupRecycleView() {

        attachmentView = findViewById(R.id.app_record_attachment_recycler_view)
        attachmentView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        initRecyclerView(recordAttachmentItems)
    }

    /**
     * Builds a new layout manager and adapter for the given list each time it is called; the
     * search handler calls it with either the full list or a filtered one.
     */
    private fun initRecyclerView(recordAttachmentItems: ArrayList<RecordAttachmentItemValue>) {
        attachmentListLayoutManager = LinearLayoutManager(this)
        attachmentView.layoutManager = attachmentListLayoutManager

        remoteFormID?.let {
            adapter =
                    RecordAttachmentAdapter(this, recordAttachmentItems, this, recordID, formID = it)
            attachmentView.adapter = adapter
        }
    }

    /**
     * The local path is passed for both file arguments of RecordAttachment; the saved row is keyed
     * by the item's attachment ID and tied to this record and remote form. remoteFormID must
     * already be set.
     */
    private fun saveAtthachment(recordAttachment: RecordAttachmentItemValue, path: String, position: Int) {
        val attachment = RecordAttachment(
            recordAttachment.attachmentID,
            path,
            path
        )
        attachment.recordID = recordID
        attachment.formID = this.remoteFormID!!
        attachment.fileName = recordAttachment.name
        attachment.save()
        // Refreshes only the row at position, so the caller must pass the item's current index.
        adapter.notifyItemChanged(position)
    }

    /**
     * Removes from the shared companion list, refreshes every row, then tells the static listener,
     * which must have been assigned beforehand.
     */
    private fun removeAtthachment(recordAttachment: RecordAttachmentItemValue) {
        recordAttachmentItems.remove(recordAttachment)
        adapter.notifyDataSetChanged()
        recordAttachmentActivityListener.onDeleteRecordAttachment(attachment = recordAttachment)
    }

    override fun onItemClick(recordAttachment: Attachment) {
        if (isMediaSelectorOpened) return

        // The extension is lowercased before matching, so "PDF" and "pdf" take the same branch.
        val extension = FileUtils.getExtension(recordAttachment.fileName).lowercase()
        val type = when (FileUtils.FulcrumFormatType.stringValue(extension)) {
            FileUtils.FulcrumFormatType.png,
            FileUtils.FulcrumFormatType.jpg,
            FileUtils.FulcrumFormatType.jpeg,
            FileUtils.FulcrumFormatType.gif ->
                IntentUtils.viewMedia(this, recordAttachment.fileOne, Attachment.Type.RECORD_ATTACHMENT)
            FileUtils.FulcrumFormatType.pdf ->
                IntentUtils.viewPDF(this, recordAttachment.fileOne)
            FileUtils.FulcrumFormatType.mp4 ->
                IntentUtils.viewMedia(this, recordAttachment.fileOne, Attachment.Type.VIDEO)
            else ->
                IntentUtils.shareMedia(this, recordAttachment.fileOne, recordAttachment.type)
        }

        // A null intent starts nothing and leaves isMediaSelectorOpened false, so the item can be
        // tapped again.
        type?.let {
            isMediaSelectorOpened = true
            startActivity(type)
        }
    }

    override fun onLongItemClick(recordAttachment: RecordAttachmentItemValue) {
        if (!isReadOnly) {
            val listValues = ArrayList<String>()
            val removeValue = resources.getString(R.string.remove)
            listValues.add(removeValue)
            AlertUtils.showAlertItems(this, listValues) { _, which ->
                val selectedValue = listValues[which]
                if (selectedValue == removeValue) {
                    // Removal is allowed only while the count is above the minimum: with minLength
                    // 1, two items allow removal but one item shows the alert.
                    if (sizeAttachment > minLength) {
                        removeAtthachment(recordAttachment)
                    } else {
                        AlertUtils.showAttachmentAlert(
                                this,
                                getString(R.string.fulcrum),
                                String.format(getString(R.string.record_attachment_min_length), title, minLength.toString()))
                    }
                }
            }

        }
    }

    override fun sizeAttachment(size: Int) {
        sizeAttachment = size
    }

    override fun toDownload(recordAttachment: RecordAttachmentItemValue, view: CircularProgressBar, position: Int) {
        // Runs on the thread pool executor, so several downloads can run at once, and each new
        // call replaces the stored task reference.
        downloadRecordAttachmentFiles = DownloadRecordAttachmentFiles(this, recordAttachment, this, view, position)
        downloadRecordAttachmentFiles?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun cancelDownload() {
        downloadRecordAttachmentFiles?.cancel(true)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // An empty query restores the full list; any other text rebuilds the adapter with the view
        // model's search result.
        if (text.toString().isEmpty()) {
            initRecyclerView(recordAttachmentItems)
        } else {
            initRecyclerView(attachmentViewModel.searchAttachmentList(text.toString(), recordAttachmentItems))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The record attachment request is flagged by bit 0x80
        when (requestCode and 0x80) {
            128 -> {
                // Only the first grant result is checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRecordAttachmentPickerDialog = true
                } else {
                    Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * For example, remote ID "abc" and extension "pdf" give "record-abc.pdf" inside the
     * attachments data directory.
     */
    private fun attachmentAbsolutePath(remoteID: String, extension: String): String
    {
        val attachmentsDirectory = FileUtils.getFulcrumDataDir(this, FileUtils.FulcrumDirectoryType.attachments)
        val attachmentFile = File(attachmentsDirectory, "record-$remoteID.$extension")

        return attachmentFile.absolutePath
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it reaches STARTED as the Activity Result API requires. Results other
     * than RESULT_OK are ignored.
     */
    private val fileSelectionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                onFileSelected(result.data)
            }
        }

    private fun onFileSelected(data: Intent?) {
        val fileUri = data?.data
        // Only content-scheme URIs are accepted; a missing URI or any other scheme shows the
        // could-not-load alert.
        if (fileUri == null || fileUri.scheme != "content") {
            AlertUtils.showFileCouldNotLoadedAlert(AlertDialog.Builder(this))
        } else {
            // Load file
            val remoteID = UUID.randomUUID().toString()
            // The extension comes from the resolver's MIME type first, and falls back to the
            // extension in the URI string.
            var extension = MimeUtils.getExtension(contentResolver.getType(fileUri))

            if (extension == null) {
                extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
            }

            val path = attachmentAbsolutePath(remoteID, extension!!)

            // The bytes are copied before the attachment row is created, so the saved path already
            // holds the file.
            createFile(fileUri, path)
            createAttachment(fileUri, remoteID, path)
        }
    }

    private fun createFile(from: Uri, destPath: String) {
        val outputFile = File(destPath)
        // Both streams are closed by use even if the copy throws; when the resolver returns no
        // stream, nothing is written.
        contentResolver.openInputStream(from)?.use { inputStream ->
            FileOutputStream(outputFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }

    private fun createAttachment(fileUri: Uri, remoteID: String, destPath: String) {
        contentResolver.query(fileUri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val hash = hashMapOf<String, Any>(
                    ATTACHMENT_NAME to cursor.getString(columnIndex),
                    "attachment_id" to remoteID
                )
                val recordAttachment = RecordAttachmentItemValue(hash)

                // The new item goes to the front of the list, which is why saveAtthachment is
                // given position 0.
                recordAttachmentItems.add(0, recordAttachment)
                adapter.notifyDataSetChanged()

                saveAtthachment(recordAttachment, destPath, 0)
            }
        }
    }

    override fun downloadFinished(recordAttachment: RecordAttachmentItemValue, path: String, position: Int, hasException: Boolean) {
        if (hasException) {
            // On failure, every row is refreshed and a not-available dialog is shown; nothing is
            // saved.
            adapter.notifyDataSetChanged()
            val dialog = CustomAlertDialog(this, null)
            dialog.show(getString(R.string.file_not_available), getString(R.string.file_not_available_text), false, DialogId.FILE_NOT_AVALIBLE, getString(R.string.okay), "")
        } else {
            // On success, the downloaded path is saved against the item and its row at position is
            // refreshed.
            saveAtthachment(recordAttachment, path, position)
        }
    }

    override fun onResume() {
        super.onResume()
        isMediaSelectorOpened = false

        // Clears the flag before launching, so the picker opens once per grant.
        if (showRecordAttachmentPickerDialog) {
            showRecordAttachmentPickerDialog = false
            onImportRecordAttachmentSelected()
        }
    }

    companion object {
        const val TYPE_FILE = "*/*"
        const val FORM_ID = "FORM_ID"
        const val RECORD_ID = "RECORD_ID"
        const val ATTACHMENT_TITLE = "ATTACHMENT_TITLE"
        const val ATTACHMENT_ID = "attachment_id"
        const val ATTACHMENT_NAME = "name"
        const val MAX_LENGTH = "MAX_LENGTH"
        const val MIN_LENGTH = "MIN_LENGTH"
        /**
         * Must be assigned before any attachment is removed, or the lateinit access throws.
         */
        lateinit var recordAttachmentActivityListener: RecordAttachmentActivityListener
        @JvmField
        var isReadOnly = false
        @JvmField
        var recordAttachmentItems: ArrayList<RecordAttachmentItemValue> = ArrayList()
    }
}
