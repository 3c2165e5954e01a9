/*
 * Holds typed references to the views of the activity_mp_success layout: a continue button, a
 * title, a subtitle and an image, plus the root itself as main. Callers get an instance from
 * inflate, which creates the view tree and hands its root to bind, or call bind directly on a tree
 * they already have. bind is the only path to the private constructor. Because bind returns only
 * after every lookup succeeds, every field of a returned instance is non-null.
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

public final class ActivityMpSuccessBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonContinue;

  /**
   * main is the root view itself, not a child, so main and getRoot() return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView mpSuccessSubtitle;

  @NonNull
  public final TextView mpSuccessTitle;

  @NonNull
  public final ImageView travelImg;

  private ActivityMpSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContinue, @NonNull ConstraintLayout main,
      @NonNull TextView mpSuccessSubtitle, @NonNull TextView mpSuccessTitle,
      @NonNull ImageView travelImg) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.main = main;
    this.mpSuccessSubtitle = mpSuccessSubtitle;
    this.mpSuccessTitle = mpSuccessTitle;
    this.travelImg = travelImg;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMpSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must attach
    // it, for example through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMpSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and the manual addView below does the attaching, so the
    // inflater never returns the parent in place of the layout root.
    View root = inflater.inflate(R.layout.activity_mp_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMpSuccessBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a ConstraintLayout fails
      // with ClassCastException even when later children such as travelImg are missing.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.mpSuccessSubtitle;
      TextView mpSuccessSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mpSuccessSubtitle == null) {
        break missingId;
      }

      id = R.id.mpSuccessTitle;
      TextView mpSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (mpSuccessTitle == null) {
        break missingId;
      }

      id = R.id.travelImg;
      ImageView travelImg = ViewBindings.findChildViewById(rootView, id);
      if (travelImg == null) {
        break missingId;
      }

      return new ActivityMpSuccessBinding((ConstraintLayout) rootView, buttonContinue, main,
          mpSuccessSubtitle, mpSuccessTitle, travelImg);
    }
    // id still holds the last id tried, which is the one whose lookup returned null. If travelImg
    // alone is absent, the message names travelImg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
