/*
 * Hosts the main screen: a navigation drawer, a toolbar and a tab pager whose pages come from
 * TabPagerAdapter, with banner and interstitial ads loaded only when billing reports no premium
 * purchase. onCreate colors the drawer titles, starts BillingHelper setup and registers this
 * activity as its PurchaseListener. The pager itself is built later, in setupTabs, which
 * onInventoryQueried calls once the purchase state is known. Purchase results pass from
 * onActivityResult into BillingHelper and come back through onPurchaseFinished, which swaps the
 * premium menu title and icon. Leaving the screen is gated by a rating prompt unless the stored or
 * in-memory rated flag is already set.
 */
package selletor.mydeviceinfo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import selletor.mydeviceinfo.adapter.TabPagerAdapter;
import selletor.mydeviceinfo.billing.BillingHelper;
import selletor.mydeviceinfo.billing.PurchaseListener;
import selletor.mydeviceinfo.preferences.PreferenceStore;
import selletor.mydeviceinfo.utility.DebugLog;
import selletor.mydeviceinfo.utility.FormatUtils;
import selletor.mydeviceinfo.utility.NetworkChecker;

public class MyActivity extends AppCompatActivity implements View.OnClickListener,
        PurchaseListener {
    /**
     * adLoaded turns true when an interstitial finishes loading; the two pending flags start true
     * and are cleared once their page shows the ad, so pages 3 and 5 each trigger it at most once
     * per activity instance.
     */
    boolean adLoaded, pendingAdAtTabThree = true, pendingAdAtTabFive = true;
    /**
     * Replaced by a fresh instance each time the current interstitial is closed.
     */
    InterstitialAd interstitialAd;
    /**
     * Created in onCreate; receives the setup call, the purchase launch and forwarded activity
     * results.
     */
    private BillingHelper billingHelper;
    /**
     * Read from a string resource in onCreate and handed to billing setup.
     */
    private String licenseKey;
    /**
     * Holds whichever of the premium or rating dialogs was built last; their button handlers
     * dismiss through this field.
     */
    private Dialog dialog;
    /**
     * Set to this activity in onCreate, so dialogs built with it attach to the activity window.
     */
    private Context appContext;
    /**
     * pagerContainer is found by R.id.viewpager, the same view setupTabs later finds as the pager.
     */
    private View pagerContainer, aboutLogo;
    private View aboutLayout;
    private ProgressBar progressBar;
    private RelativeLayout noDataLayout;
    private TextView tryAgainButton;
    private ViewPager viewPager;
    /**
     * Preference-backed store queried for premium status and for the saved rated flag.
     */
    private PreferenceStore purchaseStore;
    private DrawerLayout drawerLayout;
    private ActionBar actionBar;
    /**
     * In-memory rated flag; lets back exit for the rest of this instance even when the saved flag
     * was written false.
     */
    private boolean rated;
    /**
     * Created in onCreate and dismissed when an interstitial finishes loading.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only by loadBannerAd, so it stays null when no banner was requested.
     */
    private FrameLayout adContainer;
    private MenuItem homeItem, shareItem, contactItem, appsMoreItem, developerItem,
            rateItem, secondaryItem, purchaseItem;
    private TabLayout tabLayout;
    /**
     * Page that setupTabs asks PageSwitchTask to open; set back to 0 after each switch.
     */
    private int pageIndex;

    // Switches the pager to the requested page once the background step is done.
    public class PageSwitchTask extends
            AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Returns the first argument unchanged, so onPostExecute on the main thread receives
            // the page index; execute needs at least one value.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where the ViewPager may be changed.
            viewPager.setCurrentItem(result);
            pageIndex = 0;
        }
    }

    /**
     * The adapter uses this activity's support fragment manager, so its page fragments are owned
     * by this activity.
     */
    private void setPagerAdapter(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(appContext,
                getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    /**
     * Each handled item closes the drawer before acting, so the action's result is not hidden
     * behind it.
     */
    private void setupNavigation(NavigationView navigationView) {
        navigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nav_home:
                                item.setChecked(true);
                                drawerLayout.closeDrawers();
                                updateMenuTitles();
                                break;
                            case R.id.nav_menu_apps_more:
                                drawerLayout.closeDrawers();
                                FormatUtils.openMoreApps(appContext);
                                break;
                            case R.id.nav_menu_contact:
                                drawerLayout.closeDrawers();
                                updateMenuTitles();
                                FormatUtils.contactUs(appContext);
                                break;
                            case R.id.nav_menu_developer:
                                drawerLayout.closeDrawers();
                                FormatUtils.openDeveloperPage(appContext);
                                break;
                            case R.id.nav_menu_rate:
                                drawerLayout.closeDrawers();
                                // Setting the in-memory flag lets back exit without the rating
                                // dialog for the rest of this instance.
                                rated = true;
                                FormatUtils.rateApp(appContext);
                                break;

                            case R.id.nav_menu_share:
                                drawerLayout.closeDrawers();
                                FormatUtils.shareApp(appContext);
                                break;
                            case R.id.nav_purchase:
                                drawerLayout.closeDrawers();
                                updateMenuTitles();
                                showPremiumDialog();
                                break;
                        }
                        // Returning true marks every selected item as handled, including ids the
                        // switch does not list.
                        return true;
                    }
                });
    }

    /**
     * Puts the screen in its loading state: spinner shown, retry button hidden, pager swapped for
     * the no-data layout.
     */
    private void showProgress(boolean isClicked) {
        progressBar.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Builds a new dialog on each call; its text and button label follow isPremiumUser at the time
     * it is shown.
     */
    private void showPremiumDialog(){
        dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps everything but width and height as the dialog
        // set them.
        lp.copyFrom(window.getAttributes());

        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView viewMessage = dialog.findViewById(R.id.tvDialogMessage);
        Button btnPurchase = dialog.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Premium status is checked again on click, so the "OKAY" button of a premium user
                // only closes the dialog.
                if(!purchaseStore.isPremiumUser()){
                    billingHelper.launchPurchaseFlow();
                }
            }
        });
        if(!purchaseStore.isPremiumUser()){
            viewMessage.setText("Upgrade to premium and enable following features and much more in the future.\n1. Remove all Ads permanently.\n2. All the upcoming new features in future.");
            btnPurchase.setText("UPGRADE NOW");
        }
        else{
            viewMessage.setText("You have already upgraded to premium. Enjoy the ad free app with exciting new upcoming features. Thank you for upgrading.");
            btnPurchase.setText("OKAY");
        }

        dialog.show();
    }

    /**
     * Clears the banner container after a purchase; the null check covers the case where no banner
     * was ever loaded.
     */
    private void resetPremiumIcon(){
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        purchaseItem.setIcon(getResources().getDrawable(
                R.drawable.ic_verified_user));
    }

    private void loadBannerAd() {
        // Each call creates a new AdView and adds it to the container found by R.id.adView.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner listener only logs events; the int passed to onAdFailedToLoad is the SDK's
        // error code.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                DebugLog.log("Ad", "Closed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                DebugLog.log("Ad", "Error" + i);
            }


            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                DebugLog.log("Ad", "LeftApp");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DebugLog.log("Ad", "Loaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DebugLog.log("Ad", "Opened");
            }
        });
    }

    /**
     * When the onAdClosed() callback fires, a new InterstitialAd and request replace the current one.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing an interstitial immediately requests the next one, so a later page can
                // show another ad object.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                progressDialog.dismiss();
                // Lets the pager's scroll handler show the interstitial once one has loaded.
                adLoaded = true;
            }
        });
    }

    /**
     * Rewraps each item's current title text in a color: home gets a fixed color value, apps-more
     * and purchase get black.
     */
    private void updateMenuTitles() {
        homeItem.setTitle(FormatUtils.colorText(appContext,
                homeItem.getTitle().toString(), -16737954));
        appsMoreItem
                .setTitle(FormatUtils.colorText(appContext,
                        appsMoreItem.getTitle().toString(), Color.BLACK));

        purchaseItem
                .setTitle(FormatUtils.colorText(appContext,
                        purchaseItem.getTitle().toString(), Color.BLACK));

    }

    /**
     * Swaps the no-data layout for the pager and tabs, attaches the adapter, links the tabs,
     * styles them and then moves to pageIndex.
     */
    private void setupTabs() {
        pagerContainer.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setPagerAdapter(viewPager);
        }
        // Creates one tab per adapter page, using the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.invalidate();

        DebugLog.log("TabSize", tabLayout.getTabCount() + "--");
        FormatUtils.styleTabs(appContext, tabLayout);
        // The switch is queued after the adapter is attached, so the requested index exists when
        // onPostExecute sets it.
        new PageSwitchTask().execute(pageIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            // i is the index of the leftmost visible page and this fires many times per swipe;
            // dragging from page 4 back toward 3 already reports i == 3, so the one-shot flags
            // stop repeated shows.
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // Non-premium users see the interstitial once on page 3 and once on page 5
                if(!purchaseStore.isPremiumUser()){
                    if(i == 3 && adLoaded && pendingAdAtTabThree) {
                        pendingAdAtTabThree = false;
                        interstitialAd.show();
                    }
                    if(i == 5 && adLoaded && pendingAdAtTabFive) {
                        pendingAdAtTabFive = false;
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }


        });

    }

    /**
     * Three buttons each dismiss the dialog, record a rated value and call onBackPressed again,
     * which then exits because a flag is set.
     */
    private void showRatingDialog() {
        dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_c_picker);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        Button btnRate = dialog.findViewById(R.id.btnClearYes);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FormatUtils.rateApp(appContext);
                purchaseStore.setRated(true);
                // Only the saved flag is set here, so the repeated back press exits through
                // isRated.
                onBackPressed();
            }
        });

        Button btnDone = dialog.findViewById(R.id.btnClearDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                purchaseStore.setRated(true);
                rated = true;
                onBackPressed();

            }
        });
        Button btnLater = dialog.findViewById(R.id.btnClearNo);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saving false means a later launch asks again, while rated = true lets this back
                // press finish the activity.
                purchaseStore.setRated(false);
                rated = true;
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * On success the banner is removed and the premium title and icon are shown; on failure "Buy
     * Premium" and the store icon return.
     */
    @Override
    public void onPurchaseFinished(boolean isSuccess, String message) {
        if(isSuccess)
            resetPremiumIcon();

        purchaseItem.setTitle(FormatUtils.colorText(appContext,
                isSuccess ? "Premium" : "Buy Premium", Color.BLACK));
        purchaseItem.setIcon(getResources().getDrawable(
                isSuccess ? R.drawable.ic_verified_user : R.drawable.ic_action_google_play));
    }

    /**
     * When isSuccess is true the premium title is shown and no ads are requested; otherwise the
     * buy title appears and ads load if a network is available.
     */
    @Override
    public void onInventoryQueried(boolean isSuccess, String message) {
        if(isSuccess) {
            purchaseItem.setTitle(FormatUtils.colorText(appContext,
                    "Premium", Color.BLACK));
            purchaseItem.setIcon(getResources().getDrawable(
                    R.drawable.ic_verified_user));

        }
        else {
            purchaseItem.setTitle(FormatUtils.colorText(appContext,
                    "Buy Premium", Color.BLACK));
            purchaseItem.setIcon(getResources().getDrawable(
                    R.drawable.ic_action_google_play));
            // Ads are requested only while connected; offline, no ad objects are created and the
            // interstitial flag stays false.
            if(NetworkChecker.isConnected(appContext)) {
                loadBannerAd();
                loadInterstitialAd();
            }
        }
        // The pager is built only from this callback, so the tabs stay hidden until billing
        // reports its inventory result.
        setupTabs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result so BillingHelper can complete the flow started by
        // launchPurchaseFlow.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: an open drawer closes first, then a set rated flag allows exit, and otherwise
     * the rating dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (purchaseStore.isRated() || rated) {
            super.onBackPressed();
        } else{
            showRatingDialog();
        }
    }

    /**
     * The try-again button is the only view registered with this listener, so a click shows the
     * loading state.
     */
    @Override
    public void onClick(View v) {
        showProgress(true);
    }

    /**
     * Views and menu items are looked up before billing setup starts, because the billing
     * callbacks change purchaseItem and call setupTabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity);

        appContext = this;

        purchaseStore = new PreferenceStore(appContext);
        purchaseStore.setRootInfo("");

        progressDialog = new ProgressDialog(appContext);
        progressDialog.setMessage("Loading...");

        FirebaseApp.initializeApp(this);
        // Initializes the ads SDK with the app id from resources before any ad is loaded.
        MobileAds.initialize(appContext, getResources().getString(R.string.admob_app_id));
        licenseKey = getResources().getString(R.string.license_key);

        billingHelper = new BillingHelper(this);

        pagerContainer = findViewById(R.id.viewpager);
        noDataLayout = findViewById(R.id.layoutHomeWithoutData);
        tryAgainButton = findViewById(R.id.btnTryAgain);
        tryAgainButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pBarMain);

        aboutLayout = findViewById(R.id.layoutAboutParse);
        aboutLogo = findViewById(R.id.ivAboutUsLogo);
        aboutLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabs);

        actionBar = getSupportActionBar();
        // Shows the menu icon as the home button; onOptionsItemSelected opens the drawer when it
        // is tapped.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupNavigation(navigationView);
        }

        homeItem = navigationView.getMenu().findItem(R.id.nav_home);
        purchaseItem = navigationView.getMenu().findItem(R.id.nav_purchase);
        purchaseItem.setTitle(FormatUtils.colorText(appContext,
                purchaseItem.getTitle().toString(), Color.BLACK));

        contactItem = navigationView.getMenu().findItem(R.id.nav_menu_contact);
        contactItem.setTitle(FormatUtils.colorText(appContext,
                contactItem.getTitle().toString(), Color.BLACK));
        appsMoreItem = navigationView.getMenu().findItem(R.id.nav_menu_apps_more);
        appsMoreItem.setTitle(FormatUtils.colorText(appContext,
                appsMoreItem.getTitle().toString(), Color.BLACK));
        shareItem = navigationView.getMenu().findItem(R.id.nav_menu_share);
        shareItem.setTitle(FormatUtils.colorText(appContext,
                shareItem.getTitle().toString(), Color.BLACK));
        rateItem = navigationView.getMenu().findItem(R.id.nav_menu_rate);
        rateItem.setTitle(FormatUtils.colorText(appContext,
                rateItem.getTitle().toString(), Color.BLACK));
        developerItem = navigationView.getMenu().findItem(R.id.nav_menu_developer);
        developerItem.setTitle(FormatUtils.colorText(appContext,
                developerItem.getTitle().toString(), Color.BLACK));
        secondaryItem = navigationView.getMenu().findItem(R.id.menuSecondary);
        secondaryItem.setTitle(FormatUtils.colorText(appContext,
                secondaryItem.getTitle().toString(), Color.BLACK));

        // The action bar title is colored white, unlike the black drawer titles.
        getSupportActionBar().setTitle(FormatUtils.colorText(appContext, "My Device Info", Color.WHITE));

        updateMenuTitles();
        homeItem.setTitle(FormatUtils.colorText(appContext,
                homeItem.getTitle().toString(), -16737954));
        // Setup uses the license key read above; its results arrive through the listener
        // registered on the next line.
        billingHelper.startSetup(licenseKey);
        billingHelper.setPurchaseListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // android.R.id.home is the toolbar's home button, which opens the drawer from the
                // start edge.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
