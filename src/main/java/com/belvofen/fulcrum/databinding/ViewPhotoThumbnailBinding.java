/*
 * Binds a CircularProgressBar and a PhotoImageView that the view_photo_thumbnail layout inflates
 * straight into a caller's ViewGroup. The only inflate overload requires a parent, attaches the
 * layout to it, and binds against that same parent. getRoot therefore returns the caller's
 * container. bind throws a NullPointerException naming the first of the two IDs that is missing.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.media.photo.PhotoImageView;
import com.belvofen.fulcrum.widget.CircularProgressBar;

import java.util.Objects;

public final class ViewPhotoThumbnailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularProgressBar progress;

  @NonNull
  public final PhotoImageView thumbnailImage;

  private ViewPhotoThumbnailBinding(@NonNull View rootView, @NonNull CircularProgressBar progress,
      @NonNull PhotoImageView thumbnailImage) {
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
  public static ViewPhotoThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first because parent receives the inflated views and then serves as the root; a null
    // parent fails here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_photo_thumbnail, parent);
    // Binding against parent means its existing children are searched too, in child order, so an
    // earlier same-ID child of parent would be matched before the newly inflated one.
    return bind(parent);
  }

  @NonNull
  public static ViewPhotoThumbnailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress;
      CircularProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      PhotoImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // The root stays a plain View with no cast, so any container type is accepted.
      return new ViewPhotoThumbnailBinding(rootView, progress, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
