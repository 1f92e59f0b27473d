/*
 * Turns a list of attachments into RecyclerView rows that show each file name, and reports taps
 * back through the ClickListener interface. The list given to the constructor is shown as it is:
 * filtering happens before construction, and the activity swaps in a new adapter instead of
 * changing this list.
 */
package com.belvofen.fulcrum.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.field.attachment.Attachment

class FormAttachmentListAdapter (private val formAttachments:ArrayList<Attachment>, private val clickListener:ClickListener)

    : RecyclerView.Adapter<FormAttachmentListAdapter.AttachmentViewHolder>(){

    inner class AttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var filename: TextView = view.findViewById(R.id.filename_text_value)
    }

    interface ClickListener {
        fun onItemClick(formAttachment: Attachment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):AttachmentViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_app_attachment, parent, false)
        return  AttachmentViewHolder(itemView)
    }

    override fun getItemCount(): Int = formAttachments.size

    /**
     * The click handler reads the item at the position known at bind time, so a tap reports the
     * attachment whose name the row shows.
     */
    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        holder.filename.text = formAttachments[position].fileName
        holder.itemView.setOnClickListener {
            clickListener.onItemClick(formAttachments[position])
        }
    }
}
