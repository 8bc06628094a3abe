/*
 * Robolectric tests for MainActivity's group drawer, its meter cards and the daily chart's title.
 * Groups, meters and readings are stored through TestSupport before the activity starts. The tests
 * then work through drawer rows, the group dialog's buttons and the cards, and check the database,
 * the toolbar title and the texts shown. The helper methods find drawer rows by title and open the
 * group dialog from a row's edit button.
 */
package com.renravel.juicecounter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.charts.ActivityDailyChart;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.meter.CardMeterInList;
import com.renravel.juicecounter.meter.IMeter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context c = RuntimeEnvironment.getApplication();

    private static View drawerItem(MainActivity activity, String title) {
        LinearLayout list = activity.findViewById(R.id.main_drawer_group_list);
        for (TextView tv : TestSupport.views(list, TextView.class)) {
            if (tv.getId() == R.id.i_group_txt && tv.getText().toString().equals(title)) {
                return (View) tv.getParent();
            }
        }
        return null;
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Taps the edit button inside the named row and takes the most recently shown dialog as the
     * group dialog, so no other dialog may open between these steps.
     */
    private static AlertDialog openGroupDialog(MainActivity activity, String title) {
        drawerItem(activity, title).findViewById(R.id.i_group_edit).performClick();
        TestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * With Office created last and no group chosen, the app starts on Office, and Home's meter is
     * not listed until Home is picked in the drawer.
     */
    @Test
    public void groupsAreSwitchedEditedAndDeletedFromTheDrawer() {
        IGroup home = TestSupport.group(c, "Home");
        TestSupport.meter(c, home.getId(), "Water", "m3");
        IGroup office = TestSupport.group(c, "Office");
        MainActivity activity = TestSupport.startMain();
        assertEquals("Office", title(activity));
        assertEquals(0, TestSupport.views(activity.getWindow().getDecorView(), CardMeterInList.class).size());

        drawerItem(activity, "Home").performClick();
        TestSupport.idle();
        assertEquals(home.getId(), Global.getGroupSet(activity));
        assertEquals("Home", title(activity));
        List<CardMeterInList> cards = TestSupport.views(activity.getWindow().getDecorView(), CardMeterInList.class);
        assertEquals(1, cards.size());

        AlertDialog dialog = openGroupDialog(activity, "Home");
        ((EditText) dialog.findViewById(R.id.dialog_new_group_et)).setText("House");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("House", DbAdapterAll.groupGetById(activity, home.getId()).getTitle());
        assertEquals("House", title(activity));

        // The neutral button deletes the group: Home, which holds a meter, is refused with a toast
        // and stays stored; Office, which holds none, is removed from the database and the drawer.
        openGroupDialog(activity, "House").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.delete_not_possible), TestSupport.lastToast());
        assertNotNull(DbAdapterAll.groupGetById(activity, home.getId()));

        openGroupDialog(activity, "Office").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertNull(DbAdapterAll.groupGetById(activity, office.getId()));
        assertNull(drawerItem(activity, "Office"));
    }

    /**
     * Global.setGroup picks Home before startup even though Garage was created later, so the first
     * card is Water's.
     */
    @Test
    public void meterCardsShowLatestReadingMonthlyAverageAndLastUpdate() {
        IGroup home = TestSupport.group(c, "Home");
        IMeter water = TestSupport.meter(c, home.getId(), "Water", "m3");
        TestSupport.reading(c, water.getId(), "2024-03-01 08:00", 100);
        TestSupport.reading(c, water.getId(), "2024-03-31 08:00", 160);
        TestSupport.group(c, "Garage");
        Global.setGroup(c, home.getId());
        MainActivity activity = TestSupport.startMain();

        CardMeterInList card = TestSupport.views(activity.getWindow().getDecorView(), CardMeterInList.class).get(0);
        assertEquals("Water", ((TextView) card.findViewById(R.id.i_plv_title)).getText().toString());
        // The consumption field shows the latest reading, 160, not the difference from the first
        // reading.
        assertEquals("160", ((TextView) card.findViewById(R.id.i_plv_consumption)).getText().toString());
        assertEquals("m3", ((TextView) card.findViewById(R.id.i_plv_units)).getText().toString());
        // 60 over 30 days (+2) scaled to 30.436 days
        assertEquals("57.1", ((TextView) card.findViewById(R.id.i_plv_consumption_month)).getText().toString());
        assertEquals("last update: 31 Mar", ((TextView) card.findViewById(R.id.i_plv_last_updated)).getText().toString());

        // Garage has no meters, so the empty view shows the group's title and a non-null icon
        // instead of cards.
        drawerItem(activity, "Garage").performClick();
        TestSupport.idle();
        TextView emptyTitle = activity.findViewById(R.id.f_o_empty_title);
        assertEquals("Garage", emptyTitle.getText().toString());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.f_o_empty_icon)).getDrawable());
    }

    @Test
    public void dailyChartOpensWithTheMetersTitle() {
        IMeter water = TestSupport.meter(c, TestSupport.group(c, "Home").getId(), "Water", "m3");
        TestSupport.reading(c, water.getId(), "2024-03-01 08:00", 100);
        ActivityDailyChart chart = Robolectric.buildActivity(ActivityDailyChart.class,
                new Intent(c, ActivityDailyChart.class).putExtra("meterId", water.getId())).setup().get();
        assertEquals("Water", ((Toolbar) chart.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
