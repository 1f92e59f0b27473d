/*
 * Binds a CircularProgressBar and an AudioImageView that the view_audio_thumbnail layout inflates
 * directly into a caller's ViewGroup. The single inflate overload requires a parent, attaches the
 * layout to it and then binds against that parent. As a result getRoot returns the caller's own
 * container, not a view created here. bind throws a NullPointerException naming the first of the
 * two IDs it cannot find.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.media.audio.AudioImageView;
import com.belvofen.fulcrum.widget.CircularProgressBar;

import java.util.Objects;

public final class ViewAudioThumbnailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularProgressBar progress;

  @NonNull
  public final AudioImageView thumbnailImage;

  private ViewAudioThumbnailBinding(@NonNull View rootView, @NonNull CircularProgressBar progress,
      @NonNull AudioImageView thumbnailImage) {
    this.rootView = rootView;
    this.progress = progress;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first because the layout is added straight into parent and parent becomes the root;
    // a null parent fails here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_audio_thumbnail, parent);
    // bind also searches the children parent already had, in child order, so a same-ID view added
    // to parent earlier would be found before the newly inflated one.
    return bind(parent);
  }

  @NonNull
  public static ViewAudioThumbnailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress;
      CircularProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      AudioImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, so any container type passes.
      return new ViewAudioThumbnailBinding(rootView, progress, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
