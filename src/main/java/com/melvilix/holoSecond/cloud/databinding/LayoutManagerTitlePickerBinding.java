/*
 * Gives typed access to the two NumberPicker views of the layout_manager_title_picker layout,
 * whose root is a LinearLayout. inflate builds the layout detached, optionally attaches it to a
 * parent, and hands the root to bind. bind looks up month_value and then year_value and throws
 * NullPointerException naming the first one absent.
 */
package com.melvilix.holoSecond.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvilix.holoSecond.cloud.R;

public final class LayoutManagerTitlePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker monthValue;

  @NonNull
  public final NumberPicker yearValue;

  private LayoutManagerTitlePickerBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker monthValue, @NonNull NumberPicker yearValue) {
    this.rootView = rootView;
    this.monthValue = monthValue;
    this.yearValue = yearValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutManagerTitlePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutManagerTitlePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so the parent only supplies layout params; it is added below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_manager_title_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutManagerTitlePickerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.month_value;
      NumberPicker monthValue = ViewBindings.findChildViewById(rootView, id);
      if (monthValue == null) {
        break missingId;
      }

      // If month_value was missing the block has already been left, so the error names month_value
      // even when both are missing.
      id = R.id.year_value;
      NumberPicker yearValue = ViewBindings.findChildViewById(rootView, id);
      if (yearValue == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayout.
      return new LayoutManagerTitlePickerBinding((LinearLayout) rootView, monthValue, yearValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
