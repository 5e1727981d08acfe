/*
 * Gives typed access to the views of the layout_item_task_worker layout, whose root is a card
 * holding a wrapper, an action area and four text views. Both inflate overloads inflate the layout
 * detached, optionally add it to a parent, and pass the root to bind. bind looks up each required
 * child by id and builds the instance only after every lookup succeeds. Otherwise it throws
 * NullPointerException naming the missing view. The fields are final, so a binding keeps referring
 * to the tree it was built from.
 */
package com.melvilix.holoSecond.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvilix.holoSecond.cloud.R;

public final class LayoutItemTaskWorkerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout cardWrapper;

  /**
   * Not looked up by id: bind casts the root for this field, so it and getRoot() return the same
   * CardView.
   */
  @NonNull
  public final CardView taskAcceptDefaultCard;

  @NonNull
  public final LinearLayout taskWorkerActionWrapper;

  @NonNull
  public final TextView taskWorkerDetails;

  @NonNull
  public final TextView taskWorkerName;

  @NonNull
  public final TextView taskWorkerQuantity;

  @NonNull
  public final TextView taskWorkerSummary;

  private LayoutItemTaskWorkerBinding(@NonNull CardView rootView, @NonNull LinearLayout cardWrapper,
      @NonNull CardView taskAcceptDefaultCard, @NonNull LinearLayout taskWorkerActionWrapper,
      @NonNull TextView taskWorkerDetails, @NonNull TextView taskWorkerName,
      @NonNull TextView taskWorkerQuantity, @NonNull TextView taskWorkerSummary) {
    this.rootView = rootView;
    this.cardWrapper = cardWrapper;
    this.taskAcceptDefaultCard = taskAcceptDefaultCard;
    this.taskWorkerActionWrapper = taskWorkerActionWrapper;
    this.taskWorkerDetails = taskWorkerDetails;
    this.taskWorkerName = taskWorkerName;
    this.taskWorkerQuantity = taskWorkerQuantity;
    this.taskWorkerSummary = taskWorkerSummary;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemTaskWorkerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached and the caller must add it
    // to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemTaskWorkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given. The parent then only supplies layout
    // params, and root stays the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.layout_item_task_worker, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemTaskWorkerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.card_wrapper;
      LinearLayout cardWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cardWrapper == null) {
        break missingId;
      }

      // Casting here throws ClassCastException if the root is not a CardView, before the later
      // lookups run.
      CardView taskAcceptDefaultCard = (CardView) rootView;

      id = R.id.task_worker_action_wrapper;
      LinearLayout taskWorkerActionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (taskWorkerActionWrapper == null) {
        break missingId;
      }

      // Example: if card_wrapper and task_worker_action_wrapper are found but this view is absent,
      // the break leaves id at R.id.task_worker_details, and that is the name reported.
      id = R.id.task_worker_details;
      TextView taskWorkerDetails = ViewBindings.findChildViewById(rootView, id);
      if (taskWorkerDetails == null) {
        break missingId;
      }

      id = R.id.task_worker_name;
      TextView taskWorkerName = ViewBindings.findChildViewById(rootView, id);
      if (taskWorkerName == null) {
        break missingId;
      }

      id = R.id.task_worker_quantity;
      TextView taskWorkerQuantity = ViewBindings.findChildViewById(rootView, id);
      if (taskWorkerQuantity == null) {
        break missingId;
      }

      id = R.id.task_worker_summary;
      TextView taskWorkerSummary = ViewBindings.findChildViewById(rootView, id);
      if (taskWorkerSummary == null) {
        break missingId;
      }

      return new LayoutItemTaskWorkerBinding((CardView) rootView, cardWrapper,
          taskAcceptDefaultCard, taskWorkerActionWrapper, taskWorkerDetails, taskWorkerName,
          taskWorkerQuantity, taskWorkerSummary);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
