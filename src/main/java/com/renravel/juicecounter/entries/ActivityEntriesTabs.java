package com.renravel.juicecounter.entries;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
import com.google.android.material.tabs.TabLayout;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.lib.BeautifulToast;
import com.renravel.juicecounter.lib.DialogDriveFileChooser;
import com.renravel.juicecounter.lib.DialogPremium;
import com.renravel.juicecounter.lib.Dta;
import com.renravel.juicecounter.lib.F;
import com.renravel.juicecounter.lib.GoogleDriveAdapter;
import com.renravel.juicecounter.lib.IEHelper;
import com.renravel.juicecounter.lib.IEType;
import com.renravel.juicecounter.lib.MeterEntryReloadable;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.juicecounter.meter.IMeter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Readings of one meter (extra "meterId"): an entries tab and a monthly tab, plus toolbar actions
 * to add a reading and to import, export or back up the meter's data.
 */
public class ActivityEntriesTabs extends AppCompatActivity implements MeterEntryReloadable {

    private static final int FILE_REQUEST_CODE = 1001;
    private static final int FOLDER_REQUEST_CODE = 1002;

    private String meterId;
    private IMeter meter;

    private Toolbar toolbar;
    private ViewPager viewPager;

    private FragmentEntriesList fragmentEntriesList;
    private FragmentMonthlyList fragmentMonthlyList;
    private GoogleDriveAdapter googleDriveAdapter;

    /**
     * The import, export or backup chosen in DialogDriveFileChooser, kept until the file or folder
     * picker returns.
     */
    private IEType fileAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entries_tabs);

        meterId = getIntent().getStringExtra("meterId");
        // finish() does not end onCreate, so returning here skips the meter lookup.
        if (meterId == null) {
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        googleDriveAdapter = new GoogleDriveAdapter(this);

        buildTabs();
    }

    /**
     * Loads the meter and its readings the way FragmentEntriesList.onBuildAtRefresh does and sets
     * a new adapter with both tabs.
     */
    private void buildTabs() {
        meter = DbAdapterAll.meterGetById(this, meterId);
        getSupportActionBar().setTitle(meter.getTitle());

        List<IEntry> entries = DbAdapterAll.entryAllForMeterGroupByDate(this, meterId);
        // Dta is built from the grouped list before the day's readings are mapped onto it.
        Dta dta = new Dta(meter, (ArrayList<IEntry>) entries);
        entries = F.entryHelperGroupAllMapping(DbAdapterAll.entryAllForMeter(this, meterId), entries);

        fragmentEntriesList = FragmentEntriesList.newInstance(meterId, meter, entries, dta);
        fragmentMonthlyList = FragmentMonthlyList.newInstance(meterId, meter, dta);

        MainActivity.ViewPagerAdapter adapter = new MainActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(fragmentEntriesList, getString(R.string.entries_tab_readings));
        adapter.addFrag(fragmentMonthlyList, getString(R.string.entries_tab_monthly));

        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current);
    }

    /**
     * Tabs whose views exist reload in place, so a fragment that called this keeps its activity.
     * Otherwise the tabs are built anew.
     */
    @Override
    public void reloadEntries() {
        if (fragmentEntriesList.getView() == null || fragmentMonthlyList.getView() == null) {
            buildTabs();
            return;
        }
        meter = DbAdapterAll.meterGetById(this, meterId);
        getSupportActionBar().setTitle(meter.getTitle());
        fragmentEntriesList.onBuildAtRefresh();
        fragmentMonthlyList.onBuildAtRefresh();
    }

    /**
     * Writes the meter to its autosave target, if it has one.
     */
    public void syncData() {
        if (meter.getAutosaveSourcetype() == IMeter.AUTOSAVE_FILE) {
            IEHelper.autosynToExistingFile(this, meter.getAutosaveFile(), meterId);
        } else if (meter.getAutosaveSourcetype() == IMeter.AUTOSAVE_DRIVE) {
            googleDriveAdapter.signInWithCode(GoogleDriveAdapter.RC_SIGN_IN_TO_REWRITE, new IEType(meter.getAutosaveDrive(), meter));
        }
    }

    /**
     * Adds a reading (entry null) or edits the given one. Free users may add only while
     * Global.noLimitsToAddValues holds; editing is always allowed.
     */
    public void dialogCreateEditEntry(final IEntry entry) {
        if (entry == null && !Global.noLimitsToAddValues(this)) {
            DialogPremium.show(this);
            return;
        }

        final View v = View.inflate(this, R.layout.dialog_entry, null);
        final EditText value = v.findViewById(R.id.d_entry_value);
        final DatePicker date = v.findViewById(R.id.d_entry_date);
        final TimePicker time = v.findViewById(R.id.d_entry_time);

        // Now for a new reading, the reading's own time when editing.
        Calendar cal = Calendar.getInstance();
        if (entry != null) {
            cal.setTimeInMillis((long) entry.getDte() * 1000);
            value.setText(String.valueOf(entry.getValue()));
        }
        date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        time.setIs24HourView(true);
        time.setHour(cal.get(Calendar.HOUR_OF_DAY));
        time.setMinute(cal.get(Calendar.MINUTE));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(entry == null ? R.string.entries_dialog_add : R.string.entries_dialog_edit)
                .setView(v)
                .setPositiveButton(R.string.button_save, null)
                .setNegativeButton(R.string.button_cancel, null)
                .show();

        // Set after show, so a refused value keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double val;
                try {
                    val = Double.valueOf(value.getText().toString().trim());
                } catch (NumberFormatException e) {
                    BeautifulToast.yellowToast(ActivityEntriesTabs.this, R.string.entries_error_value);
                    return;
                }

                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute());

                IEntry item = (entry == null) ? new IEntry(meterId) : entry;
                item.setDte((int) (c.getTimeInMillis() / 1000));
                item.setValue(val);
                item.update(ActivityEntriesTabs.this);

                dialog.dismiss();
                reloadEntries();
                syncData();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entries_tabs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen rather than starting a parent activity.
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_entries_add:
                dialogCreateEditEntry(null);
                return true;
            // Import restores a JSON backup; export writes CSV (all readings or monthly sums).
            case R.id.menu_entries_import:
                chooseTarget(false, true, IEType.ACTION_IMPORT);
                return true;
            case R.id.menu_entries_export:
                chooseTarget(true, false, IEType.ACTION_EXPORT);
                return true;
            case R.id.menu_entries_backup:
                chooseTarget(false, false, IEType.ACTION_BACKUP);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A file target opens the file picker (import) or the folder picker (export, backup); a Drive
     * target goes through GoogleDriveAdapter.
     */
    private void chooseTarget(boolean isCsv, boolean hideFilename, final int action) {
        new DialogDriveFileChooser(this, meter, isCsv, hideFilename, action, new DialogDriveFileChooser.OnDFSelected() {
            @Override
            public void file(IEType ie) {
                fileAction = ie;
                if (action == IEType.ACTION_IMPORT) {
                    Intent chooseFileIntent = new Intent(getApplicationContext(), FileChooser.class);
                    chooseFileIntent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                    startActivityForResult(chooseFileIntent, FILE_REQUEST_CODE);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), FOLDER_REQUEST_CODE);
                }
            }

            @Override
            public void drive(IEType ie) {
                if (action == IEType.ACTION_IMPORT) {
                    googleDriveAdapter.signInWithCode(GoogleDriveAdapter.RC_SIGN_IN_TO_READ, ie);
                } else {
                    googleDriveAdapter.signInWithCode(GoogleDriveAdapter.RC_SIGN_IN_TO_WRITE, ie);
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    // Results from Google Drive, the file picker and the folder picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        googleDriveAdapter.fromActivityResult(requestCode, resultCode, data);

        if (data == null || resultCode != RESULT_OK || fileAction == null) {
            return;
        }
        if (requestCode == FILE_REQUEST_CODE) {
            int type = fileAction.isJsonNotCsv() ? IEType.TYPE_JSON : IEType.TYPE_CSV;
            if (IEHelper.createFromFile(this, this, data.getData(), meterId, type)) {
                BeautifulToast.greenToast(this, R.string.toast_imported);
                reloadEntries();
            } else {
                BeautifulToast.redToast(this, R.string.error_swr);
            }
        }
        if (requestCode == FOLDER_REQUEST_CODE) {
            if (IEHelper.writeToFile(this, data.getData(), fileAction)) {
                BeautifulToast.greenToast(this, R.string.entries_toast_exported);
            } else {
                BeautifulToast.redToast(this, R.string.error_swr);
            }
        }
    }

}
