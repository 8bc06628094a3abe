/*
 * Wires the meter edit screen's widgets into the matching fields of ActivityMeterEdit by looking
 * up each view by resource id, and nulls those fields again on unbind. Each lookup throws an
 * exception naming the field when the id is absent or the view has another type, so the layout and
 * the field types must stay in step. unbind works once per binding; a second call throws.
 */
package com.renravel.juicecounter.meter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.renravel.juicecounter.R;

public class ActivityMeterEdit_ViewBinding implements Unbinder {
  /**
   * Holds the activity only until unbind; null afterwards is how a repeated unbind is detected.
   */
  private ActivityMeterEdit target;

  @UiThread
  public ActivityMeterEdit_ViewBinding(ActivityMeterEdit target) {
    // Uses the window's decor view as the search root, so every view in the window is reachable;
    // the activity's content view must already be set, or none of the ids below are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityMeterEdit_ViewBinding(ActivityMeterEdit target, View source) {
    this.target = target;

    // Each call casts to the given class, and the quoted label is only used in the error message,
    // so a renamed field should keep its label matching.
    target.shape = Utils.findRequiredViewAsType(source, R.id.a_pd_color, "field 'shape'", TextView.class);
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.a_pd_input_title, "field 'titleEt'", EditText.class);
    target.unitsEt = Utils.findRequiredViewAsType(source, R.id.a_pd_input_units, "field 'unitsEt'", EditText.class);
    target.costs = Utils.findRequiredViewAsType(source, R.id.a_pd_input_costs_unit, "field 'costs'", EditText.class);
    target.costsFix = Utils.findRequiredViewAsType(source, R.id.a_pd_input_costs_fixed, "field 'costsFix'", EditText.class);
    target.costsCurrency = Utils.findRequiredViewAsType(source, R.id.a_pd_input_costs_currency, "field 'costsCurrency'", EditText.class);
    target.costsFixPeriod = Utils.findRequiredViewAsType(source, R.id.a_pd_input_costs_fixed_period, "field 'costsFixPeriod'", Spinner.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.a_pd_input_device_number, "field 'deviceId'", EditText.class);
    target.autosyncSwitch = Utils.findRequiredViewAsType(source, R.id.a_pd_autosync, "field 'autosyncSwitch'", Switch.class);
    target.autosyncTxt = Utils.findRequiredViewAsType(source, R.id.a_pd_autosync_txt, "field 'autosyncTxt'", TextView.class);
    target.groupSpinner = Utils.findRequiredViewAsType(source, R.id.a_pd_input_group, "field 'groupSpinner'", Spinner.class);
    target.costsGasLL = Utils.findRequiredViewAsType(source, R.id.a_pd_costs_gas, "field 'costsGasLL'", LinearLayout.class);
    target.meterTypeSpinner = Utils.findRequiredViewAsType(source, R.id.a_pd_spinner_meter_type, "field 'meterTypeSpinner'", Spinner.class);
    target.calorificValueEt = Utils.findRequiredViewAsType(source, R.id.a_pd_input_cv, "field 'calorificValueEt'", EditText.class);
    target.conversionValueEt = Utils.findRequiredViewAsType(source, R.id.a_pd_input_conv, "field 'conversionValueEt'", EditText.class);
    target.costsHint = Utils.findRequiredViewAsType(source, R.id.a_pd_input_costs_unit_hint, "field 'costsHint'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and cleared before the views are released, so a second unbind
    // reaches the null check and throws instead of running again.
    ActivityMeterEdit target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the layout be collected even while the activity object is
    // still referenced; any field added to the constructor needs a matching line here.
    target.shape = null;
    target.titleEt = null;
    target.unitsEt = null;
    target.costs = null;
    target.costsFix = null;
    target.costsCurrency = null;
    target.costsFixPeriod = null;
    target.deviceId = null;
    target.autosyncSwitch = null;
    target.autosyncTxt = null;
    target.groupSpinner = null;
    target.costsGasLL = null;
    target.meterTypeSpinner = null;
    target.calorificValueEt = null;
    target.conversionValueEt = null;
    target.costsHint = null;
  }
}
