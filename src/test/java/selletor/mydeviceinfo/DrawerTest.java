/*
 * Robolectric tests of the navigation drawer's menu. Each test prepares the surroundings with
 * Phone.prepare and runs the splash through to MyActivity with Phone.launch. It then fires a menu
 * item by id and checks either the Intent the activity started or the dialog it showed. Each
 * select call consumes one started Intent, so the order of the calls pairs every assertion with
 * its own item.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selletor.mydeviceinfo.preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static Menu drawerMenu(MyActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Fires the item as a tap would and returns the next Intent the activity started, or null if
     * the item started none; the shadow removes an Intent from its queue once it is read.
     */
    private static Intent select(MyActivity activity, int item) {
        drawerMenu(activity).performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachItemSendsItsIntent() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();

        Intent moreApps = select(activity, R.id.nav_menu_apps_more);
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertTrue(moreApps.getDataString().startsWith("market://search?q=pub:"));
        assertTrue(select(activity, R.id.nav_menu_contact).getDataString().startsWith("mailto:"));
        assertTrue(select(activity, R.id.nav_menu_developer).getDataString()
                .startsWith("https://play.google.com/store/apps/developer?id="));
        assertEquals("market://details?id=selletor.mydeviceinfo", select(activity, R.id.nav_menu_rate).getDataString());
        Intent share = select(activity, R.id.nav_menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share item wraps an ACTION_SEND Intent in a chooser, so the shared text is found in
        // the chooser's EXTRA_INTENT, not in the chooser itself.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=selletor.mydeviceinfo"));
    }

    @Test
    public void purchaseOpensThePremiumDialog() {
        Phone.prepare("stubs/remote-config.properties");
        MyActivity activity = Phone.launch();

        // Purchase opens a dialog rather than an activity, so no Intent is queued and select gives
        // null.
        assertNull(select(activity, R.id.nav_purchase));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("UPGRADE NOW", ((Button) dialog.findViewById(R.id.btnPurchase)).getText().toString());
    }

    @Test
    public void premiumUserSeesOtherWordsAndTheButtonOnlyCloses() {
        Phone.prepare("stubs/remote-config.properties");
        // Written before launch, so the activity already sees a premium user when it builds the
        // dialog.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setPremiumUser(true);
        MyActivity activity = Phone.launch();

        select(activity, R.id.nav_purchase);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog.findViewById(R.id.btnPurchase);
        assertEquals("OKAY", button.getText().toString());
        button.performClick();

        assertFalse(dialog.isShowing());
        // For a premium user the button only dismisses the dialog and starts no buy IntentSender,
        // unlike the UPGRADE NOW path that PurchaseTest covers.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
