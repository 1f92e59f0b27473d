package com.belvofen.fulcrum.app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachment
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentItemValue
import com.belvofen.fulcrum.util.AlertUtils
import com.belvofen.fulcrum.util.NetworkUtils
import com.belvofen.fulcrum.widget.CircularProgressBar

class RecordAttachmentAdapter(
    private val context: Context,
    private var recordAttachments: ArrayList<RecordAttachmentItemValue>,
    private val recordAttachmentAdapterListener: RecordAttachmentAdapterListener,
    private val recordID: String,
    private val formID: String
) : RecyclerView.Adapter<RecordAttachmentAdapter.RecordAttachmentViewHolder>() {

    inner class RecordAttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var filename: TextView = view.findViewById(R.id.filename_text_value)
        var layerProgress: CircularProgressBar = view.findViewById(R.id.layer_progress)
        var download: ImageView = view.findViewById(R.id.download)
    }

    /**
     * onItemClick receives the matched stored Attachment, while the long-click and download
     * callbacks receive the raw list item.
     */
    interface RecordAttachmentAdapterListener {
        fun onItemClick(recordAttachment: Attachment)
        fun onLongItemClick(recordAttachment: RecordAttachmentItemValue)
        fun sizeAttachment(size: Int)
        fun toDownload(
            recordAttachment: RecordAttachmentItemValue,
            view: CircularProgressBar,
            position: Int
        )

        fun cancelDownload()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAttachmentViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_record_attachment, parent, false)
        return RecordAttachmentViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return recordAttachments.size
    }

    override fun onBindViewHolder(holder: RecordAttachmentViewHolder, position: Int) {
        // The lookup runs on every bind and matches on remoteID equal to the item's attachmentID.
        // An empty result means the item is not yet stored.
        val attachment = RecordAttachment.getItems(recordID, formID)
            .filter { item -> item.remoteID == recordAttachments[position].attachmentID }
        holder.filename.text = recordAttachments[position].name
        holder.layerProgress.visibility = View.INVISIBLE
        // An unmatched item shows the download icon, and tapping the row then does nothing.
        holder.download.visibility = if (attachment.isEmpty()) View.VISIBLE else View.INVISIBLE

        holder.itemView.setOnClickListener {
            if (attachment.isNotEmpty()) {
                recordAttachmentAdapterListener.onItemClick(attachment.first())
            }
        }

        holder.itemView.setOnLongClickListener {
            recordAttachmentAdapterListener.onLongItemClick(recordAttachments[position])
            return@setOnLongClickListener true
        }


        // Cancelling restores the download icon and removes the progress ring from the layout
        // before telling the listener to stop.
        holder.layerProgress.setOnClickListener{
            holder.download.visibility = View.VISIBLE
            holder.layerProgress.visibility = View.GONE
            recordAttachmentAdapterListener.cancelDownload()

        }

        holder.download.setOnClickListener{
            // When offline, an alert is shown and the download icon stays visible.
            if (!NetworkUtils.isConnected(context)) {
                AlertUtils.showNetworkUnavailableAlert(context)
            } else {
                holder.download.visibility = View.INVISIBLE
                holder.layerProgress.visibility = View.VISIBLE
                // The progress is reset to zero so that a recycled row does not start from an
                // earlier download's value.
                holder.layerProgress.setProgress(0F)
                recordAttachmentAdapterListener.toDownload(recordAttachments[position], holder.layerProgress, position)
            }
        }

        // The listener is told the list size on every bind, so it hears it once per bound row.
        recordAttachmentAdapterListener.sizeAttachment(recordAttachments.size)
    }

}
