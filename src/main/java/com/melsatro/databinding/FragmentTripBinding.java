/*
 * Binds the trip screen layout to typed view fields. inflate builds the view tree from
 * R.layout.fragment_trip and passes its root to bind, which looks up each required child by id and
 * builds the binding only if every lookup succeeds. The root must be a LinearLayout and serves as
 * both getRoot() and tripsListMainContainer. If a child is missing, binding stops with a
 * NullPointerException that names the absent id.
 */
package com.melsatro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.melsatro.R;
import com.melsatro.view.banner.BannerView;

public final class FragmentTripBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BannerView bannerMessageView;

  @NonNull
  public final ListView tripsList;

  /**
   * Same object as rootView: bind casts the root rather than searching for a child.
   */
  @NonNull
  public final LinearLayout tripsListMainContainer;

  @NonNull
  public final LinearLayout tripsListNoTrips;

  @NonNull
  public final TextView tripsListTopMessage;

  private FragmentTripBinding(@NonNull LinearLayout rootView,
      @NonNull BannerView bannerMessageView, @NonNull ListView tripsList,
      @NonNull LinearLayout tripsListMainContainer, @NonNull LinearLayout tripsListNoTrips,
      @NonNull TextView tripsListTopMessage) {
    this.rootView = rootView;
    this.bannerMessageView = bannerMessageView;
    this.tripsList = tripsList;
    this.tripsListMainContainer = tripsListMainContainer;
    this.tripsListNoTrips = tripsListNoTrips;
    this.tripsListTopMessage = tripsListTopMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply layout params while the
    // returned view stays the layout's own root. Attaching is done explicitly below, so
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the id that failed,
    // so the code after the block runs only on failure. For example, if trips_list is absent, id
    // stays R.id.trips_list and its resource name goes into the message.
    missingId: {
      id = R.id.bannerMessageView;
      BannerView bannerMessageView = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessageView == null) {
        break missingId;
      }

      id = R.id.trips_list;
      ListView tripsList = ViewBindings.findChildViewById(rootView, id);
      if (tripsList == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, not with the
      // missing-view message.
      LinearLayout tripsListMainContainer = (LinearLayout) rootView;

      id = R.id.trips_list_no_trips;
      LinearLayout tripsListNoTrips = ViewBindings.findChildViewById(rootView, id);
      if (tripsListNoTrips == null) {
        break missingId;
      }

      id = R.id.trips_list_top_message;
      TextView tripsListTopMessage = ViewBindings.findChildViewById(rootView, id);
      if (tripsListTopMessage == null) {
        break missingId;
      }

      return new FragmentTripBinding((LinearLayout) rootView, bannerMessageView, tripsList,
          tripsListMainContainer, tripsListNoTrips, tripsListTopMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
