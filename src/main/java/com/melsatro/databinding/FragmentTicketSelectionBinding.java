/*
 * Holds typed references to the views of the fragment_ticket_selection layout, which has a
 * LinearLayout root. The layout contains a BannerView, origin, destiny, date and passenger-count
 * texts, a calendar icon, a change-date button, a ListView, and an error area with empty title,
 * empty message, retry and go-search controls. inflate builds the tree and passes its root to
 * bind, which resolves thirteen children by id and throws on the first missing one. The root
 * itself is reachable only through getRoot.
 */
package com.melsatro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.melsatro.R;
import com.melsatro.view.banner.BannerView;

public final class FragmentTicketSelectionBinding {
  /**
   * The LinearLayout root of the tree, held privately and returned by getRoot. Unlike in the
   * search layout, no public field duplicates it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BannerView bannerMessageView;

  @NonNull
  public final ImageView ticketSelectionCalendarIcon;

  @NonNull
  public final Button ticketSelectionChangeDateBtn;

  @NonNull
  public final TextView ticketSelectionDate;

  @NonNull
  public final TextView ticketSelectionDestiny;

  @NonNull
  public final TextView ticketSelectionEmptyMsg;

  @NonNull
  public final TextView ticketSelectionEmptyTitle;

  /**
   * The error container is itself looked up by id as a LinearLayout, separate from the root. A
   * different view class with this id makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout ticketSelectionErrorLayout;

  @NonNull
  public final Button ticketSelectionGoSearchBtn;

  /**
   * A ListView is required here, so the layout's view with ticket_selection_list must be a
   * ListView or a subclass.
   */
  @NonNull
  public final ListView ticketSelectionList;

  @NonNull
  public final TextView ticketSelectionOrigin;

  @NonNull
  public final TextView ticketSelectionQtyPassengers;

  @NonNull
  public final Button ticketSelectionRetryBtn;

  /**
   * Private, so bind is the only way to obtain an instance. Because bind calls it only after all
   * thirteen lookups succeed, every field it stores is non-null.
   */
  private FragmentTicketSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull BannerView bannerMessageView, @NonNull ImageView ticketSelectionCalendarIcon,
      @NonNull Button ticketSelectionChangeDateBtn, @NonNull TextView ticketSelectionDate,
      @NonNull TextView ticketSelectionDestiny, @NonNull TextView ticketSelectionEmptyMsg,
      @NonNull TextView ticketSelectionEmptyTitle,
      @NonNull LinearLayout ticketSelectionErrorLayout,
      @NonNull Button ticketSelectionGoSearchBtn, @NonNull ListView ticketSelectionList,
      @NonNull TextView ticketSelectionOrigin, @NonNull TextView ticketSelectionQtyPassengers,
      @NonNull Button ticketSelectionRetryBtn) {
    this.rootView = rootView;
    this.bannerMessageView = bannerMessageView;
    this.ticketSelectionCalendarIcon = ticketSelectionCalendarIcon;
    this.ticketSelectionChangeDateBtn = ticketSelectionChangeDateBtn;
    this.ticketSelectionDate = ticketSelectionDate;
    this.ticketSelectionDestiny = ticketSelectionDestiny;
    this.ticketSelectionEmptyMsg = ticketSelectionEmptyMsg;
    this.ticketSelectionEmptyTitle = ticketSelectionEmptyTitle;
    this.ticketSelectionErrorLayout = ticketSelectionErrorLayout;
    this.ticketSelectionGoSearchBtn = ticketSelectionGoSearchBtn;
    this.ticketSelectionList = ticketSelectionList;
    this.ticketSelectionOrigin = ticketSelectionOrigin;
    this.ticketSelectionQtyPassengers = ticketSelectionQtyPassengers;
    this.ticketSelectionRetryBtn = ticketSelectionRetryBtn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTicketSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root has no parent and no layout params from
    // a container until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and the addView below is the single attach step. parent may be
    // null only when attachToParent is false, since addView is called on it otherwise.
    View root = inflater.inflate(R.layout.fragment_ticket_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTicketSelectionBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order from bannerMessageView to ticketSelectionRetryBtn. With both
    // ticket_selection_date and ticket_selection_list missing, the exception names
    // ticket_selection_date.
    missingId: {
      id = R.id.bannerMessageView;
      BannerView bannerMessageView = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessageView == null) {
        break missingId;
      }

      id = R.id.ticket_selection_calendar_icon;
      ImageView ticketSelectionCalendarIcon = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionCalendarIcon == null) {
        break missingId;
      }

      id = R.id.ticket_selection_change_date_btn;
      Button ticketSelectionChangeDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionChangeDateBtn == null) {
        break missingId;
      }

      id = R.id.ticket_selection_date;
      TextView ticketSelectionDate = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionDate == null) {
        break missingId;
      }

      id = R.id.ticket_selection_destiny;
      TextView ticketSelectionDestiny = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionDestiny == null) {
        break missingId;
      }

      id = R.id.ticket_selection_empty_msg;
      TextView ticketSelectionEmptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionEmptyMsg == null) {
        break missingId;
      }

      id = R.id.ticket_selection_empty_title;
      TextView ticketSelectionEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionEmptyTitle == null) {
        break missingId;
      }

      id = R.id.ticket_selection_error_layout;
      LinearLayout ticketSelectionErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionErrorLayout == null) {
        break missingId;
      }

      id = R.id.ticket_selection_go_search_btn;
      Button ticketSelectionGoSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionGoSearchBtn == null) {
        break missingId;
      }

      id = R.id.ticket_selection_list;
      // The typed assignment checks the found view's class. A non-ListView with this id throws
      // ClassCastException here rather than breaking out as missing.
      ListView ticketSelectionList = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionList == null) {
        break missingId;
      }

      id = R.id.ticket_selection_origin;
      TextView ticketSelectionOrigin = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionOrigin == null) {
        break missingId;
      }

      id = R.id.ticket_selection_qty_passengers;
      TextView ticketSelectionQtyPassengers = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionQtyPassengers == null) {
        break missingId;
      }

      id = R.id.ticket_selection_retry_btn;
      Button ticketSelectionRetryBtn = ViewBindings.findChildViewById(rootView, id);
      if (ticketSelectionRetryBtn == null) {
        break missingId;
      }

      // The root cast is the last step. A root that is not a LinearLayout raises
      // ClassCastException only after all thirteen children have been found.
      return new FragmentTicketSelectionBinding((LinearLayout) rootView, bannerMessageView,
          ticketSelectionCalendarIcon, ticketSelectionChangeDateBtn, ticketSelectionDate,
          ticketSelectionDestiny, ticketSelectionEmptyMsg, ticketSelectionEmptyTitle,
          ticketSelectionErrorLayout, ticketSelectionGoSearchBtn, ticketSelectionList,
          ticketSelectionOrigin, ticketSelectionQtyPassengers, ticketSelectionRetryBtn);
    }
    // The id from the failed step becomes a qualified resource name, so a missing retry button
    // yields a message ending in id/ticket_selection_retry_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
