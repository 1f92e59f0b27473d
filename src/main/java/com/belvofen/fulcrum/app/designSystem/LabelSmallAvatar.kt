/*
 * Shows a title, a description, an optional divider and an optional avatar picture, all set once
 * from a LabelSmallAvatarModel in the constructor. Picasso loads the picture asynchronously with a
 * rounded transformation, so the image may appear after the rest of the row.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.util.RoundedTransformation
import com.squareup.picasso.Picasso

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LabelSmallAvatar @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    model: LabelSmallAvatarModel
) : ConstraintLayout(context) {
    private val titleTextView: TextView
    private val descriptionTextView: TextView
    private val pictureImageView: ImageView
    private val dividerView: View

    init {
        View.inflate(context, R.layout.label_small_avatar, this)
        titleTextView = findViewById(R.id.titleTextView)
        descriptionTextView = findViewById(R.id.descriptionTextView)
        pictureImageView = findViewById(R.id.pictureImageView)
        dividerView = findViewById(R.id.dividerView)

        setValues(model)
    }

    private fun setValues(model: LabelSmallAvatarModel) {
        titleTextView.text = model.title
        descriptionTextView.text = model.description
        // The image view is hidden when there is no path, and Picasso is called only for a
        // non-null path.
        pictureImageView.isVisible = model.picturePath != null
        // isGone collapses the divider, so it takes no space at all when showDivider is false.
        dividerView.isGone = !model.showDivider

        model.picturePath?.let {
            Picasso.get()
                .load(it)
                .transform(RoundedTransformation())
                .into(pictureImageView)

        }
    }
}
