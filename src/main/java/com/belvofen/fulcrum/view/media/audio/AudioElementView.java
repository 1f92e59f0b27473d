/*
 * Audio variant of the media field. It reports AUDIO as its type, so the thumbnail menu never
 * offers annotate, and every item gets the same audio thumbnail.
 */
package com.belvofen.fulcrum.view.media.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvofen.fulcrum.databinding.ViewAudioThumbnailBinding;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;
import com.belvofen.fulcrum.model.field.attachment.audio.AudioElement;
import com.belvofen.fulcrum.view.media.MediaElementView;

public class AudioElementView extends MediaElementView<AudioElement> {

    public AudioElementView(Context context, AudioElement element, boolean readOnly) {
        super(context, element, readOnly);
    }

    @Override
    protected Attachment.Type getMediaType() {
        return Attachment.Type.AUDIO;
    }

    @Override
    protected void addThumbnail(LayoutInflater inflater, ViewGroup frame, MediaItemValue item) {
        ViewAudioThumbnailBinding binding = ViewAudioThumbnailBinding.inflate(inflater, frame);
        binding.progress.setVisibility(View.GONE);
    }
}
