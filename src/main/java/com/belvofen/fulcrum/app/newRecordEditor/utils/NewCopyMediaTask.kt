/*
 * Copies a media file into the device's public camera folder and then registers the copy with the
 * media store so it shows up as an image or video. execute starts the copy on the IO dispatcher,
 * so the caller is never blocked. It then switches to the injected dispatcher, which is Main by
 * default, to insert the media store row. If the copy fails, the insert is skipped. status starts
 * as PENDING and becomes RUNNING once the background coroutine begins.
 */
package com.belvofen.fulcrum.app.newRecordEditor.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore

import com.belvofen.fulcrum.app.settings.CoroutineTaskStatus
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.util.FulcrumLogger
import com.belvofen.fulcrum.util.MimeUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewCopyMediaTask(
    private val contentResolver: ContentResolver,
    private val type: Attachment.Type,
    val duration: Long = 0,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    var status: CoroutineTaskStatus = CoroutineTaskStatus.PENDING

    /**
     * Fire-and-forget: the call returns at once, and copyMedia's null result (no usable folder or
     * an IO error) means no media store row is inserted.
     */
    fun execute(path: String) {
        CoroutineScope(Dispatchers.IO).launch {
            status = CoroutineTaskStatus.RUNNING
            val result = copyMedia(path)
            withContext(dispatcher) {
                result?.let { onPostExecute(it) }
            }
        }
    }

    /**
     * Tries DCIM/Camera first and creates it if missing. If it still does not exist, it falls back
     * to the public Pictures folder, and returns null when neither can be created.
     */
    private fun copyMedia(diskPath: String): File? {
        val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        var outputDirectory = File(publicDirectory.path + "/Camera")
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs()
        }
        if (!outputDirectory.exists()) {
            outputDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs()
            }
            if (!outputDirectory.exists()) {
                return null
            }
        }

        val inputFile = File(diskPath)
        // The copy keeps the source file's name, so a file of the same name already in the target
        // folder is truncated and overwritten by FileOutputStream.
        val outputFile = File("$outputDirectory/${inputFile.name}")

        try {
            FileInputStream(inputFile).use { input ->
                FileOutputStream(outputFile).use { output ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte
                    // file is written as 1024, 1024 and 452 bytes.
                    while (input.read(buffer).also { length = it } != -1) {
                        output.write(buffer, 0, length)
                    }
                    input.close()
                    output.flush()
                }
            }
        } catch (exception: IOException) {
            // An unreadable source or unwritable target is logged and reported as null rather than
            // thrown, so execute simply skips the media store step.
            FulcrumLogger.log(exception)
            return null
        }
        return outputFile
    }

    private fun onPostExecute(file: File?) {
        if (file == null) {
            return
        }
        // Register the copied file with the media store so it appears in the gallery
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, file.path)
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis())
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeUtils.getMimeType(file, type))
        values.put(MediaStore.MediaColumns.TITLE, file.name)

        // Only VIDEO and PHOTO get a row; any other attachment type is copied but not registered.
        // Duration, which defaults to 0, is stored only for videos.
        if (type == Attachment.Type.VIDEO) {
            values.put(MediaStore.Video.Media.DURATION, duration)
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } else if (type == Attachment.Type.PHOTO) {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
    }
}
