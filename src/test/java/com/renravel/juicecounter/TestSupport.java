/*
 * Steps shared by the Robolectric tests. startMain builds MainActivity with AsyncTasks run inline
 * and the main looper drained. The group, meter and reading helpers save data through the app's
 * own model classes. lastToast and views read back what the screen shows. group also passes the
 * new group's id to Global.setGroup, so tests call it before creating meters and starting screens.
 */
package com.renravel.juicecounter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.sys.Dater;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: start the app as the launcher does and put data in place. */
public class TestSupport {

    public static MainActivity startMain() {
        // Set before building the activity so background tasks started during setup finish inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, including ones queued while running,
        // until none are left.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static IGroup group(Context c, String title) {
        IGroup group = new IGroup();
        group.setTitle(title);
        // Saved before getId is read and handed to Global.setGroup.
        group.save(c);
        Global.setGroup(c, group.getId());
        return group;
    }

    public static IMeter meter(Context c, String groupId, String title, String units) {
        IMeter meter = new IMeter();
        meter.setTitle(title);
        meter.setUnits(units);
        // A fixed colour so that every test meter has one set.
        meter.setColor("#3F51B5");
        meter.setGroupId(groupId);
        meter.update(c);
        return meter;
    }

    public static IEntry reading(Context c, String meterId, String dateTime, double value) {
        IEntry entry = new IEntry(meterId);
        // dateTime must match Dater.FULL, written like "2024-01-01 12:00" in the tests, and is
        // stored in seconds. The tests fix the default time zone to UTC before calling this.
        entry.setDte(Dater.dateToUnixSecs(dateTime, Dater.FULL));
        entry.setValue(value);
        entry.update(c);
        return entry;
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown. Otherwise the text is read from the toast's view,
        // which is expected to be a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Every view of the given type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        // Checks root itself first and then recurses into the children in index order, so matches
        // come out in pre-order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
