/*
 * Binds rows of a form cursor to picker list items: name, record count, an optional description, a
 * thumbnail or a letters fallback, and a favorite star. The host supplies the cursor through
 * swapCursor. bindView stores each row's cursor position in the star's tag, and the shared click
 * handler reads it back through getFormID to find the form id. Star clicks and setFavorite write
 * the favorite flag through Form. Unfavoriting a form also asks the PickerAdapterCallback to
 * reload, so the row can leave the list.
 */
package com.belvofen.fulcrum.app.formPicker

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.util.CursorUtils
import com.belvofen.fulcrum.view.CheckableImageView
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Starts with no cursor, so no rows appear until the host swaps one in. The adapter is the click
 * listener for every star, so one handler serves all rows.
 */
class FormPickerAdapter(
    context: Context,
    private var callback: PickerAdapterCallback,
    private val picasso: Picasso = Picasso.get(),
    private val inflater: LayoutInflater = LayoutInflater.from(context)
) : CursorAdapter(context, null, 0), View.OnClickListener {

    override fun newView(context: Context?, cursor: Cursor?, viewGroup: ViewGroup?): View {
        val view = inflater.inflate(R.layout.list_item_form_picker, viewGroup, false)

        val favoriteImageView = view.findViewById<CheckableImageView>(R.id.star)
        favoriteImageView.isChecked = CursorUtils.getBoolean(cursor, "favorite")
        favoriteImageView.setOnClickListener(this)

        return view
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val title = view.findViewById<TextView>(R.id.form_picker_title)
        val recordCount = view.findViewById<TextView>(R.id.form_picker_record_count)
        val description = view.findViewById<TextView>(R.id.form_picker_description)
        val favoriteImageView = view.findViewById<CheckableImageView>(R.id.star)
        // The tag holds the cursor position, not the form id; onClick passes it to getFormID,
        // which moves the shared cursor to read _id.
        favoriteImageView.tag = cursor.position

        val isFavorite = CursorUtils.getBoolean(cursor, "favorite")
        CursorUtils.getInt(cursor, "_id")
        favoriteImageView.isChecked = isFavorite

        val nameText: CharSequence? = CursorUtils.getString(cursor, "name")
        title.text = nameText

        val records = CursorUtils.getInt(cursor, "remote_record_count")
        // The count both picks the plural form and fills the format argument; for example, 1
        // selects the singular string and shows 1.
        recordCount.text = context.resources.getQuantityString(R.plurals.record_count, records, records)

        val strDesc: CharSequence? = CursorUtils.getString(cursor, "description")
        if (!TextUtils.isEmpty(strDesc)) {
            description.text = strDesc
            description.visibility = View.VISIBLE
        } else {
            description.visibility = View.GONE
        }

        val thumbnailPath = CursorUtils.getString(cursor, "local_thumbnail_path")

        val img = view.findViewById<ImageView>(R.id.app_icon_image)
        val letters = view.findViewById<TextView>(R.id.app_icon_letters)
        letters.text = nameText
        // A thumbnail shows only when a path is stored and the file exists on disk; otherwise the
        // name letters show on a black background.
        if (thumbnailPath != null) {
            val imgFile = File(thumbnailPath)
            if (imgFile.exists()) {
                img.visibility = View.VISIBLE
                picasso.load(imgFile).into(img)
                letters.visibility = View.GONE
                img.setBackgroundColor(Color.WHITE)
            } else {
                setDefaultImage(img, letters)
            }
        } else {
            setDefaultImage(img, letters)
        }
    }

    /**
     * Clears any image loaded earlier, because list item views are reused across rows.
     */
    private fun setDefaultImage(img: ImageView, letters: TextView) {
        img.setImageDrawable(null)
        letters.visibility = View.VISIBLE
        img.setBackgroundColor(Color.BLACK)
    }

    /**
     * Moves the adapter's cursor to position as a side effect. Position is an adapter index, so
     * callers whose list has a header row subtract one first.
     */
    fun getFormID(position: Int): Long {
        val cursor = cursor
        cursor.moveToPosition(position)
        return CursorUtils.getLong(cursor, "_id")
    }

    /**
     * Flips the stored flag from its current value, whatever the star's checked state.
     */
    fun setFavorite(position: Int) {
        val id = getFormID(position)

        val favorite = Form.getForm(id)
        favorite.setFavoriteForm(!favorite.isFavoriteEnabled)
    }

    override fun onClick(v: View) {
        val position = v.tag as Int
        val favoriteImageView = v.findViewById<CheckableImageView>(R.id.star)
        val formId = getFormID(position)
        val formToFavorite = Form.getForm(formId)

        // Writes only when the star and the stored flag disagree, and only the unfavorite case
        // reloads.
        if (favoriteImageView.isChecked) {
            if (!formToFavorite.isFavoriteEnabled) {
                formToFavorite.setFavoriteForm(true)
            }
        } else {
            if (formToFavorite.isFavoriteEnabled) {
                formToFavorite.setFavoriteForm(false)
                callback.reloadForms()
            }
        }
    }
}
