/*
 * Photo variant of the media field. It reports PHOTO as its type, which adds annotate to the
 * thumbnail menu for editable fields. Each item is drawn through the thumbnail layout's image view
 * from its attachment's files.
 */
package com.belvofen.fulcrum.view.media.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvofen.fulcrum.databinding.ViewPhotoThumbnailBinding;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement;
import com.belvofen.fulcrum.view.media.MediaElementView;

public class PhotoElementView extends MediaElementView<PhotoElement> {

    public PhotoElementView(Context context, PhotoElement element, boolean readOnly) {
        super(context, element, readOnly);
    }

    @Override
    protected Attachment.Type getMediaType() {
        return Attachment.Type.PHOTO;
    }

    @Override
    protected void addThumbnail(LayoutInflater inflater, ViewGroup frame, MediaItemValue item) {
        ViewPhotoThumbnailBinding binding = ViewPhotoThumbnailBinding.inflate(inflater, frame);
        binding.progress.setVisibility(View.GONE);
        Attachment attachment = item.getAttachment();
        if (attachment != null) {
            // The thumbnail file is tried first and the full image second.
            binding.thumbnailImage.setImageFiles(attachment.getThumbnail(), attachment.getFileOne());
        } else {
            // An item without an attachment passes two nulls, which shows the camera placeholder.
            binding.thumbnailImage.setImageFiles(null, null);
        }
    }
}
