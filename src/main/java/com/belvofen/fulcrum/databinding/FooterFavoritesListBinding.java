/*
 * Holds typed references to the favorites footer layout: inflate builds the view tree and bind
 * finds the five required children by ID, exposing them as public fields next to the root
 * ConstraintLayout. If any child is absent, bind throws naming that view's resource, so a
 * mismatched layout fails at bind time rather than on later use.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class FooterFavoritesListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyFavorite;

  @NonNull
  public final ConstraintLayout emptyFooter;

  @NonNull
  public final TextView favoriteBody;

  @NonNull
  public final ImageView favoriteImage;

  @NonNull
  public final TextView favoriteTitle;

  private FooterFavoritesListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyFavorite, @NonNull ConstraintLayout emptyFooter,
      @NonNull TextView favoriteBody, @NonNull ImageView favoriteImage,
      @NonNull TextView favoriteTitle) {
    this.rootView = rootView;
    this.emptyFavorite = emptyFavorite;
    this.emptyFooter = emptyFooter;
    this.favoriteBody = favoriteBody;
    this.favoriteImage = favoriteImage;
    this.favoriteTitle = favoriteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterFavoritesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterFavoritesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added by hand, so the returned binding wraps the layout's own
    // root. The parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.footer_favorites_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterFavoritesListBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below, and only
    // success on all five reaches the return.
    missingId: {
      id = R.id.empty_favorite;
      LinearLayout emptyFavorite = ViewBindings.findChildViewById(rootView, id);
      if (emptyFavorite == null) {
        break missingId;
      }

      id = R.id.empty_footer;
      ConstraintLayout emptyFooter = ViewBindings.findChildViewById(rootView, id);
      if (emptyFooter == null) {
        break missingId;
      }

      id = R.id.favorite_body;
      TextView favoriteBody = ViewBindings.findChildViewById(rootView, id);
      if (favoriteBody == null) {
        break missingId;
      }

      id = R.id.favorite_image;
      ImageView favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.favorite_title;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or a ClassCastException is
      // thrown here.
      return new FooterFavoritesListBinding((ConstraintLayout) rootView, emptyFavorite, emptyFooter,
          favoriteBody, favoriteImage, favoriteTitle);
    }
    // Turns the numeric ID into its resource name for the message, so a missing favorite_title
    // gives a name ending in "id/favorite_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
