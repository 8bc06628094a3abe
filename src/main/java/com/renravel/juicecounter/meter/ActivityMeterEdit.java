/*
 * Loads the meter named by the extra, or builds a new one with defaults, then shows it in the form
 * through fillFields and copies the form back through readFields when saving or starting autosync.
 * The meter field is the shared state: form edits reach it only through readFields, while the
 * autosync paths write it to the database at once with meter.update. Turning the switch on runs
 * startAutosync, whose dialog leads either to the folder picker, finished in onActivityResult, or
 * to GoogleDriveAdapter, finished in onDriveIdReceived. Each failure or cancel on those paths
 * unchecks the switch, which runs the switch listener and clears the autosave fields in memory.
 */
package com.renravel.juicecounter.meter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.GroupSpinnerAdapter;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.lib.BeautifulToast;
import com.renravel.juicecounter.lib.DialogDriveFileChooser;
import com.renravel.juicecounter.lib.F;
import com.renravel.juicecounter.lib.GoogleDriveAdapter;
import com.renravel.juicecounter.lib.IEHelper;
import com.renravel.juicecounter.lib.IEType;
import com.renravel.juicecounter.main.Global;

import java.util.List;

/**
 * Creates a meter, or edits the one named by the "meterId" extra, and sets up its autosync.
 * The caller reloads on RESULT_OK after a save or delete.
 */
public class ActivityMeterEdit extends AppCompatActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate, so none of them may be used before
     * that call.
     */
    @BindView(R.id.a_pd_color)
    TextView shape;
    @BindView(R.id.a_pd_input_title)
    EditText titleEt;
    @BindView(R.id.a_pd_input_units)
    EditText unitsEt;
    @BindView(R.id.a_pd_input_costs_unit)
    EditText costs;
    @BindView(R.id.a_pd_input_costs_fixed)
    EditText costsFix;
    @BindView(R.id.a_pd_input_costs_currency)
    EditText costsCurrency;
    @BindView(R.id.a_pd_input_costs_fixed_period)
    Spinner costsFixPeriod;
    @BindView(R.id.a_pd_input_device_number)
    EditText deviceId;
    @BindView(R.id.a_pd_autosync)
    Switch autosyncSwitch;
    @BindView(R.id.a_pd_autosync_txt)
    TextView autosyncTxt;
    /**
     * Its positions match the indexes of the groups list, which readFields relies on.
     */
    @BindView(R.id.a_pd_input_group)
    Spinner groupSpinner;
    /**
     * Visible only while the meter type is gas; see showMeterType.
     */
    @BindView(R.id.a_pd_costs_gas)
    LinearLayout costsGasLL;
    @BindView(R.id.a_pd_spinner_meter_type)
    Spinner meterTypeSpinner;
    @BindView(R.id.a_pd_input_cv)
    EditText calorificValueEt;
    @BindView(R.id.a_pd_input_conv)
    EditText conversionValueEt;
    /**
     * Its hint switches between the per-unit and the gas wording with the meter type.
     */
    @BindView(R.id.a_pd_input_costs_unit_hint)
    TextInputLayout costsHint;

    /**
     * Request code of the folder picker that receives a new autosync file.
     */
    private static final int RC_AUTOSYNC_FOLDER = 4471;

    /**
     * Edited in memory; Save, the autosync file path and onDriveIdReceived are the places that
     * store it with update.
     */
    private IMeter meter;
    /**
     * True when no "meterId" extra was given; it also hides the delete menu item.
     */
    private boolean isNew;
    /**
     * Same order as the spinner's titles, so a spinner position indexes this list directly.
     */
    private List<IGroup> groups;
    private GoogleDriveAdapter googleDriveAdapter;
    /**
     * The file target chosen in the dialog, kept until the folder picker returns.
     */
    private IEType autosyncIe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_edit);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String meterId = getIntent().getStringExtra("meterId");
        isNew = meterId == null;
        if (isNew) {
            // A new meter starts in the current group with the locale's currency and the first
            // swatch colour.
            meter = new IMeter();
            meter.setGroupId(Global.getGroupSet(this));
            meter.setTarif_costs_currency(F.getCurrency(this));
            meter.setColor(colorToString(swatchColors()[0]));
            getSupportActionBar().setTitle(R.string.meter_edit_title_new);
        } else {
            meter = DbAdapterAll.meterGetById(this, meterId);
            getSupportActionBar().setTitle(R.string.meter_edit_title_edit);
        }

        // Titles and groups are built in one loop, so position i of the spinner names
        // groups.get(i).
        groups = DbAdapterAll.groupAll(this);
        String[] groupTitles = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            groupTitles[i] = groups.get(i).getTitle();
        }
        groupSpinner.setAdapter(new GroupSpinnerAdapter(this, R.layout.group_spinner, groupTitles, groups));
        // A negative position skips setSelection and leaves the spinner at its first item.
        int groupPos = isNew ? Global.getGroupActiveNumber(this) : Global.getGroupNumber(this, meter.getGroupId());
        if (groupPos >= 0) {
            groupSpinner.setSelection(groupPos);
        }

        // Runs before the switch listener is attached, so setting the switch from the stored meter
        // starts no autosync.
        fillFields();

        meterTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the visible fields change here; the type itself reaches the meter in
                // readFields.
                showMeterType(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseColor();
            }
        });

        googleDriveAdapter = new GoogleDriveAdapter(this);
        // Called after a Drive sign-in for sync; the Drive id and filename are stored at once,
        // without waiting for Save.
        googleDriveAdapter.setOnCustromBackupListener(new GoogleDriveAdapter.onCustomBackupListener() {
            @Override
            public void onDriveIdReceived(String filename, String driveId) {
                meter.setAutosaveDrive(driveId);
                meter.setAutosave_filename(filename);
                meter.update(ActivityMeterEdit.this);
                autosyncTxt.setText(meter.getAutosaveAllReadable(ActivityMeterEdit.this));
            }

            @Override
            public void onErrorHandle(Exception e) {
                // Unchecking the switch also runs its listener, which clears the autosave fields
                // in memory.
                BeautifulToast.redToast(ActivityMeterEdit.this, R.string.error_swr);
                autosyncSwitch.setChecked(false);
            }
        });

        // The listener is set after fillFields, so loading a synced meter opens no dialog.
        autosyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startAutosync();
                } else {
                    // Cleared only in memory; the change is stored when Save calls update.
                    meter.setAutosave(null);
                    meter.setAutosave_filename(null);
                    autosyncTxt.setText(meter.getAutosaveAllReadable(ActivityMeterEdit.this));
                }
            }
        });
    }

    /**
     * Shows every stored value of the meter in the form.
     */
    private void fillFields() {
        titleEt.setText(meter.getTitle());
        unitsEt.setText(meter.getUnits());
        // A stored zero shows as "0.0", since String.valueOf formats the double.
        costs.setText(String.valueOf(meter.getTarif_costs()));
        costsFix.setText(String.valueOf(meter.getTarif_costs_fix()));
        costsCurrency.setText(meter.getTarif_costs_currency());
        // The stored period is used as a spinner position, and readFields stores the position
        // back, so the two stay in step.
        costsFixPeriod.setSelection(meter.getTarif_costs_fix_period());
        deviceId.setText(meter.getDeviceId());
        meterTypeSpinner.setSelection(meter.getMeter_type());
        calorificValueEt.setText(String.valueOf(meter.getGas_calorific()));
        conversionValueEt.setText(String.valueOf(meter.getGas_convertion()));
        shape.setBackgroundColor(meter.getColorResource());
        autosyncSwitch.setChecked(meter.isAutosave());
        autosyncTxt.setText(meter.getAutosaveAllReadable(this));
        // Called directly so the gas fields match the stored type without waiting for a spinner
        // callback.
        showMeterType(meter.getMeter_type());
    }

    /**
     * Gas meters show the calorific value and conversion factor, and their tariff is per kWh.
     */
    private void showMeterType(int type) {
        // The meter type is the spinner position, so TYPE_METER_GAS must be the gas row's
        // position.
        if (type == IMeter.TYPE_METER_GAS) {
            costsGasLL.setVisibility(View.VISIBLE);
            costsHint.setHint(getString(R.string.meter_edit_costs_unit_gas));
        } else {
            costsGasLL.setVisibility(View.GONE);
            costsHint.setHint(getString(R.string.meter_edit_costs_unit));
        }
    }

    /**
     * Copies the form into the meter. An empty title is refused with a toast and nothing is
     * copied.
     */
    private boolean readFields() {
        // Trimmed, so a title of only spaces counts as empty.
        String title = titleEt.getText().toString().trim();
        if (title.isEmpty()) {
            BeautifulToast.yellowToast(this, R.string.meter_edit_error_title);
            return false;
        }
        // The title check comes before every setter, so a refused form leaves the meter as it was.
        meter.setTitle(title);
        meter.setUnits(unitsEt.getText().toString().trim());
        meter.setTarif_costs(toDouble(costs));
        meter.setTarif_costs_fix(toDouble(costsFix));
        meter.setTarif_costs_currency(costsCurrency.getText().toString().trim());
        meter.setTarif_costs_fix_period(costsFixPeriod.getSelectedItemPosition());
        meter.setDeviceId(deviceId.getText().toString().trim());
        meter.setMeter_type(meterTypeSpinner.getSelectedItemPosition());
        meter.setGas_calorific(toDouble(calorificValueEt));
        meter.setGas_convertion(toDouble(conversionValueEt));
        // The position is -1 when the spinner has no items; the meter then keeps its current
        // group.
        int groupPos = groupSpinner.getSelectedItemPosition();
        if (groupPos >= 0) {
            meter.setGroupId(groups.get(groupPos).getId());
        }
        return true;
    }

    /**
     * Empty or unreadable text counts as 0.
     */
    private double toDouble(EditText et) {
        try {
            // "12.5" gives 12.5; "" and "1,5" throw NumberFormatException and give 0.
            return Double.valueOf(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int[] swatchColors() {
        // The array is recycled after reading; an item that is no colour gives 0.
        TypedArray ta = getResources().obtainTypedArray(R.array.meter_edit_colors);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();
        return colors;
    }

    /**
     * "#RRGGBB", the form IMeter.getColorResource parses.
     */
    private String colorToString(int color) {
        // The mask drops the alpha byte, so 0xFF112233 becomes "#112233".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private void chooseColor() {
        // The name picked at position i selects colors[i], so both resource arrays are read by the
        // same index.
        final int[] colors = swatchColors();
        new AlertDialog.Builder(this)
                .setTitle(R.string.meter_edit_color)
                .setItems(R.array.meter_edit_color_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stored only when the meter is saved later, or by an autosync step that
                        // calls update.
                        meter.setColor(colorToString(colors[i]));
                        shape.setBackgroundColor(meter.getColorResource());
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * The form's values go into the meter first, because the autosync file is written from the
     * stored meter. Without a title the switch goes back off.
     */
    private void startAutosync() {
        // An empty title stops here; unchecking the switch then runs its listener with false.
        if (!readFields()) {
            autosyncSwitch.setChecked(false);
            return;
        }
        new DialogDriveFileChooser(this, meter, false, false, IEType.ACTION_AUTOSYNC, new DialogDriveFileChooser.OnDFSelected() {
            @Override
            public void file(IEType ie) {
                // Kept in a field because the folder picker answers in onActivityResult, which
                // needs the filename from it.
                autosyncIe = ie;
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), RC_AUTOSYNC_FOLDER);
            }

            @Override
            public void drive(IEType ie) {
                // onDriveIdReceived saves the meter before its contents are written to Drive.
                googleDriveAdapter.signInWithCode(GoogleDriveAdapter.RC_SIGN_IN_TO_SYNC, ie);
            }

            @Override
            public void cancel() {
                // A cancelled dialog leaves no autosync set up.
                autosyncSwitch.setChecked(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the request code check, so Drive sign-in results reach the adapter
        // whatever this screen asked for.
        googleDriveAdapter.fromActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_AUTOSYNC_FOLDER) {
            // No folder picked: the autosync is not set up.
            if (resultCode != RESULT_OK || data == null) {
                autosyncSwitch.setChecked(false);
                return;
            }
            Uri treeUri = data.getData();
            // autosynToNewFile reads the meter from the database, so a new one is saved first.
            meter.update(this);
            // Returns the new file's URI as a string, or null when writing failed.
            String uri = IEHelper.autosynToNewFile(this, treeUri, autosyncIe);
            if (uri == null) {
                BeautifulToast.redToast(this, R.string.error_swr);
                autosyncSwitch.setChecked(false);
                return;
            }
            // Saved again at once, so the meter keeps its file even if the screen is left unsaved.
            meter.setAutosaveFile(uri);
            // The filename comes from the dialog's choice, not from the URI.
            meter.setAutosave_filename(autosyncIe.getFilename());
            meter.update(this);
            autosyncTxt.setText(meter.getAutosaveAllReadable(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meter_edit, menu);
        // A meter that was never saved has nothing to delete.
        menu.findItem(R.id.menu_meter_edit_delete).setVisible(!isNew);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_meter_edit_save: {
                // With an empty title the item is still handled, and the screen stays open for a
                // correction.
                if (!readFields()) {
                    return true;
                }
                // Stores new and edited meters alike, then tells the caller to reload.
                meter.update(this);
                setResult(RESULT_OK);
                finish();
                return true;
            }
            case R.id.menu_meter_edit_delete: {
                askAndDelete();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On OK the meter and all its entries are removed and the screen closes. Cancel does nothing.
     */
    private void askAndDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_delete_item)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Delete is shown only for stored meters, so the id here comes from the
                        // database.
                        DbAdapterAll.removeMeterAllEntries(ActivityMeterEdit.this, meter.getId());
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
