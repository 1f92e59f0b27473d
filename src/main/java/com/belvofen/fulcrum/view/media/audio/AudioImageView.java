/*
 * Image view that always shows a fixed system icon in place of a picture.
 */
package com.belvofen.fulcrum.view.media.audio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Thumbnail of an audio attachment: audio has no picture, so it shows a speaker mark.
 */
public class AudioImageView extends AppCompatImageView {

    public AudioImageView(Context context) {
        this(context, null);
    }

    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER draws the icon at its own size instead of scaling it to fill the frame.
        setScaleType(ScaleType.CENTER);
        setImageResource(android.R.drawable.ic_lock_silent_mode_off);
    }
}
