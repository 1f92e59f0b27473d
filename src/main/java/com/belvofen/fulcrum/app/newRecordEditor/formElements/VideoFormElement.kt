/*
 * Form element that shows a record's video field and lets the user record, import, caption, share
 * and remove videos, changing its VideoValue in place. getView registers two activity result
 * launchers and builds a VideoElementView whose button callbacks lead to the private handlers
 * here. Recording and import results both end in onAddNewVideo, which saves an attachment, adds it
 * to the value and refreshes the view. Removed videos take one of two routes: ones added in this
 * edit are deleted at once, while ones the record already had wait in removedAttachments until
 * deleteRemovedAttachments runs. getView has to run before any handler, because the handlers use
 * its launchers and the lateinit view.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.EditCaptionDialog
import com.belvofen.fulcrum.app.VideoCaptureActivity
import com.belvofen.fulcrum.app.designSystem.LabelEmptySmall
import com.belvofen.fulcrum.app.designSystem.LabelEmptySmallModel
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.isRead
import com.belvofen.fulcrum.app.newRecordEditor.utils.NewCopyMediaTask
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.attachments.AttachmentsRepository
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue
import com.belvofen.fulcrum.model.field.attachment.video.Video
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement
import com.belvofen.fulcrum.model.field.attachment.video.VideoValue
import com.belvofen.fulcrum.util.FileUtils
import com.belvofen.fulcrum.util.FulcrumLogger
import com.belvofen.fulcrum.util.IntentUtils
import com.belvofen.fulcrum.util.MimeUtils
import com.belvofen.fulcrum.util.PermissionsUtils
import com.belvofen.fulcrum.util.StreamUtils
import com.belvofen.fulcrum.view.media.MediaElementView
import com.belvofen.fulcrum.view.media.video.VideoElementView
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * initialValue defaults to a copy of the media items taken when the element is built, so later
 * additions and removals on value do not change it.
 */
class VideoFormElement(
    private val element: VideoElement,
    key: String,
    value: VideoValue,
    hidden: Boolean,
    val record: Record,
    isRequired: Boolean,
    val isEditable: Boolean,
    val issueState: IssueState,
    override val initialValue: Any? = value.mediaItems.toList(),
    eventDispatcher: EventDispatcher? = null,
    val attachmentsRepository: AttachmentsRepository
) : FormElementWithValueOf<VideoValue>(
    key,
    hidden,
    isRequired,
    element.label,
    value,
    eventDispatcher
) {

    /**
     * Snapshot of the original items, separate from value's own list. It decides whether a removed
     * item waits for the save or is deleted at once, and whether the read-only empty label is
     * shown.
     */
    private var initialListValue: List<MediaItemValue> = value.mediaItems.toList()
    // Attachments of videos the record already had, removed in this edit. They are deleted only
    // when the record is saved, so discarding the edit keeps them.
    private var removedAttachments: ArrayList<Attachment?> = arrayListOf()

    // Random suffix keeps the activity result registry keys unique per element instance
    private var resultKey = IntRange(0, 1000).random()

    /**
     * Assigned in getView; until then they are null and the launch calls below do nothing.
     */
    private var activityVideoRecord: ActivityResultLauncher<Intent>? = null
    private var activityVideoImport: ActivityResultLauncher<Intent>? = null

    lateinit var view: VideoElementView
    /**
     * Set when the caption dialog opens and read again when the caption comes back.
     */
    private var currentElement: Element? = null
    /**
     * Id for the video being recorded. It is set just before the capture activity starts and
     * reused as the Video id when the result arrives.
     */
    private var attachmentKey: String? = null

    override fun getView(context: Context): View {
        // The registry key is the request code followed by resultKey, so 104 with a resultKey of
        // 537 gives "104537".
        activityVideoRecord = context.getActivityLauncher(104)
        activityVideoImport = context.getActivityLauncher(105)
        // In a read-only state with no original videos, a placeholder label is returned instead,
        // and view is left unassigned.
        if (initialListValue.size == 0 && issueState.isRead()) {
            val model = LabelEmptySmallModel("No video attached")
            return LabelEmptySmall(context, model)
        } else {
            view = VideoElementView(context, element, issueState.isRead())
            view.setRequired(isRequired)
            view.value = value
            view.setListener(object : MediaElementView.MediaElementViewListener {
                override fun onNewMediaButtonClicked(element: Element) {
                    startVideoRecordActivity(context, element as VideoElement)
                }

                override fun onSelectMediaButtonClicked(element: Element) {
                    // The import picker opens only when the permission check returns true; when it
                    // returns false, this tap launches nothing.
                    if (PermissionsUtils.checkPermissionsAndRequest(context as Activity, 130))
                        startVideoImportActivity(context)
                }

                override fun onEditCaptionButtonClicked(
                    element: Element,
                    item: MediaItemValue
                ) {
                    editVideoCaptionButtonClicked(context, element, item)
                }

                override fun onRemoveMediaButtonClicked(
                    element: Element,
                    item: MediaItemValue
                ) {
                    removeMediaButtonClicked(item)
                }

                override fun onShareMediaButtonClicked(
                    mediaItemValue: MediaItemValue,
                    mediaType: Attachment.Type
                ) {
                    shareMediaButtonClicked(context, mediaItemValue, mediaType)
                }

                // Videos offer no annotation action, so this callback does nothing.
                override fun onAnnotateMediaButtonClicked(
                    element: Element,
                    mediaItemValue: MediaItemValue,
                    mediaType: Attachment.Type
                ) {
                }
            })
            view.setElementViewDataSource { record }

            return view
        }
    }

    /**
     * Returns the same VideoValue whatever element is passed, so the caption handler edits the
     * live value.
     */
    override fun getFormValue(element: Element): FormValue {
        return value
    }

    private fun Context.getActivityLauncher(requestCode: Int): ActivityResultLauncher<Intent> {
        return (this as AppCompatActivity).activityResultRegistry.register(
            requestCode.toString() + "$resultKey",
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            result.data?.let {
                // resultKey is added to both sides, so this matches on the request code alone: 105
                // + 537 = 642 picks the import branch. Results without data never get here.
                when (requestCode + resultKey) {
                    104 + resultKey -> onRecordVideoActivityResult(it, this)
                    105 + resultKey -> onImportVideoActivityResult(it, this)
                }
            }
        }
    }

    private fun startVideoRecordActivity(context: Context, element: VideoElement) {
        // A fresh id is made for each recording, even one the user later cancels.
        this.attachmentKey = UUID.randomUUID().toString()
        val intent = Intent(context, VideoCaptureActivity::class.java)
        intent.putExtra("fulcrum:extra:attachment_id", this.attachmentKey)
        intent.putExtra("fulcrum:extra:track_enabled", element.isTrackEnabled)
        intent.putExtra("fulcrum:extra:audio_enabled", element.isAudioEnabled)
        // The quality setting comes from the record's form, not from the element.
        intent.putExtra("fulcrum:extra:video_quality", record.form.videoQuality)
        activityVideoRecord?.launch(intent)
    }

    fun startVideoImportActivity(context: Context) {
        // Local, openable content of VIDEO_TYPE only. The picker is launched only if
        // showIntentSafe reports that something can handle the intent.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.type = VIDEO_TYPE // Video mime type
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (IntentUtils.showIntentSafe(context, intent)) {
            activityVideoImport?.launch(intent)
        }
    }

    private fun onRecordVideoActivityResult(data: Intent, context: Context) {
        val videoPath = data.getStringExtra("fulcrum:extra:video_path")
        val trackPath = data.getStringExtra("fulcrum:extra:track_path")
        // Bundle.getLong gives 0 for a missing key, so the duration is null only when the result
        // has no extras at all. In that case no gallery copy is made.
        val videoDuration = data.extras?.getLong("fulcrum:extra:video_duration")

        if (UserSettings.isSaveVideosToGallery(context)) {
            var newCopyMediaTask: NewCopyMediaTask? = null
            if (videoDuration != null) {
                newCopyMediaTask = NewCopyMediaTask(
                    context.contentResolver,
                    Attachment.Type.VIDEO,
                    videoDuration
                )
            }

            if (videoPath != null && newCopyMediaTask != null) {
                newCopyMediaTask.execute(videoPath)
            }
        }

        // The video is attached only when the capture returned both a video path and a track path.
        // The gallery copy above does not depend on this check.
        if (attachmentKey != null && videoPath != null && trackPath != null) {
            onAddNewVideo(attachmentKey!!, videoPath, trackPath, context)
        }
    }

    private fun onImportVideoActivityResult(data: Intent, context: Context) {
        val videoURI = data.data
        var mediaStream: InputStream? = null
        var videoPathOne: Uri? = null // In-App URI
        val newAttachmentId = UUID.randomUUID().toString()

        if (videoURI != null) {
            try {
                val resolver = context.contentResolver
                val type = resolver.getType(videoURI)
                val newExtension = FileUtils.getExtension(videoURI.path)
                // The first destination URI uses the type the resolver reports. If the source path
                // has an extension allowed for video, the URI is built again with that extension's
                // mime type instead.
                videoPathOne =
                    Video.generateVideoURI(context, newAttachmentId, type)

                if (!TextUtils.isEmpty(newExtension) && MimeUtils.isAllowedExtension(
                        newExtension,
                        Attachment.Type.VIDEO
                    )
                ) {
                    videoPathOne = Video.generateVideoURI(
                        context,
                        newAttachmentId,
                        MimeUtils.getMimeType(newExtension, Attachment.Type.VIDEO)
                    )
                }

                val filePathOne = videoPathOne?.path
                if (videoPathOne != null && filePathOne != null) {
                    val resultFile = File(filePathOne)

                    // Import In-App Video
                    mediaStream = resolver.openInputStream(videoURI)
                    // Copies the picked content into the in-app file so the attachment does not
                    // rely on the outside URI.
                    StreamUtils.writeToFile(mediaStream, resultFile)
                }
            } catch (e: IOException) {
                FulcrumLogger.log(e)
                // Clearing the URI makes the failure toast below show instead of adding a video.
                videoPathOne = null
            } finally {
                if (mediaStream != null) {
                    try {
                        mediaStream.close()
                    } catch (e: IOException) {
                        FulcrumLogger.log(e)
                    }
                }
            }
        }

        // The failure toast appears when no destination URI was produced or the copy threw an
        // IOException.
        if (videoPathOne != null) {
            val path = videoPathOne.path
            if (path != null) {
                // Imported videos have no track, so the second path is null.
                onAddNewVideo(newAttachmentId, path, null, context)
            }
        } else {
            Toast.makeText(context, R.string.import_video_failed, Toast.LENGTH_LONG).show()
        }
    }

    private fun onAddNewVideo(
        newAttachmentId: String,
        videoPathOne: String,
        videoPathTwo: String?,
        context: Context
    ) {
        val video = Video(newAttachmentId)
        // The thumbnail path is derived from the video file path.
        val thumbPathOne =
            FileUtils.generateThumbnailPath(context, videoPathOne)
        video.setPathOne(videoPathOne, thumbPathOne)
        video.setPathTwo(videoPathTwo)
        // The attachment is stored in the repository and saved before it joins the value. A later
        // removal in this edit therefore has to delete it again.
        insertAttachment(video)

        this.value.addVideo(video)
        // The value is handed to the view again before update so the new list is drawn.
        view.value = value
        view.update()
        updateInfo()
    }

    private fun shareMediaButtonClicked(
        context: Context,
        mediaItemValue: MediaItemValue,
        mediaType: Attachment.Type
    ) {
        // The share intent is built from the attachment's first file. When it comes back null,
        // nothing is started.
        val shareIntent =
            IntentUtils.shareMedia((context as Activity), mediaItemValue.attachment.fileOne, mediaType);
        // Show share dialog
        if (shareIntent != null)
            context.startActivity(shareIntent);
    }

    private fun removeMediaButtonClicked(value: MediaItemValue) {
        this.value.remove(value)
        // The item is taken out of the value first. A video added in this edit then has its
        // attachment dropped from the repository and deleted; an original one waits for the save.
        if (initialListValue.contains(value)) removedAttachments.add(value.attachment) else removeAttachment(value.attachment)
        view.value = this.value;
        view.update();
        updateInfo()
    }

    private fun editVideoCaptionButtonClicked(
        context: Context,
        element: Element,
        value: MediaItemValue
    ) {
        // Remembered because the dialog callback gets only the video id and the caption.
        currentElement = element;

        val frag = EditCaptionDialog.getInstance(value)
        // The dialog calls back with the video id and the new caption.
        frag.setOnCaptionEditedListener(this::onVideoCaptionEdited);

        (context as FragmentActivity).supportFragmentManager.let {
            frag.show(it, TAG_VIDEO_CAPTION_DIALOG)
        }
    }

    private fun onVideoCaptionEdited(videoID: String, caption: String) {
        // The item is looked up by id in the live value; an id with no matching item changes
        // nothing.
        val value = getFormValue(currentElement as VideoElement)
        if (value is VideoValue) {
            val item = value.getMediaItemValue(videoID)
            if (item != null) {
                item.caption = caption
                view.update()
                updateInfo()
            }
        }
    }

    private fun insertAttachment(attachment: Attachment) {
        // The repository gets the attachment first, then the attachment saves itself.
        attachmentsRepository.save(attachment)
        attachment.save()
    }

    /**
     * Deletes the attachments of the original videos removed in this edit. The save calls it when
     * it writes this element's value.
     */
    fun deleteRemovedAttachments() {
        removedAttachments.forEach { removeAttachment(it) }
        removedAttachments.clear()
    }

    /**
     * removedAttachments holds nullable entries, so a null attachment is skipped here.
     */
    private fun removeAttachment(attachment: Attachment?) {
        if (attachment == null) return
        // The repository entry is removed by remote id before the attachment deletes itself.
        attachmentsRepository.removeBy(attachment.remoteID)
        attachment.delete()
    }

    companion object {
        private const val TAG_VIDEO_CAPTION_DIALOG = "TAG_VIDEO_CAPTION_DIALOG";
        /**
         * The import picker filters on this single mime type.
         */
        private const val VIDEO_TYPE = "video/mp4";
    }
}
