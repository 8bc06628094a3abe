/*
 * Main screen. It first shows a loading layout and runs InitDbTask; dbInitFinished, the step after
 * database setup, then inflates the real layout with the toolbar, a group drawer, a two-tab pager
 * (meters overview and usage) and a banner ad for non-premium users. reloadEntries rebuilds the
 * drawer and asks both fragments to rebuild; this happens after a group is picked, after the meter
 * editor returns and after a purchase. BillingProcessor keeps the premium flag in Mem in step with
 * the owned purchases. onActivityResult routes results to billing, the Drive adapter, the
 * file-chooser import and the meter editor, and counts results to decide when to suggest a rating.
 */
package com.renravel.juicecounter.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.maltaisn.icondialog.IconHelper;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.database.InitDbTask;
import com.renravel.juicecounter.group.DialogNewGroup;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.info.ActivityInfo;
import com.renravel.juicecounter.lib.BeautifulToast;
import com.renravel.juicecounter.lib.DialogPremium;
import com.renravel.juicecounter.lib.GoogleDriveAdapter;
import com.renravel.juicecounter.lib.IEHelper;
import com.renravel.juicecounter.lib.IEType;
import com.renravel.juicecounter.lib.MeterEntryReloadable;
import com.renravel.juicecounter.meter.ActivityMeterEdit;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.juicecounter.start.FragmentStartOverview;
import com.renravel.juicecounter.start.FragmentStartUsage;
import com.renravel.vlib.sys.Mem;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class MainActivity extends AppCompatActivity implements MeterEntryReloadable {

    private String TAG = "xx_MainActivity";

    private ViewPager viewPager;
    private Toolbar toolbar;

    /**
     * Both fragments are set in dbInitFinished and stay null until then, which reloadEntries
     * checks for.
     */
    private FragmentStartOverview fragmentStartOverview;
    private FragmentStartUsage fragmentStartUsage;
    private GoogleDriveAdapter googleDriveAdapter;

    private AdView adView;

    private BillingProcessor billingProcessor;
    private boolean billingEnabled;

    /**
     * Request code for the file chooser; the meter editor uses 7477 directly.
     */
    private static final int FILE_REQUEST_CODE = 1001;

    /**
     * Handed to InitDbTask as a weak reference, so the background task does not keep the activity
     * from being garbage-collected.
     */
    private WeakReference<MainActivity> wrActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout stays on screen until dbInitFinished replaces it.
        setContentView(R.layout.activity_loading);
        // Billing is set up before the database work, so the processor already exists when the
        // drawer's buy button can first call startBilling.
        enableBilling();

        // Only logged here; Global.noLimitsToAddValues reads the same key with a default of 3.
        int li = Mem.get(this, Global.MEM_LI, -1);
        Log.d("xxxxxxxxxx", "METERS_LI: " + li);
        wrActivity = new WeakReference<>(this);
        googleDriveAdapter = new GoogleDriveAdapter(MainActivity.this);
        new InitDbTask(wrActivity).execute();
    }

    /**
     * Builds the whole main UI by replacing the loading layout. reloadEntries also calls it when
     * the fragments are still null.
     */
    public void dbInitFinished(Integer ok){
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning false keeps menu items from being shown as selected; the group rows
                // added to the drawer handle their own clicks.
                return false;
            }
        });
        // A null tint keeps the icons' own colours.
        navigationView.setItemIconTintList(null);

        viewPager = findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // buildDrawer runs Global.setGroupDefault first, so the stored group id is valid before
        // the fragments are created and the pager is filled.
        buildDrawer();

        fragmentStartOverview = FragmentStartOverview.newInstance();
        // Tab order follows addFrag order: overview first, then usage.
        adapter.addFrag(fragmentStartOverview, getResources().getString(R.string.tab_meters));

        fragmentStartUsage = FragmentStartUsage.newInstance();
        adapter.addFrag(fragmentStartUsage, getResources().getString(R.string.tab_usage));

        viewPager.setAdapter(adapter);

        // Add AdView and initialize ads
        adView = findViewById(R.id.adMob);
        //ADS
        adView.setVisibility(View.GONE);
        // The banner starts hidden and only becomes visible once an ad loads, so a failed request
        // leaves no gap; premium users never request an ad.
        if(!Global.isPremium(this)){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

            });
            adView.loadAd(adRequest);
        }


    }

    /**
     * Rebuilds the drawer from scratch. It sets the toolbar title to the current group's title, or
     * to the app name when there is none, then adds one row per group, a premium row and an info
     * link. removeAllViews clears the list first, so repeated calls do not duplicate rows.
     */
    private void buildDrawer(){
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Global.setGroupDefault(this);
        if(Global.getGroupSet(this) != null){
            getSupportActionBar().setTitle(Global.getGroupSetObj(this).getTitle());
        }else{
            getSupportActionBar().setTitle(R.string.app_name);
        }

        //add groups
        LinearLayout ll = findViewById(R.id.main_drawer_group_list);
        ll.removeAllViews();
        LinearLayout addgroup = findViewById(R.id.card_add_group);
        addgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Free users may create a group only while none exists.
                if(!isMoreGroupsOK()){
                    BeautifulToast.yellowToast(MainActivity.this, R.string.premium_group_first);
                    return;
                }
                // A null group means the dialog creates a new one; the edit icon below passes the
                // existing group instead.
                DialogNewGroup group = new DialogNewGroup(MainActivity.this, null);
                group.show(getSupportFragmentManager(), "xx");
            }
        });
        IconHelper iconHelper = IconHelper.getInstance(this);
        // Group icons below come from IconHelper. Until its data is loaded they keep the layout's
        // image, and the drawer is built again once it is.
        if (!iconHelper.isDataLoaded()) {
            iconHelper.addLoadCallback(new IconHelper.LoadCallback() {
                @Override
                public void onDataLoaded() {
                    buildDrawer();
                }
            });
        }
        // Rows follow groupAll order, the same order Global.getGroupActiveNumber counts positions
        // in.
        for(final IGroup ig : DbAdapterAll.groupAll(this)){
            View item = LayoutInflater.from(this).inflate(R.layout.i_group_item, null);
            //fill
            TextView txt = item.findViewById(R.id.i_group_txt);
            txt.setText(ig.getTitle());
            ImageView img = item.findViewById(R.id.i_group_img);
            // A missing or unknown icon only prints the exception and keeps the layout's image, so
            // one bad group does not stop the list from being built.
            try {
                img.setImageDrawable(IconHelper.getInstance(this).getIcon(ig.getIcon()).getDrawable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView edit = item.findViewById(R.id.i_group_edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogNewGroup group = new DialogNewGroup(MainActivity.this, ig);
                    group.show(getSupportFragmentManager(), "xx");
                }
            });
            //item click
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped group as current; reloadEntries then rebuilds the title,
                    // the drawer and both tabs for that group.
                    Global.setGroup(MainActivity.this, ig.getId());
                    drawer.closeDrawers();
                    reloadEntries();
                }
            });

            ll.addView(item);
        }


        // premium image etc
        if(Global.isPremium(this)){
            ll.addView(LayoutInflater.from(this).inflate(R.layout.i_yes_premium, null));
        }else{
            // Free users get a buy button in place of the premium badge, and the button starts the
            // purchase flow.
            View v = LayoutInflater.from(this).inflate(R.layout.i_get_premium, null);
            ll.addView(v);
            Button btn = v.findViewById(R.id.btn_get_premium);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Rollbar.instance().info("Buy Premium Clicked");
                    startBilling();
                }
            });
        }
        //info
        View info_link = LayoutInflater.from(this).inflate(R.layout.i_app_info_link, null);
        LinearLayout info_ll = info_link.findViewById(R.id.main_info_ll);
        // Opens the info screen; this link is added last, below the groups and the premium row.
        info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(), ActivityInfo.class);
                startActivity(intent1);
            }
        });

        ll.addView(info_link);
    }

    /**
     * When there are no meters at all, highlights the add-meter menu button with a showcase
     * overlay.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // ShowCaseView
        List<IMeter> all = DbAdapterAll.meterGetAll(this);
        if(all == null || all.size() == 0){
            // Posted to a Handler so the lookup runs after the current menu preparation; if the
            // menu item view still cannot be found, the showcase is skipped.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final View v = findViewById(R.id.menu_add_new_meter);
                    if(v == null){
                        return;
                    }
                    FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(MainActivity.this)
                            .focusOn(v)
                            .title(getString(R.string.inview_add_first_meter))
                            .titleStyle(R.style.MyTitleStyle, Gravity.CENTER)
                            .enableAutoTextPosition()
                            .build();
                    fancyShowCaseView.show();
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action first needs a current group. Adding or file-importing meters also respects
        // the free meter limit, and Drive import needs premium.
        switch (item.getItemId()) {
            case R.id.menu_add_new_meter:{
                //check if groups are there
                if(Global.getGroupSet(this) == null){
                    BeautifulToast.yellowToast(this, R.string.create_group_first);
                    return true;
                }
                if(!isMoreMetersOK()){
                    BeautifulToast.yellowToast(this, R.string.error_upgrade_more_meters);
                    return true;
                }
                // Request code 7477 makes onActivityResult reload the lists when the editor
                // returns.
                startActivityForResult(new Intent(getApplicationContext(), ActivityMeterEdit.class), 7477);
                return true;
            }
            case R.id.menu_drive_import:{
                //check if groups are there
                if(Global.getGroupSet(this) == null){
                    BeautifulToast.yellowToast(this, R.string.create_group_first);
                    return true;
                }
                //premium check
                if (!Global.isPremium(MainActivity.this)) {
                    DialogPremium.show(MainActivity.this);
                    return true;
                }
                // The sign-in result comes back through onActivityResult, which forwards every
                // result to googleDriveAdapter.
                IEType ieType = new IEType(IEType.DIST_DRIVE, IEType.TYPE_JSON, null, false);
                googleDriveAdapter.signInWithCode(GoogleDriveAdapter.RC_SIGN_IN_TO_READ, ieType);
                return true;
            }
            case R.id.menu_file_import:{
                //check if groups are there
                if(Global.getGroupSet(this) == null){
                    BeautifulToast.yellowToast(this, R.string.create_group_first);
                    return true;
                }
                if(!isMoreMetersOK()){
                    BeautifulToast.yellowToast(this, R.string.error_upgrade_more_meters);
                    return true;
                }
                openFileChooser();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Free users may add a meter only while they have fewer than 3: with 2 meters this passes,
     * with 3 it fails. The limit here is fixed rather than read from MEM_LI.
     */
    private boolean isMoreMetersOK(){
        if(Global.isPremium(this)){
            return true;
        }else{
            List<IMeter> all = DbAdapterAll.meterGetAll(this);
            if(all.size() < 3){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Free users get one group: this returns true only while the database has none.
     */
    private boolean isMoreGroupsOK(){
        if(Global.isPremium(this)){
            return true;
        }else{
            List<IGroup> all = DbAdapterAll.groupAll(this);
            return all.size() <= 0;
        }
    }

    private void openFileChooser(){
        Intent chooseFileIntent = new Intent(getApplicationContext(), FileChooser.class);
        // The chooser takes its selection mode as an enum ordinal.
        chooseFileIntent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
        startActivityForResult(chooseFileIntent, FILE_REQUEST_CODE);
        return;
    }

    // Results from billing, Google Drive, the file chooser and the meter editor
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "requestCode: " + requestCode);
        // Billing gets the first look at each result; the superclass handler runs only for results
        // that billing does not claim.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        // Every result is also offered to the Drive adapter, whatever the request code.
        googleDriveAdapter.fromActivityResult(requestCode, resultCode, data);
        // data is null when the chooser is cancelled.
        if(requestCode == FILE_REQUEST_CODE && data != null && resultCode == RESULT_OK) {
            // Imports the chosen file as JSON; a false return shows the error toast instead of the
            // success toast.
            if(IEHelper.createFromFile(this, this, data.getData(), null, IEType.TYPE_JSON) == false){
                BeautifulToast.redToast(this, R.string.error_swr);
            }else{
                BeautifulToast.greenToast(this, R.string.toast_imported);
            }
        }
        if(requestCode == 7477){
            // reload list after meter edit
            reloadEntries();
        }

        // suggest rating every fourth result until rated
        int rated = Mem.get(this, "rated", 0);
        // selected counts every activity result, starting from 1, and is incremented after the
        // check. So while rated stays 0, the prompt appears on the 4th, 8th, 12th result: the
        // first result reads 1 and stores 2, and the fourth reads 4, which passes the % 4 test.
        int selected = Mem.get(this, "selected", 1);
        if(rated == 0 && selected % 4 == 0){
            DialogRatingSuggestion rateme = new DialogRatingSuggestion(this, Global.URL_APP);
            rateme.show();
        }
        Mem.set(this, "selected", selected + 1);
    }

    /**
     * If the fragments were never created, dbInitFinished runs first to build the UI and a warning
     * is reported, so the rebuild calls below have fragments to act on.
     */
    @Override
    public void reloadEntries() {
        if(fragmentStartOverview == null || fragmentStartUsage == null){
            dbInitFinished(0);
            Rollbar.instance().warning("MainActivity: fragments null");
        }
        buildDrawer();
        fragmentStartOverview.rebuildView();
        fragmentStartUsage.rebuildView();
    }

    // ####################################################### BILLING
    private void enableBilling(){
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            billingEnabled = true;
        }
        // The handler callbacks drive premium state: a completed purchase shows a toast and
        // reloads the screen, and initialization syncs the stored flag with owned purchases.
        billingProcessor = new BillingProcessor(this, getString(R.string.sys_billing_key), new BillingProcessor.IBillingHandler() {

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.d("Billing", "onProductPurchased: " + productId);
                BeautifulToast.greenToast(MainActivity.this, R.string.billing_restart);
                reloadEntries();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                if(error != null){
                    error.printStackTrace();
                }
                BeautifulToast.redToast(MainActivity.this, R.string.billing_error);
            }

            @Override
            public void onBillingInitialized() {
                Log.d("Billing", "onBillingInitialized");
                // Owned purchases are refreshed before isPurchased is checked. The Mem flag is
                // written only when it differs, so the stored flag follows the purchase record in
                // both directions, granting or removing premium.
                billingProcessor.loadOwnedPurchasesFromGoogle();
                boolean purchased = billingProcessor.isPurchased(Global.PREMIUM_SINGLE_ID);
                Log.d("Billing", "Is Purchased:" + purchased);
                if(purchased != Global.isPremium(MainActivity.this)){
                    Global.setPremium(MainActivity.this, purchased);
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }
        });
    }

    public BillingProcessor getBillingProcessor(){
        return billingProcessor;
    }

    /**
     * Starts the purchase of PREMIUM_SINGLE_ID. The result passes through
     * billingProcessor.handleActivityResult in onActivityResult to the handler set up in
     * enableBilling.
     */
    public void startBilling(){
        BillingProcessor bp = getBillingProcessor();
        if(bp != null){
            bp.purchase(this, Global.PREMIUM_SINGLE_ID);
        }else{
            Rollbar.instance().warning("Billing Processor NULL");
        }
    }


    //##################################################### MISC
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
        /**
         * Because super is not called, the state adapter never removes these fragments, so the
         * instances MainActivity holds stay attached when the user swipes away from them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // fragments are kept, nothing is destroyed
        }
    }
}
