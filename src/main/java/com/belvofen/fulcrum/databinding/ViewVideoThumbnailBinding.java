/*
 * Inflates the view_video_thumbnail layout straight into a caller-supplied parent and binds two
 * children found under that parent. Unlike a binding with its own layout root, the parent itself
 * becomes the root, so getRoot returns the container that was passed in.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.media.video.VideoImageView;
import com.belvofen.fulcrum.widget.CircularProgressBar;

import java.util.Objects;

public final class ViewVideoThumbnailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularProgressBar progress;

  @NonNull
  public final VideoImageView thumbnailImage;

  private ViewVideoThumbnailBinding(@NonNull View rootView, @NonNull CircularProgressBar progress,
      @NonNull VideoImageView thumbnailImage) {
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
  public static ViewVideoThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException carrying the message parent, since the layout cannot
    // be inflated without one.
    Objects.requireNonNull(parent, "parent");
    // This overload attaches the inflated views to the parent, so the parent is bound rather than
    // the inflated result.
    inflater.inflate(R.layout.view_video_thumbnail, parent);
    // bind searches all children of parent, so if an earlier child of parent already has progress
    // or thumbnail_image as its id, that view is bound.
    return bind(parent);
  }

  @NonNull
  public static ViewVideoThumbnailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.progress;
      CircularProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      VideoImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      return new ViewVideoThumbnailBinding(rootView, progress, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
