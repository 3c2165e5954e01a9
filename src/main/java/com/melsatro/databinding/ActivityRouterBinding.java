/*
 * Holds typed references to the views of the activity_router layout: a message text, a
 * RelativeLayout container and three image views. inflate creates the view tree from the layout
 * and passes its root to bind, which resolves the five children by id in a fixed order. bind stops
 * at the first one it cannot find and throws NullPointerException naming it. The root must be a
 * ConstraintLayout, and it is reachable only through getRoot, since no public field holds it.
 */
package com.melsatro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.melsatro.R;

public final class ActivityRouterBinding {
  /**
   * The root of the inflated or bound tree, returned by getRoot. It is never null, because bind
   * casts the same non-null view it searched.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView paymentCreditCardBuyingMessage;

  /**
   * The container is typed as RelativeLayout, so the view with this id in the layout must be a
   * RelativeLayout or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout paymentCreditCardLoadingAnimationContainer;

  @NonNull
  public final ImageView paymentCreditCardLoadingBg;

  @NonNull
  public final ImageView paymentCreditCardLoadingBg2;

  @NonNull
  public final ImageView paymentCreditCardLoadingBus;

  /**
   * Private, so every instance comes from bind, which supplies only non-null views after all five
   * lookups succeed.
   */
  private ActivityRouterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView paymentCreditCardBuyingMessage,
      @NonNull RelativeLayout paymentCreditCardLoadingAnimationContainer,
      @NonNull ImageView paymentCreditCardLoadingBg, @NonNull ImageView paymentCreditCardLoadingBg2,
      @NonNull ImageView paymentCreditCardLoadingBus) {
    this.rootView = rootView;
    this.paymentCreditCardBuyingMessage = paymentCreditCardBuyingMessage;
    this.paymentCreditCardLoadingAnimationContainer = paymentCreditCardLoadingAnimationContainer;
    this.paymentCreditCardLoadingBg = paymentCreditCardLoadingBg;
    this.paymentCreditCardLoadingBg2 = paymentCreditCardLoadingBg2;
    this.paymentCreditCardLoadingBus = paymentCreditCardLoadingBus;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRouterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false. The returned root has no parent, and
    // the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRouterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, and attachment happens below. Passing parent still
    // lets the root take layout params suited to that parent. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_router, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRouterBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // Lookups follow field order: message, container, bg, bg2, bus. If bg and bus are both
    // missing, the exception names payment_credit_card_loading_bg, because the first miss breaks
    // out of the block.
    missingId: {
      id = R.id.payment_credit_card_buying_message;
      TextView paymentCreditCardBuyingMessage = ViewBindings.findChildViewById(rootView, id);
      if (paymentCreditCardBuyingMessage == null) {
        break missingId;
      }

      id = R.id.payment_credit_card_loading_animation_container;
      // The generic lookup returns the found view as whatever type the local declares. A view of a
      // different class with this id fails here with ClassCastException rather than being treated
      // as missing.
      RelativeLayout paymentCreditCardLoadingAnimationContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentCreditCardLoadingAnimationContainer == null) {
        break missingId;
      }

      id = R.id.payment_credit_card_loading_bg;
      ImageView paymentCreditCardLoadingBg = ViewBindings.findChildViewById(rootView, id);
      if (paymentCreditCardLoadingBg == null) {
        break missingId;
      }

      id = R.id.payment_credit_card_loading_bg2;
      ImageView paymentCreditCardLoadingBg2 = ViewBindings.findChildViewById(rootView, id);
      if (paymentCreditCardLoadingBg2 == null) {
        break missingId;
      }

      id = R.id.payment_credit_card_loading_bus;
      ImageView paymentCreditCardLoadingBus = ViewBindings.findChildViewById(rootView, id);
      if (paymentCreditCardLoadingBus == null) {
        break missingId;
      }

      // The root cast happens only after all five children are found. A root that is not a
      // ConstraintLayout therefore throws ClassCastException only when no child is missing.
      return new ActivityRouterBinding((ConstraintLayout) rootView,
          paymentCreditCardBuyingMessage, paymentCreditCardLoadingAnimationContainer,
          paymentCreditCardLoadingBg, paymentCreditCardLoadingBg2, paymentCreditCardLoadingBus);
    }
    // The id left from the failed step is converted to its resource name, for example
    // com.melsatro:id/payment_credit_card_loading_bus, so the message shows the name rather than
    // the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
