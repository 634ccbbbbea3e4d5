/*
 * Robolectric tests of the premium purchase flow over StandInBillingService. Tapping the drawer's
 * purchase item and then UPGRADE NOW gets a buy intent, which the activity starts as an
 * IntentSender request. The result is fed back by calling onActivityResult directly. On cancel, or
 * on a purchase whose signature does not verify, the activity shows a toast, keeps the Buy Premium
 * title and leaves the stored flag off.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.vending.billing.StandInBillingService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selletor.mydeviceinfo.preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Purchase data as a JSON string; the same string is owned at launch in one test and returned
     * as a buy result there too.
     */
    private static final String PREMIUM = "{\"productId\":\"premium\",\"developerPayload\":\"MANSETA_PAYLOAD_STRING\"}";

    private static Menu drawerMenu(MyActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static MenuItem purchaseItem(MyActivity activity) {
        return drawerMenu(activity).findItem(R.id.nav_purchase);
    }

    /**
     * Needs a user who is not premium, since for a premium user the dialog button only closes the
     * dialog.
     */
    private static void upgrade(MyActivity activity) {
        drawerMenu(activity).performIdentifierAction(R.id.nav_purchase, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPurchase).performClick();
    }

    private static void assertNotPremium(MyActivity activity) {
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Buy Premium", purchaseItem(activity).getTitle().toString());
        assertFalse(new PreferenceStore(activity).isPremiumUser());
    }

    @Test
    public void upgradeStartsTheBuyIntentAndCancelEndsNotPremium() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();

        upgrade(activity);
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(buy);
        // The activity starts the buy intent with request code 10111 and must be given the same
        // code back in onActivityResult.
        assertEquals(10111, buy.requestCode);

        activity.onActivityResult(10111, Activity.RESULT_CANCELED, null);
        assertNotPremium(activity);
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsNotOwned() {
        StandInBillingService billing = Phone.prepare("stubs/remote-config.properties");
        // Owned at launch with a signature that does not verify, so the purchase query at start
        // must not make the user premium.
        billing.addPurchase(PREMIUM, "c2lnbmF0dXJl");
        MyActivity activity = Phone.launch();
        assertEquals("Buy Premium", purchaseItem(activity).getTitle().toString());

        upgrade(activity);
        // Shaped as a successful store result: response code 0 with the purchase data and
        // signature extras. It is still refused because the signature does not verify.
        activity.onActivityResult(10111, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PREMIUM)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertNotPremium(activity);
    }

    @Test
    public void secondLaunchWhileOneIsPendingIsRefused() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();

        upgrade(activity);
        ShadowActivity.IntentSenderRequest first = shadowOf(activity).getLastIntentSenderRequest();
        // The first buy intent never came back through onActivityResult, so this second flow is
        // refused with a toast and starts no new request.
        upgrade(activity);

        assertEquals("Purchase flow in progress. Restart the app", ShadowToast.getTextOfLatestToast());
        assertEquals(first, shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void storedPremiumUserGetsPremiumAndNoAds() {
        Phone.prepare("stubs/remote-config.properties");
        // Stored before launch: the activity shows the verified icon and title at start, and never
        // adds the banner or creates an interstitial.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setPremiumUser(true);
        MyActivity activity = Phone.launch();

        assertEquals("Premium", purchaseItem(activity).getTitle().toString());
        assertEquals(R.drawable.ic_verified_user, shadowOf(purchaseItem(activity).getIcon()).getCreatedFromResId());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
        assertNull(activity.interstitialAd);
    }
}
