/*
 * Holds typed references to the views of the dialog_bottom_multiple_select layout, so callers
 * reach them without repeated lookups. Both inflate overloads create the layout and then pass its
 * root to bind, which can also be used on a root that was inflated elsewhere. bind looks up
 * fifteen child views in a fixed order and constructs the binding only when every lookup succeeds;
 * otherwise it throws, naming the first id that was not found. After construction the object does
 * not change, and the root is exposed through getRoot as a ConstraintLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.SearchRelativeLayout;

public final class DialogBottomMultipleSelectBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot. Its declared type is the layout's root type,
   * so bind only succeeds on a root that really is a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView emptyImageView;

  @NonNull
  public final TextView emptyInitialText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ConstraintLayout headerSearch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView searchButton;

  /**
   * Custom widget type from the app's widget package. bind assigns the lookup result to this type
   * without an explicit cast, so the view with this id must be a SearchRelativeLayout or a
   * subclass, or the assignment throws ClassCastException.
   */
  @NonNull
  public final SearchRelativeLayout searchRelativeLayout;

  @NonNull
  public final LinearLayout sortList;

  @NonNull
  public final TextView titleTextView;

  /**
   * Typed only as View, so callers must cast it themselves if they need anything more specific.
   */
  @NonNull
  public final View view;

  private DialogBottomMultipleSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull ImageView clearButton, @NonNull ImageView closeButton,
      @NonNull ImageView emptyImageView, @NonNull TextView emptyInitialText,
      @NonNull TextView emptyText, @NonNull LinearLayout emptyView,
      @NonNull ConstraintLayout header, @NonNull ConstraintLayout headerSearch,
      @NonNull RecyclerView recyclerView, @NonNull ImageView searchButton,
      @NonNull SearchRelativeLayout searchRelativeLayout, @NonNull LinearLayout sortList,
      @NonNull TextView titleTextView, @NonNull View view) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.closeButton = closeButton;
    this.emptyImageView = emptyImageView;
    this.emptyInitialText = emptyInitialText;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.header = header;
    this.headerSearch = headerSearch;
    this.recyclerView = recyclerView;
    this.searchButton = searchButton;
    this.searchRelativeLayout = searchRelativeLayout;
    this.sortList = sortList;
    this.titleTextView = titleTextView;
    this.view = view;
  }

  /**
   * Overrides ViewBinding.getRoot with a narrower return type, so callers get the ConstraintLayout
   * without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The root therefore gets no layout parameters from a
   * container until someone adds it to one.
   */
  @NonNull
  public static DialogBottomMultipleSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches by hand afterwards. Passing parent still
   * lets the inflater build layout parameters that suit the parent's type. When attachToParent is
   * true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static DialogBottomMultipleSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bottom_multiple_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of an already inflated root in declaration order, from backButton
   * through to view. Example: if header and sortList are both absent, the search stops at header,
   * so the error names header and sortList is never checked.
   */
  @NonNull
  public static DialogBottomMultipleSelectBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.emptyImageView;
      ImageView emptyImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageView == null) {
        break missingId;
      }

      id = R.id.emptyInitialText;
      TextView emptyInitialText = ViewBindings.findChildViewById(rootView, id);
      if (emptyInitialText == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerSearch;
      ConstraintLayout headerSearch = ViewBindings.findChildViewById(rootView, id);
      if (headerSearch == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchRelativeLayout;
      SearchRelativeLayout searchRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchRelativeLayout == null) {
        break missingId;
      }

      id = R.id.sortList;
      LinearLayout sortList = ViewBindings.findChildViewById(rootView, id);
      if (sortList == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view. The cast throws ClassCastException
      // if the root passed in is not a ConstraintLayout.
      return new DialogBottomMultipleSelectBinding((ConstraintLayout) rootView, backButton,
          clearButton, closeButton, emptyImageView, emptyInitialText, emptyText, emptyView, header,
          headerSearch, recyclerView, searchButton, searchRelativeLayout, sortList, titleTextView,
          view);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName turns it
    // into the full package:type/entry form for the message, and throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message tells the caller which required view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
