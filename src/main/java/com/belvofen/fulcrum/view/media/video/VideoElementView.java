/*
 * Video variant of the media field. It reports VIDEO as its type, so the menu never offers
 * annotate. Each item is drawn through the thumbnail layout's image view from the attachment's
 * thumbnail file, falling back to its first file.
 */
package com.belvofen.fulcrum.view.media.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvofen.fulcrum.databinding.ViewVideoThumbnailBinding;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement;
import com.belvofen.fulcrum.view.media.MediaElementView;

public class VideoElementView extends MediaElementView<VideoElement> {

    public VideoElementView(Context context, VideoElement element, boolean readOnly) {
        super(context, element, readOnly);
    }

    @Override
    protected Attachment.Type getMediaType() {
        return Attachment.Type.VIDEO;
    }

    @Override
    protected void addThumbnail(LayoutInflater inflater, ViewGroup frame, MediaItemValue item) {
        ViewVideoThumbnailBinding binding = ViewVideoThumbnailBinding.inflate(inflater, frame);
        binding.progress.setVisibility(View.GONE);
        Attachment attachment = item.getAttachment();
        if (attachment != null) {
            // Passes the thumbnail file and the first file. An item without an attachment passes
            // two nulls, which shows the placeholder.
            binding.thumbnailImage.setImageFiles(attachment.getThumbnail(), attachment.getFileOne());
        } else {
            binding.thumbnailImage.setImageFiles(null, null);
        }
    }
}
