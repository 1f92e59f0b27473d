/*
 * Wraps the profile editor screen's view tree, holding direct references to its four text inputs
 * and its image so callers skip repeated lookups. Either inflate overload builds the tree and
 * hands it to bind. bind can also be called on a tree inflated elsewhere; it resolves every child
 * by id and returns the instance. The fields are final and set once in the private constructor.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.belvofen.fulcrum.R;

public final class ActivityProfileEditorBinding implements ViewBinding {
  @NonNull
  public final TextInputEditText profileEmailAddress;

  @NonNull
  public final TextInputEditText profileFirstName;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextInputEditText profileLastName;

  @NonNull
  public final TextInputEditText profilePhone;

  /**
   * Private, and returned by getRoot typed as ScrollView, so callers get the scroll container
   * without casting.
   */
  @NonNull
  private final ScrollView rootView;

  private ActivityProfileEditorBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText profileEmailAddress, @NonNull TextInputEditText profileFirstName,
      @NonNull ImageView profileImage, @NonNull TextInputEditText profileLastName,
      @NonNull TextInputEditText profilePhone) {
    this.rootView = rootView;
    this.profileEmailAddress = profileEmailAddress;
    this.profileFirstName = profileFirstName;
    this.profileImage = profileImage;
    this.profileLastName = profileLastName;
    this.profilePhone = profilePhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters are not resolved against any container
    // and the tree is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout parameters to
    // the root; attaching is done separately below. When attachToParent is true the parent must
    // not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_profile_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileEditorBinding bind(@NonNull View rootView) {
    // Holds the id currently being resolved, so after a break the code below knows which view was
    // missing.
    int id;
    // Lookups run in a fixed order and stop at the first miss. For example, if the first-name
    // field is absent, id equals R.id.profile_first_name at the break, and the image, last-name
    // and phone lookups never run.
    missingId: {
      id = R.id.profile_email_address;
      TextInputEditText profileEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (profileEmailAddress == null) {
        break missingId;
      }

      id = R.id.profile_first_name;
      TextInputEditText profileFirstName = ViewBindings.findChildViewById(rootView, id);
      if (profileFirstName == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_last_name;
      TextInputEditText profileLastName = ViewBindings.findChildViewById(rootView, id);
      if (profileLastName == null) {
        break missingId;
      }

      id = R.id.profile_phone;
      TextInputEditText profilePhone = ViewBindings.findChildViewById(rootView, id);
      if (profilePhone == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a ScrollView.
      return new ActivityProfileEditorBinding((ScrollView) rootView, profileEmailAddress,
          profileFirstName, profileImage, profileLastName, profilePhone);
    }
    // Reached only through a break; the resource name of the missing id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
