/*
 * Binds CardUsageGroup's three annotated fields to views found by id in a source view, and clears
 * them again on unbind.
 */
package com.renravel.juicecounter.usage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renravel.juicecounter.R;

public class CardUsageGroup_ViewBinding implements Unbinder {
  private CardUsageGroup target;

  @UiThread
  public CardUsageGroup_ViewBinding(CardUsageGroup target) {
    // The card is both the object receiving the fields and the view searched for them.
    this(target, target);
  }

  @UiThread
  public CardUsageGroup_ViewBinding(CardUsageGroup target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, with the
    // quoted field name in the message.
    target.headerTv = Utils.findRequiredViewAsType(source, R.id.c_usage_header, "field 'headerTv'", TextView.class);
    target.sumTv = Utils.findRequiredViewAsType(source, R.id.c_usage_sum, "field 'sumTv'", TextView.class);
    target.labels = Utils.findRequiredViewAsType(source, R.id.c_usage_group_labels, "field 'labels'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardUsageGroup target = this.target;
    // Because target is nulled below, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTv = null;
    target.sumTv = null;
    target.labels = null;
  }
}
