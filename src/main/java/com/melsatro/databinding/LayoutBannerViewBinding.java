/*
 * Binds the banner layout to typed view fields. inflate builds the view tree from
 * R.layout.layout_banner_view and passes its root to bind, which finds the three text views and
 * the close button by id. The root must be a ConstraintLayout and is exposed both as rootView and
 * as the public bannerBody. If any child is missing, a NullPointerException names it and no
 * partial binding is returned.
 */
package com.melsatro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.melsatro.R;

public final class LayoutBannerViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerBody;

  @NonNull
  public final TextView bannerContentTextView;

  @NonNull
  public final TextView bannerSuffixTextView;

  @NonNull
  public final TextView bannerTitleTextView;

  @NonNull
  public final ImageView btnCloseBanner;

  private LayoutBannerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerBody, @NonNull TextView bannerContentTextView,
      @NonNull TextView bannerSuffixTextView, @NonNull TextView bannerTitleTextView,
      @NonNull ImageView btnCloseBanner) {
    this.rootView = rootView;
    this.bannerBody = bannerBody;
    this.bannerContentTextView = bannerContentTextView;
    this.bannerSuffixTextView = bannerSuffixTextView;
    this.bannerTitleTextView = bannerTitleTextView;
    this.btnCloseBanner = btnCloseBanner;
  }

  @NonNull
  public static LayoutBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to resolve layout params here. The root is added to parent afterwards
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_banner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBannerViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The code after this block runs only when a lookup returns null. Lookups run in order, so the
    // message names the first missing view even if several are absent.
    missingId: {
      // Casting the root instead of searching for it means bannerBody can never take the
      // missing-view path. A root of another type throws ClassCastException here.
      ConstraintLayout bannerBody = (ConstraintLayout) rootView;

      id = R.id.bannerContentTextView;
      TextView bannerContentTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerContentTextView == null) {
        break missingId;
      }

      id = R.id.bannerSuffixTextView;
      TextView bannerSuffixTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerSuffixTextView == null) {
        break missingId;
      }

      id = R.id.bannerTitleTextView;
      TextView bannerTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitleTextView == null) {
        break missingId;
      }

      id = R.id.btn_close_banner;
      ImageView btnCloseBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseBanner == null) {
        break missingId;
      }

      return new LayoutBannerViewBinding((ConstraintLayout) rootView, bannerBody,
          bannerContentTextView, bannerSuffixTextView, bannerTitleTextView, btnCloseBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
