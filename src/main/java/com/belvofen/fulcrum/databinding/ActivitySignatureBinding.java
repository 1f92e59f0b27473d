/*
 * Binds the signature screen: a CanvasView, clear and done buttons, and a notes text under a
 * LinearLayout root. Both inflate overloads feed a fresh tree into bind. bind looks up each of the
 * four views by id in order and returns an instance only when all are found. A missing view stops
 * the lookups and raises a NullPointerException carrying that view's resource name.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.view.CanvasView;

public final class ActivitySignatureBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CanvasView canvas;

  @NonNull
  public final Button clearBtn;

  @NonNull
  public final Button doneBtn;

  @NonNull
  public final TextView notes;

  private ActivitySignatureBinding(@NonNull LinearLayout rootView, @NonNull CanvasView canvas,
      @NonNull Button clearBtn, @NonNull Button doneBtn, @NonNull TextView notes) {
    this.rootView = rootView;
    this.canvas = canvas;
    this.clearBtn = clearBtn;
    this.doneBtn = doneBtn;
    this.notes = notes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, so attaching is controlled by attachToParent alone. With
    // attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureBinding bind(@NonNull View rootView) {
    int id;
    // Checks run canvas, clear_btn, done_btn, then notes. For example, a layout lacking both
    // buttons reports only clear_btn, since the search halts at the first miss.
    missingId: {
      id = R.id.canvas;
      CanvasView canvas = ViewBindings.findChildViewById(rootView, id);
      if (canvas == null) {
        break missingId;
      }

      id = R.id.clear_btn;
      Button clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.done_btn;
      Button doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      // ClassCastException results if the root passed to bind is not a LinearLayout.
      return new ActivitySignatureBinding((LinearLayout) rootView, canvas, clearBtn, doneBtn,
          notes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
