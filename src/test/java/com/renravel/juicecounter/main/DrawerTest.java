/*
 * Robolectric tests for the main screen's drawer, which creates groups with a picked icon, keeps
 * an open group dialog working across recreation, and starts a premium purchase. Each test drives
 * MainActivity through clicks and then checks the database, the toolbar, toasts and dialogs.
 * TestSupport.idle() follows every click so that queued work and fragment transactions finish
 * before anything is asserted. The purchase test binds UnpaidStore in place of the store's billing
 * service, so MainActivity talks to a fake that owns no purchases and returns a buy screen.
 */
package com.renravel.juicecounter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.android.vending.billing.IInAppBillingService;
import com.maltaisn.icondialog.IconDialog;
import com.maltaisn.icondialog.IconHelper;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * A free user creates one group through the dialog and picks its icon from the nested icon
     * dialog; tapping the add card a second time only shows a toast.
     */
    @Test
    public void groupIsCreatedWithAnIconFromTheIconDialogAndAFreeUsersSecondGroupIsRefused() {
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.card_add_group).performClick();
        TestSupport.idle();
        // The group dialog is looked up by the fragment tag "xx", the tag under which it is shown.
        DialogFragment groupDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("xx");
        AlertDialog dialog = (AlertDialog) groupDialog.getDialog();
        ImageView icon = dialog.findViewById(R.id.dialog_new_group_icon);

        icon.performClick();
        TestSupport.idle();
        // The icon dialog is a child fragment of the group dialog, so it is looked up in the group
        // dialog's child fragment manager, not the activity's.
        IconDialog iconDialog = (IconDialog) groupDialog.getChildFragmentManager().findFragmentByTag("icon_dialog");
        GridLayout grid = TestSupport.views(iconDialog.getDialog().getWindow().getDecorView(), GridLayout.class).get(0);
        grid.getChildAt(0).performClick();
        TestSupport.idle();
        assertNull(groupDialog.getChildFragmentManager().findFragmentByTag("icon_dialog"));

        ((EditText) dialog.findViewById(R.id.dialog_new_group_et)).setText("Home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        List<IGroup> groups = DbAdapterAll.groupAll(activity);
        assertEquals(1, groups.size());
        IGroup home = groups.get(0);
        assertEquals("Home", home.getTitle());
        // Saving the group also makes it the selected group and puts its title on the toolbar.
        assertEquals(home.getId(), Global.getGroupSet(activity));
        assertEquals("Home", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // the picked icon, not the default 471, is stored and was shown in the dialog
        assertNotEquals(471, home.getIcon());
        // The stored icon id is resolved through IconHelper, and the color of that drawable is
        // compared with the drawable in the dialog's ImageView, so the stored icon and the shown
        // icon match.
        GradientDrawable stored = (GradientDrawable) IconHelper.getInstance(activity).getIcon(home.getIcon()).getDrawable(activity);
        assertEquals(stored.getColor(), ((GradientDrawable) icon.getDrawable()).getColor());

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.card_add_group).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.premium_group_first), TestSupport.lastToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1, DbAdapterAll.groupAll(activity).size());
    }

    /**
     * The group dialog stays attached to the right group after recreate(): saving it renames the
     * existing group instead of adding a second one.
     */
    @Test
    public void groupDialogStillEditsItsGroupAfterTheScreenIsRecreated() {
        // The group is stored before the activity starts, so the drawer already shows its edit
        // button.
        TestSupport.group(RuntimeEnvironment.getApplication(), "Home");
        // AsyncTasks run straight away on the calling thread, so their results are in place before
        // the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        controller.get().findViewById(R.id.i_group_edit).performClick();
        TestSupport.idle();

        controller.recreate();
        TestSupport.idle();
        DialogFragment groupDialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("xx");
        AlertDialog dialog = (AlertDialog) groupDialog.getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_new_group_et)).setText("House");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        List<IGroup> groups = DbAdapterAll.groupAll(controller.get());
        assertEquals(1, groups.size());
        assertEquals("House", groups.get(0).getTitle());
    }

    /**
     * A free user taps the premium button, the purchase flow starts for Global.PREMIUM_SINGLE_ID,
     * and a cancelled result leaves premium off with the button still shown.
     */
    @Test
    public void buyButtonStartsThePurchaseFlowAndPremiumStaysOff() {
        Application app = RuntimeEnvironment.getApplication();
        UnpaidStore store = new UnpaidStore(app);
        // Any bindService call with the billing BIND intent, set to the store's package, connects
        // to the UnpaidStore binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        MainActivity activity = TestSupport.startMain();

        activity.findViewById(R.id.btn_get_premium).performClick();
        TestSupport.idle();
        assertEquals(Global.PREMIUM_SINGLE_ID, store.requestedSku);
        // The buy intent from getBuyIntent is launched as an intent sender for a result; its
        // request code is reused below to deliver the cancellation.
        ShadowActivity.IntentSenderRequest flow = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(flow);

        // the user leaves the store's purchase screen without paying
        shadowOf(activity).callOnActivityResult(flow.requestCode, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertFalse(Global.isPremium(activity));
        assertNotNull(activity.findViewById(R.id.btn_get_premium));
    }

    /** A store that knows no purchase of this user and hands out a buy screen. */
    static class UnpaidStore extends IInAppBillingService.Stub {
        private final Context context;
        /**
         * Holds the SKU passed to the last getBuyIntent call, read by the test.
         */
        String requestedSku;

        UnpaidStore(Context context) {
            this.context = context;
        }

        private static Bundle ok() {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            return b;
        }

        @Override public int isBillingSupported(int v, String pkg, String type) { return 0; }
        @Override public int isBillingSupportedExtraParams(int v, String pkg, String type, Bundle extra) { return 1; }
        @Override public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) { return ok(); }
        @Override public int consumePurchase(int v, String pkg, String token) { return 0; }
        @Override public int stub(int v, String pkg, String type) { return 0; }
        @Override public Bundle getPurchaseHistory(int v, String pkg, String type, String token, Bundle extra) { return ok(); }
        /**
         * The replace and extra-params buy calls return null; the purchase test checks only the
         * call that goes through getBuyIntent.
         */
        @Override public Bundle getBuyIntentToReplaceSkus(int v, String pkg, List<String> old, String sku, String type, String payload) { return null; }
        @Override public Bundle getBuyIntentExtraParams(int v, String pkg, String sku, String type, String payload, Bundle extra) { return null; }

        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = ok();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        /**
         * Records the requested SKU and returns a PendingIntent that opens an empty Intent, so the
         * activity has a buy screen to launch.
         */
        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            requestedSku = sku;
            Bundle b = ok();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }
}
