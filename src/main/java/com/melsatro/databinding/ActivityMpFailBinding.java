/*
 * Holds typed references to the views of the activity_mp_fail layout, so callers can reach its
 * button, two text views and image without repeated lookups. Both inflate methods build the view
 * tree and pass its root to bind. bind looks up each required child by id and builds the holder
 * only when all four are found. The root must be a ConstraintLayout, and it is exposed through
 * both getRoot and the main field.
 */
package com.melsatro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.melsatro.R;

public final class ActivityMpFailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final TextView errorSubtitle;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final ImageView errorticketImg;

  /**
   * This is the same object as rootView, because bind casts the root itself into this field
   * instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout main;

  private ActivityMpFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContinue, @NonNull TextView errorSubtitle, @NonNull TextView errorTitle,
      @NonNull ImageView errorticketImg, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.errorSubtitle = errorSubtitle;
    this.errorTitle = errorTitle;
    this.errorticketImg = errorticketImg;
    this.main = main;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMpFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMpFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attaching is left
    // to the next step so the root is added only once. When attachToParent is true, parent must
    // not be null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_mp_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMpFailBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // Children are checked in field order. If both errorSubtitle and errorTitle are absent, only
    // errorSubtitle is reported, because the first miss ends the block.
    missingId: {
      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.errorSubtitle;
      TextView errorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (errorSubtitle == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.errorticketImg;
      ImageView errorticketImg = ViewBindings.findChildViewById(rootView, id);
      if (errorticketImg == null) {
        break missingId;
      }

      // The root cast happens only after all four children are found, so a missing child is
      // reported before a wrong root type would raise ClassCastException.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityMpFailBinding((ConstraintLayout) rootView, buttonContinue, errorSubtitle,
          errorTitle, errorticketImg, main);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
