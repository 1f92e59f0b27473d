/*
 * A record-editor form element for a photo field: it attaches photos from the camera, from a
 * gallery pick or from an annotation of an existing photo, and it captions, shares and removes
 * them. getView registers three activity-result launchers, builds the PhotoElementView and routes
 * its buttons to permission checks and launches. Each result returns through the registry callback
 * to a handler that copies or resizes the image, saves a Photo attachment, changes value in place
 * and refreshes the view. removeItem and removedAttachments decide whether a removed photo's
 * attachment is deleted at once or when the record is saved. getView must run before any handler,
 * because the handlers read the lateinit context and view it sets.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.EditCaptionDialog
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.designSystem.LabelEmptySmall
import com.belvofen.fulcrum.app.designSystem.LabelEmptySmallModel
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.isRead
import com.belvofen.fulcrum.app.newRecordEditor.utils.NewCopyMediaTask
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.FormValueContainer
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.attachments.AttachmentsRepository
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue
import com.belvofen.fulcrum.model.field.attachment.photo.Photo
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoItemValue
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue
import com.belvofen.fulcrum.util.EXIFUtils
import com.belvofen.fulcrum.util.FileUtils
import com.belvofen.fulcrum.util.FulcrumLogger
import com.belvofen.fulcrum.util.ImageFileResizeTask
import com.belvofen.fulcrum.util.IntentUtils
import com.belvofen.fulcrum.util.MimeUtils
import com.belvofen.fulcrum.util.PermissionsUtils
import com.belvofen.fulcrum.util.StreamUtils
import com.belvofen.fulcrum.view.media.MediaElementView
import com.belvofen.fulcrum.view.media.photo.PhotoElementView

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutionException

import org.apache.sanselan.formats.tiff.write.TiffOutputSet

/**
 * In read mode with no initial photos, getView returns a placeholder label and never assigns view.
 * The handlers below that touch view assume the full PhotoElementView path was taken.
 * Adding or removing a photo changes value in place, so initialValue is a copy of it.
 */
class PhotoFormElement(photoQuality: String?, element: PhotoElement, key: String, value: PhotoValue, hidden: Boolean, record: Record, isRequired: Boolean, isEditable: Boolean, issueState: IssueState, eventDispatcher: EventDispatcher? = null, attachmentsRepository: AttachmentsRepository) : FormElementWithValueOf<PhotoValue>(key, hidden, isRequired, element.label, value, eventDispatcher, PhotoValue(element, value.toJSON()), value) {


    /**
     * Snapshot of the items present at construction. getView checks it for emptiness to choose the
     * read-mode placeholder, and removePhotoButtonClicked filters removed items out of it.
     */
    private var initialListValue : List<MediaItemValue>
    /**
     * Items added during this edit, appended by onAddNewPhoto. removeOrKeepAttachment checks
     * membership here, and clearPhoto iterates it to undo the additions.
     */
    private var removeItem: ArrayList<MediaItemValue> = arrayListOf()
    // Attachments of photos the record already had, removed or replaced in this edit. They are
    // deleted only when the record is saved, so discarding the edit keeps them.
    private var removedAttachments: ArrayList<Attachment?> = arrayListOf()

    /**
     * Passed to every ImageFileResizeTask this element starts.
     */
    private var photoQuality: String?
    private val element: PhotoElement
    /**
     * Set by getView and used by all launch and result handlers. Reading it before getView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var view: PhotoElementView
    val record: Record
    val isEditable: Boolean
    val issueState: IssueState
    /**
     * UUID for the pending camera capture, created in startNativeCameraActivity and read back by
     * onNativeCameraActivityResult. An annotation result overwrites it with the key from its
     * extras.
     */
    private var attachmentKey: String? = null
    /**
     * Item being annotated, stored before the launch so that onAnnotateImageActivityResult knows
     * which item to replace.
     */
    private var itemValue: MediaItemValue? = null
    /**
     * Element saved when the caption dialog opens, because the dialog callback receives only the
     * photo ID and the caption. onPhoneCaptionEdited casts it to PhotoElement.
     */
    private var currentElement: Element? = null
    /**
     * File URI the camera writes to. While it is null, a camera result adds nothing.
     */
    private var attachmentURI: Uri? = null
    /**
     * Attachment of the item being annotated. Its EXIF data is copied onto the annotated file.
     */
    private var currentAttachment: Attachment? = null
    val attachmentsRepository: AttachmentsRepository
    private var valuesForConditions: FormValueContainer? = null

    private var activityCameraLauncher: ActivityResultLauncher<Intent>? = null
    private var activityGalleryLauncher: ActivityResultLauncher<Intent>? = null
    private var activityAnnotateImage: ActivityResultLauncher<Intent>? = null
    /**
     * Random offset appended to each request code to build the registry key. For example, camera
     * code 101 with resultKey 57 gives the string key "10157".
     */
    private var resultKey: Int = (0..1000).random()

    init {
        this.photoQuality = photoQuality
        this.element = element
        this.record = record
        this.isEditable = isEditable
        this.issueState = issueState
        this.attachmentsRepository = attachmentsRepository
        // toList makes a separate list, so later in-place edits to value.mediaItems do not change
        // this snapshot.
        this.initialListValue = value.mediaItems.toList()
    }

    override fun getView(context: Context): View {
        this.context = context

        // Codes 101, 102 and 114 pick the camera, gallery and annotation branches in the registry
        // callback. All three launchers are created before the read-mode early return.
        activityCameraLauncher = getActivityLauncher(101, context)
        activityGalleryLauncher = getActivityLauncher(102, context)
        activityAnnotateImage = getActivityLauncher(114, context)


        // Read mode with no initial photos shows only a label, and view stays unassigned.
        if (initialListValue.size == 0 && issueState.isRead()) {
            return LabelEmptySmall(context, LabelEmptySmallModel(context.getString(R.string.no_photos_attached)))
        }
        // The read-mode flag is passed to the view, and init adjusts the layout further in that
        // mode.
        view = PhotoElementView(context, element, issueState.isRead())

        view.setValue(value)
        view.setRequired(isRequired)

        // Each button forwards to a handler in this class. New and select go through a permission
        // check before any activity is launched.
        view.setListener(object : MediaElementView.MediaElementViewListener {
            override fun onNewMediaButtonClicked(element: Element) {
                setPermissionsCamera()
            }

            override fun onSelectMediaButtonClicked(element: Element) {
                setPermissionsStorage()
            }

            override fun onEditCaptionButtonClicked(element: Element, item: MediaItemValue) {
                editPhoneCaptionButtonClicked(context, element, item)
            }

            override fun onRemoveMediaButtonClicked(element: Element, item: MediaItemValue) {
                removePhotoButtonClicked(item)
            }

            override fun onShareMediaButtonClicked(mediaItemValue: MediaItemValue, mediaType: Attachment.Type) {
                onSharePhotoButtonClicked(mediaItemValue, mediaType)
            }

            override fun onAnnotateMediaButtonClicked(element: Element, mediaItemValue: MediaItemValue, mediaType: Attachment.Type) {
                onAnnotatePhotoButtonClicked(mediaItemValue, mediaType)
            }
        })
        init()
        view.setElementViewDataSource { record }

        return view
    }

    /**
     * Ignores its argument and always returns this element's own value. onPhoneCaptionEdited and
     * onReplacePhoto depend on this to edit the live PhotoValue.
     */
    override fun getFormValue(element: Element): FormValue {
        return value
    }

    private fun init() {
        if (issueState.isRead()) {
            setupUIPhotoView()
        }
    }

    private fun setPermissionsCamera() {
        // The request code is 145 when photos are also saved to the gallery and 17 otherwise. The
        // camera starts only when the check returns true.
        val requestCodeMedia = if (UserSettings.isSavePhotosToGallery(context)) 145 else 17
        if (PermissionsUtils.checkPermissionsAndRequest(context as Activity?, requestCodeMedia)) {
            startNativeCameraActivity(context)
        }

    }

    private fun setPermissionsStorage() {
        // Request code 130. The gallery opens only when the check returns true.
        if (PermissionsUtils.checkPermissionsAndRequest(context as Activity?, 130)) {
            startPhotoGalleryActivity(context)
        }
    }

    /**
     * Runs only in read mode. It clears the label margins, sets the label to 16sp and hides the
     * divider.
     */
    private fun setupUIPhotoView() {
        val labelTextView = view.findViewById<TextView>(R.id.element_label)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, 0)
        labelTextView.layoutParams = params
        view.findViewById<TextView>(R.id.element_label).textSize = 16f

        val divider = view.findViewById<View>(R.id.divider)
        divider.visibility = View.GONE

    }

    /**
     * context must be an AppCompatActivity, or the cast throws. Each launcher captures its own
     * requestCode, so the when always takes the branch for the code it was registered with. The
     * camera branch needs no result data because the output file was fixed before launch, and it
     * skips a resultCode of 0, which is Activity.RESULT_CANCELED. The gallery and annotation
     * branches ignore results with null data.
     */
    private fun getActivityLauncher(requestCode: Int, context: Context): ActivityResultLauncher<Intent> {
        val ia = (context as AppCompatActivity)

        return ia.activityResultRegistry.register("" + requestCode + resultKey, ActivityResultContracts.StartActivityForResult()) {
            when (requestCode + resultKey) {
                102 + resultKey -> it.data?.let { it1 -> onPhotoGalleryActivityResult(it1, context) }
                101 + resultKey -> {
                    if (it.resultCode != 0)
                        onNativeCameraActivityResult(context)
                }
                114 + resultKey -> it.data?.let { it1 -> onAnnotateImageActivityResult(it1) }

            }

        }

    }

    /**
     * Asks for local, openable JPEG content and allows several picks. The launch happens only when
     * showIntentSafe returns true.
     */
    fun startPhotoGalleryActivity(context: Context) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = PHOTO_TYPE
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        if (IntentUtils.showIntentSafe(context, intent)) {
            activityGalleryLauncher?.launch(intent)
        }
    }

    /**
     * context must be a LocationListenerActivity, whose last location goes to the resize task.
     * get() blocks until the resize finishes. A failure is only logged, and the photo is still
     * added. The copy to the gallery runs last and only when that setting is on.
     */
    private fun onNativeCameraActivityResult(context: Context) {

        if (attachmentURI != null) {
            val resizeFileTask = ImageFileResizeTask(context, attachmentURI, (context as LocationListenerActivity).lastLocation, attachmentKey, photoQuality)
            resizeFileTask.execute()
            try {
                resizeFileTask.get()
            } catch (e: InterruptedException) {
                FulcrumLogger.log(e)
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt()
            } catch (e: ExecutionException) {
                FulcrumLogger.log(e)
            }

            // A photo is added only when both the URI and the key from the camera launch are
            // present.
            attachmentURI?.let { uri ->
                attachmentKey?.let { key ->
                    onAddNewPhoto(key, uri, context)
                }
            }

            if (UserSettings.isSavePhotosToGallery(context)) {
                val task = NewCopyMediaTask(context.getContentResolver(), Attachment.Type.PHOTO)

                attachmentURI?.path?.let {
                    task.execute(it)
                }

            }
        }


    }

    /**
     * The key and file are created before the launch because the camera writes straight to this
     * file. The result handler finds the photo through attachmentURI and attachmentKey.
     */
    private fun startNativeCameraActivity(context: Context) {
        attachmentKey = UUID.randomUUID().toString()
        val file: File = Photo.generatePhotoFile(context, attachmentKey as String, PHOTO_TYPE)
        attachmentURI = Uri.fromFile(file)

        val intent = IntentUtils.captureImage(context, file)

        if (intent != null) {
            activityCameraLauncher?.launch(intent)
        }
    }

    /**
     * A multiple pick arrives in clipData and a single pick in data. clipData is checked first,
     * and each URI is imported separately.
     */
    private fun onPhotoGalleryActivityResult(data: Intent, context: Context?) {
        if (data.clipData != null) {
            val count = data.clipData!!.itemCount
            for (i in 0 until count) {
                val imageUri = data.clipData!!.getItemAt(i).uri
                addPhotoFromUri(context, imageUri)
            }

        } else if (data.data != null) {
            addPhotoFromUri(context, data.data)
        }
    }

    /**
     * Saves the attachment, adds it to value and refreshes the view. The item is then recorded in
     * removeItem, so removing it later in this edit deletes the attachment at once.
     */
    private fun onAddNewPhoto(key: String, photoURI: Uri, context: Context) {
        val photo = Photo(key, photoURI, FileUtils.generateThumbnailPath(context, photoURI.path))
        insertAttachment(photo)
        value.addPhoto(photo)
        view.setValue(value)
        view.update()
        updateInfo()
        removeItem.add(value.getMediaItemValue(key))

    }

    /**
     * The type comes from the path extension first and from the resolver's MIME type second. A
     * path without an extension but with resolver type image/jpeg therefore takes the second
     * branch. When neither is allowed, photoURI stays null and the toast is shown. The stream is
     * copied to a local file, which is then resized in place while this method waits.
     */
    private fun addPhotoFromUri(context: Context?, imageUri: Uri?) {
        var newItemURL: Uri? = null
        val key = UUID.randomUUID().toString()

        if (imageUri != null) {
            val resolver = context!!.contentResolver
            val mimeType = resolver.getType(imageUri)
            val extension = FileUtils.getExtension(imageUri.path)
            var photoURI: Uri? = null
            if (!TextUtils.isEmpty(extension) && MimeUtils.isAllowedExtension(extension, Attachment.Type.PHOTO)) {
                photoURI = Photo.generatePhotoURI(context, key, MimeUtils.getMimeType(extension, Attachment.Type.PHOTO))
            } else if (!TextUtils.isEmpty(mimeType) && MimeUtils.isAllowedMimeType(mimeType, Attachment.Type.PHOTO)) {
                photoURI = Photo.generatePhotoURI(context, key, mimeType)
            }
            if (photoURI != null) {
                val localFile = File(photoURI.path!!)
                // the copied file is kept unless the copy itself fails
                newItemURL = photoURI
                try {
                    resolver.openInputStream(imageUri).use { `is` ->
                        StreamUtils.writeToFile(`is`, localFile)
                        val resizeFileTask = ImageFileResizeTask(context, photoURI, null, key, photoQuality)
                        resizeFileTask.execute()
                        resizeFileTask.get()
                    }
                } catch (e: IOException) {
                    // Only an I/O failure drops the photo and deletes the partial copy. Interrupt
                    // and execution failures keep the copied file and still add it.
                    FileUtils.delete(localFile)
                    FulcrumLogger.log(e)
                    newItemURL = null
                } catch (e: InterruptedException) {
                    FulcrumLogger.log(e)
                    Thread.currentThread().interrupt()
                } catch (e: ExecutionException) {
                    FulcrumLogger.log(e)
                }
            }
        }

        if (newItemURL != null) {
            onAddNewPhoto(key, newItemURL!!, context!!)
        } else {
            Toast.makeText(context, R.string.import_photo_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shares the attachment's fileOne. No activity starts if shareMedia returns null.
     */
    private fun onSharePhotoButtonClicked(mediaItemValue: MediaItemValue, mediaType: Attachment.Type?) {
        val activity = context as Activity
        val intent = IntentUtils.shareMedia(activity, mediaItemValue.attachment.fileOne, mediaType)
        intent?.let { activity.startActivity(it) }
    }

    /**
     * Removes the item from both value and the snapshot. removeOrKeepAttachment then either
     * deletes the attachment now or defers its deletion to the save.
     */
    private fun removePhotoButtonClicked(item: MediaItemValue) {
        value.remove(item)

        initialListValue = initialListValue.filterNot { it == item }
        removeOrKeepAttachment(item)

        view.setValue(value)
        view.update()
        updateInfo()
    }

    private fun editPhoneCaptionButtonClicked(context: Context, element: Element?, item: MediaItemValue?) {
        currentElement = element
        val dialog = EditCaptionDialog.getInstance(item)
        dialog.setOnCaptionEditedListener(this::onPhoneCaptionEdited)
        // context must be a FragmentActivity for the dialog to be shown.
        dialog.show((context as FragmentActivity).supportFragmentManager, TAG_PHOTO_CAPTION_DIALOG)
    }

    /**
     * Edits the caption on the item inside value in place. No record call is made here, and
     * view.update only redraws the items.
     */
    private fun onPhoneCaptionEdited(photoID: String?, newCaption: String?) {

        val photoElement = currentElement as PhotoElement
        val currentFormValue = getFormValue(photoElement)

        if (currentFormValue !is PhotoValue) return
        val mediaItemValue: MediaItemValue? = currentFormValue.getMediaItemValue(photoID)

        if (mediaItemValue != null) {

            mediaItemValue.caption = newCaption
            view.update()
            updateInfo()

        }
    }

    private fun onAnnotatePhotoButtonClicked(mediaItemValue: MediaItemValue, mediaType: Attachment.Type?) {
        val activity = context as Activity?
        val hasStoragePermission = PermissionsUtils.checkPermissionsAndRequest(activity, 136)
        if (hasStoragePermission) {
            startAnnotateImageActivity(mediaItemValue, mediaType)
        }
    }

    /**
     * itemValue and currentAttachment are overwritten before the type check, even when nothing is
     * launched. Only PHOTO items that have an attachment are sent to annotation.
     */
    private fun startAnnotateImageActivity(mediaItemValue: MediaItemValue, mediaType: Attachment.Type?) {
        val annotatedItem = mediaItemValue.attachment
        itemValue = mediaItemValue
        currentAttachment = annotatedItem

        if (mediaType == Attachment.Type.PHOTO && annotatedItem != null) {
            val annotationIntent = IntentUtils.annotateMedia(context as Activity?, annotatedItem.fileOne, mediaType)

            if (annotationIntent != null) {
                activityAnnotateImage?.launch(annotationIntent)
            }
        }
    }

    /**
     * A content URI is mapped to a file under the app's external files directory plus the URI
     * path. For example, path /x/a.jpg becomes file <externalFilesDir>/x/a.jpg. When the original
     * attachment's file is available its EXIF data is copied onto the annotated file; otherwise an
     * empty set is written. A failed EXIF write is only logged, and the replacement goes ahead.
     */
    private fun onAnnotateImageActivityResult(data: Intent) {
        var newUri = data.extras?.get("AnnotateImageActivity.IMAGE_ANNOTATE_URI") as Uri?
        attachmentKey = data.extras?.getString("AnnotateImageActivity.IMAGE_ANNOTATE_KEY")

        if (newUri != null) {
            val filename: String
            if (CONTENT.equals(newUri.scheme, ignoreCase = true)) {
                filename = context.getExternalFilesDir(null).toString() + newUri.path
                newUri = Uri.fromFile(File(context.getExternalFilesDir(null).toString() + newUri.path))
            } else {
                filename = newUri.path.toString()
            }
            val file = File(filename)
            var outputSet = TiffOutputSet()  // empty output set

            if (currentAttachment != null && currentAttachment!!.isFileOneAvailable) {
                outputSet = EXIFUtils.getSanselanOutputSet(currentAttachment!!.fileOne, 73)
            }
            try {
                EXIFUtils.saveExifToFile(file, outputSet) // add EXIF metadata to photo
            } catch (e: java.lang.Exception) {
                FulcrumLogger.log("EXIF", "Annotated Image did not save exif")
            }
            if (itemValue != null && newUri != null) {
                // A missing key in the extras becomes an empty string.
                val pi = if(attachmentKey==null) "" else attachmentKey.toString()
                onReplacePhoto(pi, itemValue!!, newUri)
            }
        }
    }
    /**
     * The new photo keeps the old item's caption and takes its place in the list. The old
     * attachment goes through removeOrKeepAttachment, and the new one is saved. The replacement is
     * not added to removeItem, so removing it later defers deletion to the save. The result is
     * written to the record through onFormValueDidChange.
     */
    private fun onReplacePhoto(key: String?, replacedItem: MediaItemValue, photoURI: Uri) {

        val photoPath = FileUtils.generateThumbnailPath(context, photoURI.path)
        val newPhoto = Photo(key, photoURI, photoPath)
        val currentFormValue = getFormValue(element) as PhotoValue
        val newPhotoValue = PhotoItemValue(newPhoto)
        newPhotoValue.caption = replacedItem.caption
        currentFormValue.replaceItem(replacedItem, newPhotoValue)
        removeOrKeepAttachment(replacedItem)
        insertAttachment(newPhoto)
        onFormValueDidChange(element, currentFormValue)

    }

    /**
     * A null element or value makes this a no-op.
     */
    private fun onFormValueDidChange(element: Element?, value: FormValue?) {
        if (element == null || value == null) {
            return
        }
        setFormValue(element, value)

    }

    /**
     * Updates the condition container when one is set, then the record, then the view.
     */
    private fun setFormValue(element: Element, value: FormValue) {
        valuesForConditions?.setFormValue(element, value)
        record.setFormValue(element, value)
        view.setValue(value)
    }

    /**
     * Saves the attachment to the repository first and then calls the attachment's own save.
     */
    private fun insertAttachment(attachment: Attachment) {
        attachmentsRepository.save(attachment)
        attachment.save()
    }

    /**
     * A photo added in this edit loses its attachment at once; an original one keeps it until the
     * record is saved.
     */
    private fun removeOrKeepAttachment(item: MediaItemValue) {
        if (removeItem.contains(item)) removeAttachment(item.attachment) else removedAttachments.add(item.attachment)
    }

    /**
     * Deletes the attachments of the original photos removed in this edit. The save calls it when
     * it writes this element's value.
     */
    fun deleteRemovedAttachments() {
        removedAttachments.forEach { removeAttachment(it) }
        // Clearing the list keeps a second call from deleting the same attachments again.
        removedAttachments.clear()
    }

    /**
     * A null attachment is skipped. Otherwise the repository entry with its remoteID is removed
     * and the attachment is deleted.
     */
    private fun removeAttachment(attachment: Attachment?) {
        if (attachment == null) return

        val remoteID = attachment.remoteID
        attachmentsRepository.removeBy(remoteID)
        attachment.delete()


    }

    companion object {
        /**
         * Used both as the gallery MIME filter and when generating the camera output file.
         */
        private const val PHOTO_TYPE = "image/jpeg"
        /**
         * Compared with the URI scheme ignoring case.
         */
        private const val CONTENT = "content"
        private const val TAG_PHOTO_CAPTION_DIALOG = "TAG_PHOTO_CAPTION_DIALOG"
    }

    /**
     * Calls removePhotoButtonClicked for every photo added in this edit. Each of these is in
     * removeItem, so its attachment is deleted at once.
     */
    private fun clearPhoto(){
        for (item in removeItem){
            removePhotoButtonClicked(item)
        }
    }

    override fun resetValue() {
        // The original photos come back with the reset, so their attachments are kept.
        removedAttachments.clear()
        super.resetValue()
        // A hidden photo field never built its view.
        if (::view.isInitialized) {
            view.setValue(this.value)
            view.update()
        }
        updateInfo()
        // clearPhoto runs after the reset, so the attachments of photos added in this edit are
        // deleted rather than kept.
        clearPhoto()
    }
}
