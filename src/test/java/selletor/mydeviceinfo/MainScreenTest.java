/*
 * Robolectric tests of MyActivity's main screen after the splash: the tabs, the drawer's purchase
 * item, the banner, a billing failure, the retry button, interstitial ads, the drawer on back, and
 * the rating prompt shown on leaving. Most tests go through Phone.prepare and Phone.launch. Tests
 * that need a state at start write it to PreferenceStore between those two calls.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import selletor.mydeviceinfo.preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void splashOpensTheTabsWithPurchaseAndBanner() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(11, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHomeWithoutData).getVisibility());
        MenuItem purchase = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_purchase);
        assertEquals("Buy Premium", purchase.getTitle().toString());
        // The banner is added at run time as the first child of the adView container; a billing
        // failure or a premium user leaves the container empty, as the other tests check.
        assertTrue(((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void billingThatCannotBeSetUpLeavesNoTabs() {
        Phone.prepare("stubs/remote-config.properties");
        // Binding to BILLING_BIND now fails, so Phone.launch can't be used: it would fail after
        // waiting ten seconds for tabs that never show. MyActivity is built directly instead, and
        // the looper is idled once.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Phone.BILLING_BIND.getAction());
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHomeWithoutData).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void retryShowsTheProgressAndHidesThePager() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();

        // The looper is not idled after the click, so the checks see the views just as the click
        // handler left them.
        activity.findViewById(R.id.btnTryAgain).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pBarMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnTryAgain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void interstitialShowsOnlyWhereItsFlagsAllowAndOnce() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();
        assertTrue(activity.adLoaded);
        InterstitialAd first = activity.interstitialAd;

        // A changed instance shows that the ad was shown, closed and reloaded. Visiting 3 then 5
        // changes it twice; visiting both again keeps the third instance, so each page shows the
        // ad at most once.
        Phone.showPage(activity, 3);
        InterstitialAd second = activity.interstitialAd;
        assertNotSame("showing and closing the ad loads the next one", first, second);

        Phone.showPage(activity, 5);
        InterstitialAd third = activity.interstitialAd;
        assertNotSame(second, third);

        Phone.showPage(activity, 3);
        Phone.showPage(activity, 5);
        assertSame(third, activity.interstitialAd);
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // The toolbar's home button opens the drawer; the slide only ends once settle has run its
        // frames.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    // Drives the drawer's slide, frame by frame, as drawing does on the phone.
    private static void settle(DrawerLayout drawer) {
        // 100 frames of 16 ms give 1.6 s of clock time, well over the drawer's settle time.
        // computeScroll is called by hand because the test draws no frames, and drawing is where
        // it is normally called.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void ratingPromptButtonsStoreTheChoiceAndLeave() {
        // Buttons and expected rated flags line up by index. Each round sets rated to false and
        // launches afresh, because the previous round's choice stays in PreferenceStore.
        int[] buttons = {R.id.btnClearYes, R.id.btnClearDone, R.id.btnClearNo};
        boolean[] handled = {true, true, false};
        for (int i = 0; i < buttons.length; i++) {
            Phone.prepare("stubs/remote-config.properties");
            new PreferenceStore(RuntimeEnvironment.getApplication()).setRated(false);
            MyActivity activity = Phone.launch();
            activity.onBackPressed();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());

            prompt.findViewById(buttons[i]).performClick();

            assertEquals(handled[i], new PreferenceStore(activity).isRated());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void onceHandledBackLeavesAtOnce() {
        Phone.prepare("stubs/remote-config.properties");
        // A stored rated flag skips the prompt, so back finishes the activity at once.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setRated(true);
        MyActivity activity = Phone.launch();

        activity.onBackPressed();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
