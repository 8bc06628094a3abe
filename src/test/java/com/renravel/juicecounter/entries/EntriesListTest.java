/*
 * Tests the readings list of the entries screen: how rows look and group by day, the yearly total
 * in the summary header, and adding, editing and deleting readings through dialogs. Each test
 * starts with group Home and meter Power in kWh, holding 100 on 1 January and 140 and 150 on 5
 * January, in UTC. Row 0 is the header and later rows are days, newest first, with extra readings
 * on a day shown as a +N badge. Assertions check both the database through stored() and the
 * rendered rows, so each change is verified where it is kept and where it is shown.
 */
package com.renravel.juicecounter.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.juicecounter.meter.CardMeterInList;
import com.renravel.juicecounter.meter.IMeter;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A meter's readings in the entries tab; adding, editing and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class EntriesListTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private IGroup group;
    private IMeter meter;

    @Before
    public void readings() {
        // UTC keeps the formatted times and the day boundaries the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        group = TestSupport.group(c, "Home");
        meter = TestSupport.meter(c, group.getId(), "Power", "kWh");
        TestSupport.reading(c, meter.getId(), "2024-01-01 08:00", 100);
        TestSupport.reading(c, meter.getId(), "2024-01-05 08:00", 140);
        // Two readings on 5 January, so that day's row shows the 20:00 reading with a +1 badge.
        TestSupport.reading(c, meter.getId(), "2024-01-05 20:00", 150);
    }

    private ActivityEntriesTabs open() {
        Intent intent = new Intent(c, ActivityEntriesTabs.class).putExtra("meterId", meter.getId());
        ActivityEntriesTabs activity = Robolectric.buildActivity(ActivityEntriesTabs.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Row p of the entries tab (0 is the summary header). */
    private static View row(ActivityEntriesTabs activity, int p) {
        // Idles first so rows rebound after a change are read in their new state.
        TestSupport.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentEntriesList) {
                RecyclerView rv = ((FragmentEntriesList) f).getRecyclerView();
                // Null past the last row, which tests use to check that a row is gone.
                return p < rv.getAdapter().getItemCount() ? rv.findViewHolderForAdapterPosition(p).itemView : null;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        TestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so the dialog's work and any list refresh are done before the next
     * check.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    private List<IEntry> stored() {
        return DbAdapterAll.entryAllForMeter(c, meter.getId());
    }

    @Test
    public void cardOpensTheReadingsNewestFirstOneRowPerDay() {
        MainActivity main = TestSupport.startMain();
        // Clicks the first meter card on the main screen, which should start the entries screen
        // for result.
        TestSupport.views(main.getWindow().getDecorView(), CardMeterInList.class).get(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The test pins the request code the card uses.
        assertEquals(7477, started.requestCode);
        // Built from the intent the card actually started, so the meter id comes from the card
        // rather than from open().
        ActivityEntriesTabs activity = Robolectric.buildActivity(ActivityEntriesTabs.class, started.intent).setup().get();

        assertEquals("Power", activity.getSupportActionBar().getTitle().toString());
        View header = row(activity, 0);
        Spinner period = header.findViewById(R.id.i_period_spinner);
        assertEquals(2, period.getCount());
        assertEquals("All time", period.getItemAtPosition(0));
        // "All time" comes first, then one entry for each year that has readings; here that is
        // only 2024.
        assertEquals("2024", period.getItemAtPosition(1));

        View day5 = row(activity, 1);
        assertEquals("05 Jan 2024 20:00", text(day5, R.id.i_er_dte));
        assertEquals("150.0", text(day5, R.id.i_er_value));
        assertEquals(View.VISIBLE, day5.findViewById(R.id.i_er_dte_badge).getVisibility());
        assertEquals("+1", text(day5, R.id.i_er_dte_badge));
        // 150 - 100 = 50, measured from the previous day's row.
        assertEquals("50", text(day5, R.id.i_er_diff));
        // From 1 January 08:00 to 5 January 20:00; the day label shows whole days only.
        assertEquals("4 days", text(day5, R.id.i_er_dte_dif));
        // 50 kWh over 4.5 days
        assertEquals("11.1 kWh / day", text(day5, R.id.i_er_diff_daily));

        View day1 = row(activity, 2);
        assertEquals("01 Jan 2024 08:00", text(day1, R.id.i_er_dte));
        assertEquals("100.0", text(day1, R.id.i_er_value));
        // A day with one reading has no badge.
        assertEquals(View.GONE, day1.findViewById(R.id.i_er_dte_badge).getVisibility());
        // Three readings on two days give exactly two day rows.
        assertEquals(null, row(activity, 3));
    }

    @Test
    public void aYearsReadingsRunFromItsFirstMomentThroughItsLastDay() {
        // Dec 31 18:00 is still 2024, and midnight on 1 January belongs to 2025.
        TestSupport.reading(c, meter.getId(), "2024-12-31 18:00", 900);
        TestSupport.reading(c, meter.getId(), "2025-01-01 00:00", 910);
        // 4 is the three January readings plus Dec 31; 2025 holds only the midnight reading.
        assertEquals(4, DbAdapterAll.entryGetAllForMeterYear(c, meter.getId(), 2024).size());
        assertEquals(1, DbAdapterAll.entryGetAllForMeterYear(c, meter.getId(), 2025).size());
    }

    @Test
    public void pickedYearShowsThatYearsTotalForAMeterWithoutTariff() {
        // A second meter, so the header is computed from the Water readings only.
        meter = TestSupport.meter(c, group.getId(), "Water", "m3");
        TestSupport.reading(c, meter.getId(), "2023-11-15 12:00", 210);
        TestSupport.reading(c, meter.getId(), "2024-01-20 12:00", 236.5);
        TestSupport.reading(c, meter.getId(), "2024-03-10 12:00", 252);
        View header = row(open(), 0);
        // With "All time" selected the total is 252 - 210 = 42.
        assertEquals("42.0 m3", text(header, R.id.a_tb_sum_year_juice));
        Spinner period = header.findViewById(R.id.i_period_spinner);
        // Selects whichever entry holds "2024", so the test does not depend on the order of the
        // years.
        period.setSelection("2024".equals(period.getItemAtPosition(1)) ? 1 : 2);
        TestSupport.idle();
        // 1 January lies 47 of the 66 days from 210 to 236.5: 228.87, and 252 - 228.87 = 23.13
        assertEquals("23.1 m3", text(header, R.id.a_tb_sum_year_juice));
    }

    @Test
    public void addRefusesAnEmptyOrNonNumericValueThenStoresTheReading() {
        ActivityEntriesTabs activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_entries_add);
        AlertDialog dialog = dialog();
        EditText value = dialog.findViewById(R.id.d_entry_value);
        DatePicker date = dialog.findViewById(R.id.d_entry_date);
        TimePicker time = dialog.findViewById(R.id.d_entry_time);
        assertEquals("", value.getText().toString());
        // The value starts empty and the date defaults to today.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.getYear());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // An empty value gives an error toast and stores nothing.
        assertEquals(activity.getString(R.string.entries_error_value), TestSupport.lastToast());
        value.setText("12a");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Non-numeric text keeps the dialog open with nothing stored: still 3 readings.
        assertTrue(dialog.isShowing());
        assertEquals(3, stored().size());

        value.setText("170.5");
        // Calendar months start at 0, so JANUARY is 0.
        date.updateDate(2024, Calendar.JANUARY, 7);
        time.setHour(9);
        time.setMinute(30);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals(4, stored().size());
        assertEquals(170.5, stored().get(0).getValue(), 1e-9);
        assertEquals("2024-01-07 09:30", stored().get(0).getDteS("yyyy-MM-dd HH:mm"));
        assertEquals("170.5", text(row(activity, 1), R.id.i_er_value));
        // 7 January is now the newest day, and its difference is 170.5 - 150 = 20.5.
        assertEquals("20.5", text(row(activity, 1), R.id.i_er_diff));
    }

    @Test
    public void freeUserOverTheLimitGetsThePremiumDialogInsteadOfAdding() {
        for (int i = 2; i <= 4; i++) {
            // The group now holds four meters, a count at which the test expects a free user to be
            // stopped.
            TestSupport.meter(c, group.getId(), "Meter " + i, "m3");
        }
        ActivityEntriesTabs activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_entries_add);
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.premium_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The premium dialog has no value field, showing it replaced the add dialog.
        assertEquals(null, dialog.findViewById(R.id.d_entry_value));

        Global.setPremium(c, true);
        shadowOf(activity).clickMenuItem(R.id.menu_entries_add);
        // With the premium flag set, the same menu item opens the add dialog.
        assertTrue(dialog().findViewById(R.id.d_entry_value) != null);
    }

    @Test
    public void tapEditsAReadingAndLongPressDeletesItAfterConfirming() {
        ActivityEntriesTabs activity = open();
        // Row 2 is 1 January, a day with a single reading, so a tap opens its edit dialog
        // directly.
        row(activity, 2).performClick();
        AlertDialog edit = dialog();
        EditText value = edit.findViewById(R.id.d_entry_value);
        assertEquals("100.0", value.getText().toString());
        value.setText("105");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        IEntry oldest = stored().get(2);
        assertEquals(105, oldest.getValue(), 1e-9);
        // Editing only the value keeps the stored date and time.
        assertEquals("2024-01-01 08:00", oldest.getDteS("yyyy-MM-dd HH:mm"));
        assertEquals("105.0", text(row(activity, 2), R.id.i_er_value));

        row(activity, 2).performLongClick();
        // Cancelling the confirmation deletes nothing.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, stored().size());
        row(activity, 2).performLongClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, stored().size());
        // After the delete only the header and the 5 January row remain.
        assertEquals(null, row(activity, 2));
    }

    @Test
    public void plusRowListsTheDaysReadingsToEditOrDelete() {
        ActivityEntriesTabs activity = open();
        // A day with several readings opens a list of them instead of an edit dialog.
        row(activity, 1).performClick();
        LinearLayout list = dialog().findViewById(R.id.d_mt_list);
        assertEquals(2, list.getChildCount());
        assertEquals("20:00", text(list.getChildAt(0), R.id.i_mt_time));
        assertEquals("150.0 kWh", text(list.getChildAt(0), R.id.i_mt_value));
        // The day's readings are listed newest first, each showing time and value with the meter's
        // units.
        assertEquals("08:00", text(list.getChildAt(1), R.id.i_mt_time));

        list.getChildAt(1).performClick();
        AlertDialog edit = dialog();
        assertEquals("140.0", ((EditText) edit.findViewById(R.id.d_entry_value)).getText().toString());
        // The edit dialog shows the 140 reading; cancelling it leaves that reading as it was.
        click(edit, DialogInterface.BUTTON_NEGATIVE);

        row(activity, 1).performClick();
        list = dialog().findViewById(R.id.d_mt_list);
        // Deletes the 08:00 reading (140) from the list after confirming.
        list.getChildAt(1).findViewById(R.id.i_mt_delete).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, stored().size());
        assertEquals(150, stored().get(0).getValue(), 1e-9);
        // The remaining readings are 150 and 100, and with one reading left on 5 January the badge
        // disappears.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.i_er_dte_badge).getVisibility());
    }
}
