/*
 * Downloads one record attachment in the background into the attachments data directory. It
 * reports progress to a CircularProgressBar and the outcome to a DownloadRecordAttachments
 * callback. doInBackground fills the attachment ID into the URL template and streams the response
 * into a file named after that ID and the extension of the attachment's name. onProgressUpdate
 * passes fractions to the view on the main thread, and onPostExecute hands the file path, list
 * position and failure flag to downloadFinished. A cancelled download stops copying and deletes
 * its partial file.
 */
package com.belvofen.fulcrum.model.field.attachment.record

import android.content.Context
import android.os.AsyncTask

import com.belvofen.fulcrum.api.ApiServiceFactory
import com.belvofen.fulcrum.api.RestClient
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.app.util.ClientInfo
import com.belvofen.fulcrum.app.util.ClientInfoUtils
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.util.FileUtils
import com.belvofen.fulcrum.util.FulcrumLogger
import com.belvofen.fulcrum.widget.CircularProgressBar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * handle attachment download, downloaded attachment will be saved
 * in the attachments data directory
 */

private const val URL = "/attachments/%s/download"
/**
 * Joined with the download path to give /api/v2/attachments/%s/download; the %s is kept in
 * attachmentUrl and filled with the attachment ID in doInBackground.
 */
private const val API_V2 = "/api/v2"

class DownloadRecordAttachmentFiles(
        context: Context,
        private val recordAttachment: RecordAttachmentItemValue,
        private val downloadRecordAttachments: DownloadRecordAttachments,
        private val view: CircularProgressBar,
        private val position: Int,
        val activeAccount: Account = Account.getActiveAccount(context),
        val clientInfo: ClientInfo = ClientInfoUtils.getClientInfo(context),
        val client: RestClient = RestClient(ApiServiceFactory(), clientInfo, activeAccount.token),
        val attachmentUrl: String = UserSettings.formatUri(context, API_V2 + URL).toString(),
        val directory: File = FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.attachments),
        val fulcrumLogger: (Exception) -> Unit = { FulcrumLogger.log(it) }
) : AsyncTask<Void, Float, Void>() {

    // Set only in the catch block of downloadAttachment and reported to the callback in
    // onPostExecute.
    private var hasException: Boolean = false

    //result file
    private val file = File(directory, "record-${recordAttachment.attachmentID}.${FileUtils.getExtension(recordAttachment.name)}")

    override fun doInBackground(vararg param: Void?): Void? {
        val url = String.format(attachmentUrl, recordAttachment.attachmentID)
        downloadAttachment(url)
        return null
    }

    override fun onProgressUpdate(vararg values: Float?) {
        // Only the first value is used, and a null value is skipped.
        values[0]?.let { view.setProgress(it) }
    }

    override fun onPostExecute(result: Void?) = executeDownloadFinished()

    fun executeDownloadFinished() = downloadRecordAttachments.downloadFinished(recordAttachment, file.absolutePath, position, hasException)

    @Throws(IOException::class)
    fun downloadAttachment(url: String) {
        try {
            val response: Response<ResponseBody> = client.downloadFulcrumItem(url)
            val inputStream: InputStream? = response.body()?.byteStream()

            // The file is opened even when there is no body, which leaves an empty file behind.
            val outputStream = FileOutputStream(file)

            // A missing body gives 0, and OkHttp reports an unknown length as -1; neither passes
            // the fileSize > 0 check, so no progress is published.
            val fileSize: Long = response.body()?.contentLength() ?: 0L

            val buffer = ByteArray(1024)
            if (inputStream != null) {
                var total = 0f

                var progress = 0f
                while (true) {
                    val count: Int = inputStream.read(buffer)
                    // A negative count marks the end of the stream; a cancel request stops the
                    // copy after the current chunk.
                    if (count < 0 || isCancelled) break

                    total += count
                    outputStream.write(buffer, 0, count)

                    if (fileSize > 0) {
                        val percent: Float = total / fileSize
                        // Progress is published only when the fraction grows, and the value sent
                        // is the previous one. With fileSize 4096, the first 1024-byte read gives
                        // 0.25 and publishes 0, and the second gives 0.5 and publishes 0.25.
                        if (percent > progress) {
                            publishProgress(progress)

                            progress = percent
                        }
                    }
                }
            }

            outputStream.flush()
            outputStream.close()

            // The callback still receives this path after the file is deleted.
            if (isCancelled) file.delete()

        } catch (e: Exception) {
            // Any failure, from the network or from file I/O, is logged and flagged instead of
            // thrown, so onPostExecute still runs.
            fulcrumLogger(e)
            hasException = true
        }
    }

}
