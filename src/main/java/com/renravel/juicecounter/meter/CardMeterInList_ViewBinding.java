/*
 * Binds the eight views of a meter list card into CardMeterInList fields and nulls them on unbind.
 * The card itself is the search root, so its meter layout must be added before binding. A missing
 * or mistyped view throws with the field's name.
 */
package com.renravel.juicecounter.meter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renravel.juicecounter.R;

public class CardMeterInList_ViewBinding implements Unbinder {
  private CardMeterInList target;

  @UiThread
  public CardMeterInList_ViewBinding(CardMeterInList target) {
    // The card is both the object receiving the fields and the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public CardMeterInList_ViewBinding(CardMeterInList target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.i_plv_title, "field 'title'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.i_plv_more, "field 'more'", ImageView.class);
    target.consumption = Utils.findRequiredViewAsType(source, R.id.i_plv_consumption, "field 'consumption'", TextView.class);
    target.units = Utils.findRequiredViewAsType(source, R.id.i_plv_units, "field 'units'", TextView.class);
    target.consumptionMonth = Utils.findRequiredViewAsType(source, R.id.i_plv_consumption_month, "field 'consumptionMonth'", TextView.class);
    target.unitsMonth = Utils.findRequiredViewAsType(source, R.id.i_plv_units_month, "field 'unitsMonth'", TextView.class);
    target.lastUpdated = Utils.findRequiredViewAsType(source, R.id.i_plv_last_updated, "field 'lastUpdated'", TextView.class);
    target.cardLL = Utils.findRequiredViewAsType(source, R.id.card_ll, "field 'cardLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardMeterInList target = this.target;
    // Clearing target first makes this binding single-use; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These lines must mirror the fields bound in the constructor, so that no view reference
    // outlives the binding.
    target.title = null;
    target.more = null;
    target.consumption = null;
    target.units = null;
    target.consumptionMonth = null;
    target.unitsMonth = null;
    target.lastUpdated = null;
    target.cardLL = null;
  }
}
