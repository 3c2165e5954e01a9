/*
 * Holds typed references to the views of the fragment_search layout, which has a LinearLayout
 * root. The layout contains a BannerView, origin and destination buttons, arrive and back date
 * texts with their buttons and labels, passenger minus, plus and quantity controls, a swap button,
 * a separator and a search button. inflate builds the tree from the layout and passes the root to
 * bind, which resolves nineteen children by id in a fixed order and fails on the first one
 * missing. The root is stored twice, as rootView for getRoot and as the public fragmentSearch
 * field.
 */
package com.melsatro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.melsatro.R;
import com.melsatro.view.banner.BannerView;

public final class FragmentSearchBinding {
  /**
   * The LinearLayout root returned by getRoot. It is the same object as fragmentSearch, since bind
   * casts the one root view into both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the project's BannerView, so the view with id bannerMessageView must be that class or
   * a subclass, or the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final BannerView bannerMessageView;

  /**
   * Not a child lookup: bind fills this with the root itself, so it cannot be missing, and it
   * equals getRoot().
   */
  @NonNull
  public final LinearLayout fragmentSearch;

  @NonNull
  public final TextView searchArriveDate;

  @NonNull
  public final ImageButton searchArriveDateBtn;

  @NonNull
  public final TextView searchArriveDateLbl;

  @NonNull
  public final TextView searchBackDate;

  @NonNull
  public final ImageButton searchBackDateBtn;

  @NonNull
  public final TextView searchBackDateLbl;

  @NonNull
  public final Button searchDestinationBtn;

  @NonNull
  public final TextView searchMessage2;

  @NonNull
  public final Button searchOriginBtn;

  @NonNull
  public final TextView searchPassengersLbl;

  @NonNull
  public final ImageButton searchPassengersMinus;

  @NonNull
  public final ImageButton searchPassengersPlus;

  @NonNull
  public final TextView searchPassengersQty;

  @NonNull
  public final Button searchSearch;

  /**
   * Declared as plain View, so any widget class carrying the search_separator id is accepted, and
   * only its absence can fail.
   */
  @NonNull
  public final View searchSeparator;

  @NonNull
  public final ImageButton searchSwapWhere;

  /**
   * The only RelativeLayout child here. A view with this id of another type makes bind throw
   * ClassCastException instead of NullPointerException.
   */
  @NonNull
  public final RelativeLayout searchWhereLayout;

  @NonNull
  public final TextView searchWhereLbl;

  /**
   * Private, so bind is the only caller. bind reaches this only after all nineteen lookups return
   * non-null, so no field of an instance is ever null.
   */
  private FragmentSearchBinding(@NonNull LinearLayout rootView,
      @NonNull BannerView bannerMessageView, @NonNull LinearLayout fragmentSearch,
      @NonNull TextView searchArriveDate, @NonNull ImageButton searchArriveDateBtn,
      @NonNull TextView searchArriveDateLbl, @NonNull TextView searchBackDate,
      @NonNull ImageButton searchBackDateBtn, @NonNull TextView searchBackDateLbl,
      @NonNull Button searchDestinationBtn, @NonNull TextView searchMessage2,
      @NonNull Button searchOriginBtn, @NonNull TextView searchPassengersLbl,
      @NonNull ImageButton searchPassengersMinus, @NonNull ImageButton searchPassengersPlus,
      @NonNull TextView searchPassengersQty, @NonNull Button searchSearch,
      @NonNull View searchSeparator, @NonNull ImageButton searchSwapWhere,
      @NonNull RelativeLayout searchWhereLayout, @NonNull TextView searchWhereLbl) {
    this.rootView = rootView;
    this.bannerMessageView = bannerMessageView;
    this.fragmentSearch = fragmentSearch;
    this.searchArriveDate = searchArriveDate;
    this.searchArriveDateBtn = searchArriveDateBtn;
    this.searchArriveDateLbl = searchArriveDateLbl;
    this.searchBackDate = searchBackDate;
    this.searchBackDateBtn = searchBackDateBtn;
    this.searchBackDateLbl = searchBackDateLbl;
    this.searchDestinationBtn = searchDestinationBtn;
    this.searchMessage2 = searchMessage2;
    this.searchOriginBtn = searchOriginBtn;
    this.searchPassengersLbl = searchPassengersLbl;
    this.searchPassengersMinus = searchPassengersMinus;
    this.searchPassengersPlus = searchPassengersPlus;
    this.searchPassengersQty = searchPassengersQty;
    this.searchSearch = searchSearch;
    this.searchSeparator = searchSeparator;
    this.searchSwapWhere = searchSwapWhere;
    this.searchWhereLayout = searchWhereLayout;
    this.searchWhereLbl = searchWhereLbl;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false). The root comes back detached, without a
    // parent's layout params, and the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps the inflater from attaching, so the root is added at most once, by the
    // addView below. Passing parent still lets the root get layout params from it. attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // A labeled block is used so every failed lookup can jump to the same error code with id
    // holding the failing resource. Reaching the return inside the block means every child was
    // found.
    missingId: {
      id = R.id.bannerMessageView;
      BannerView bannerMessageView = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessageView == null) {
        break missingId;
      }

      // The root is cast here, right after the first lookup, so a non-LinearLayout root throws
      // ClassCastException before the remaining eighteen children are checked.
      LinearLayout fragmentSearch = (LinearLayout) rootView;

      // Date lookups run arrive, arrive button, arrive label, then back, back button, back label.
      // If search_arriveDate_lbl and search_backDate are both missing, only search_arriveDate_lbl
      // is reported.
      id = R.id.search_arriveDate;
      TextView searchArriveDate = ViewBindings.findChildViewById(rootView, id);
      if (searchArriveDate == null) {
        break missingId;
      }

      id = R.id.search_arriveDate_btn;
      ImageButton searchArriveDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchArriveDateBtn == null) {
        break missingId;
      }

      id = R.id.search_arriveDate_lbl;
      TextView searchArriveDateLbl = ViewBindings.findChildViewById(rootView, id);
      if (searchArriveDateLbl == null) {
        break missingId;
      }

      id = R.id.search_backDate;
      TextView searchBackDate = ViewBindings.findChildViewById(rootView, id);
      if (searchBackDate == null) {
        break missingId;
      }

      id = R.id.search_backDate_btn;
      ImageButton searchBackDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBackDateBtn == null) {
        break missingId;
      }

      id = R.id.search_backDate_lbl;
      TextView searchBackDateLbl = ViewBindings.findChildViewById(rootView, id);
      if (searchBackDateLbl == null) {
        break missingId;
      }

      id = R.id.search_destination_btn;
      Button searchDestinationBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchDestinationBtn == null) {
        break missingId;
      }

      id = R.id.search_message2;
      TextView searchMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (searchMessage2 == null) {
        break missingId;
      }

      id = R.id.search_origin_btn;
      Button searchOriginBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchOriginBtn == null) {
        break missingId;
      }

      id = R.id.search_passengers_lbl;
      TextView searchPassengersLbl = ViewBindings.findChildViewById(rootView, id);
      if (searchPassengersLbl == null) {
        break missingId;
      }

      // The minus, plus and quantity views are resolved one after another. A layout that drops
      // only search_passengers_plus fails here with that name, even though minus was already
      // found.
      id = R.id.search_passengers_minus;
      ImageButton searchPassengersMinus = ViewBindings.findChildViewById(rootView, id);
      if (searchPassengersMinus == null) {
        break missingId;
      }

      id = R.id.search_passengers_plus;
      ImageButton searchPassengersPlus = ViewBindings.findChildViewById(rootView, id);
      if (searchPassengersPlus == null) {
        break missingId;
      }

      id = R.id.search_passengers_qty;
      TextView searchPassengersQty = ViewBindings.findChildViewById(rootView, id);
      if (searchPassengersQty == null) {
        break missingId;
      }

      id = R.id.search_search;
      Button searchSearch = ViewBindings.findChildViewById(rootView, id);
      if (searchSearch == null) {
        break missingId;
      }

      id = R.id.search_separator;
      View searchSeparator = ViewBindings.findChildViewById(rootView, id);
      if (searchSeparator == null) {
        break missingId;
      }

      id = R.id.search_swap_where;
      ImageButton searchSwapWhere = ViewBindings.findChildViewById(rootView, id);
      if (searchSwapWhere == null) {
        break missingId;
      }

      id = R.id.search_where_layout;
      RelativeLayout searchWhereLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchWhereLayout == null) {
        break missingId;
      }

      id = R.id.search_where_lbl;
      TextView searchWhereLbl = ViewBindings.findChildViewById(rootView, id);
      if (searchWhereLbl == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, the same object as fragmentSearch, so
      // getRoot() and fragmentSearch are always identical.
      return new FragmentSearchBinding((LinearLayout) rootView, bannerMessageView, fragmentSearch,
          searchArriveDate, searchArriveDateBtn, searchArriveDateLbl, searchBackDate,
          searchBackDateBtn, searchBackDateLbl, searchDestinationBtn, searchMessage2,
          searchOriginBtn, searchPassengersLbl, searchPassengersMinus, searchPassengersPlus,
          searchPassengersQty, searchSearch, searchSeparator, searchSwapWhere, searchWhereLayout,
          searchWhereLbl);
    }
    // id holds whichever of the nineteen ids failed last. getResourceName renders it as a
    // qualified name such as com.melsatro:id/search_swap_where for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
