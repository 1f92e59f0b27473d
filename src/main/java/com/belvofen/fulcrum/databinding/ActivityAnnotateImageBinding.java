/*
 * Binds the annotate-image layout: a RelativeLayout root holding a toolbar, a WebView, a progress
 * bar and two toolbar text views. inflate builds the view tree and hands it to bind, which looks
 * up each child by id and builds the binding only when all five are found. A missing child makes
 * bind throw a NullPointerException naming that id's resource, so callers get either a fully
 * populated binding or none.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityAnnotateImageBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Toolbar annotateToolbar;

  public final WebView annotationWebview;

  public final ProgressBar progressBar;

  public final TextView toolbarClearText;

  public final TextView toolbarSave;

  private ActivityAnnotateImageBinding(RelativeLayout rootView, Toolbar annotateToolbar,
      WebView annotationWebview, ProgressBar progressBar, TextView toolbarClearText,
      TextView toolbarSave) {
    this.rootView = rootView;
    this.annotateToolbar = annotateToolbar;
    this.annotationWebview = annotationWebview;
    this.progressBar = progressBar;
    this.toolbarClearText = toolbarClearText;
    this.toolbarSave = toolbarSave;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityAnnotateImageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAnnotateImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned root is the inflated view itself rather than the
    // parent. parent is still passed so layout params are created for it, and the root is attached
    // below only when asked.
    View root = inflater.inflate(R.layout.activity_annotate_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAnnotateImageBinding bind(View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the id that failed.
    // That skips the return and falls through to the throw.
    missingId: {
      id = R.id.annotate_toolbar;
      Toolbar annotateToolbar = ViewBindings.findChildViewById(rootView, id);
      if (annotateToolbar == null) {
        break missingId;
      }

      id = R.id.annotation_webview;
      WebView annotationWebview = ViewBindings.findChildViewById(rootView, id);
      if (annotationWebview == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_clear_text;
      TextView toolbarClearText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarClearText == null) {
        break missingId;
      }

      id = R.id.toolbar_save;
      TextView toolbarSave = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSave == null) {
        break missingId;
      }

      return new ActivityAnnotateImageBinding((RelativeLayout) rootView, annotateToolbar,
          annotationWebview, progressBar, toolbarClearText, toolbarSave);
    }
    // getResourceName turns the numeric id into a readable name in package:type/entry form. If
    // only toolbar_save is absent, the message ends in id/toolbar_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
