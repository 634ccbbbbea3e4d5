/*
 * Robolectric tests of the home page's list of apps. Phone.server writes a remote config file
 * whose ads key holds a JSON array of app entries, and the app is launched. The tests then inspect
 * the home fragment's pager, which leaves out apps already installed on the device and hides
 * itself when the list can't be parsed or the user is premium.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selletor.mydeviceinfo.preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Three complete entries; the first test installs the second one, so two pages are left.
     */
    private static final String ADS = "[" + app("com.example.one", "One") + "," + app("com.example.two", "Two") + ","
            + app("com.example.three", "Three") + "]";

    /**
     * Builds one list entry with every key used here; the second test's entry, which has an id
     * alone, is the one that fails to parse.
     */
    private static String app(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"description\":\"d\",\"about\":\"a\","
                + "\"color\":\"#BBDEFB\",\"logo\":\"\"}";
    }

    // The home page once its list has been read off the main thread.
    private static View home() {
        View home = Phone.showPage(Phone.launch(), 0);
        // There is no condition to wait for, so waitUntil just keeps idling the main looper for
        // half a second (500,000,000 ns) while the other thread's results are posted.
        long end = System.nanoTime() + 500_000_000L;
        Phone.waitUntil(() -> System.nanoTime() > end);
        return home;
    }

    @Test
    public void listedAppsNotInstalledArePagedAndOpenTheStore() throws Exception {
        Phone.prepare(Phone.server("21", "0", ADS));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.two";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        View home = home();
        ViewPager pager = home.findViewById(R.id.pagerHome);
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewAds).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());

        // With Two installed, the list is One, Three, so the second child holds Three.
        View page = pager.getChildAt(1);
        assertEquals("Three", ((TextView) page.findViewById(R.id.tvAppName)).getText().toString());
        page.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.three", store.getDataString());
    }

    @Test
    public void unparsableListOrPremiumHidesThePager() throws Exception {
        Phone.prepare(Phone.server("21", "0", "[{\"id\":\"com.example.one\"}]"));
        assertEquals(View.GONE, home().findViewById(R.id.viewAds).getVisibility());

        // Prepared again so that the second launch reads a valid list; only the premium flag now
        // hides the pager, and no adapter is ever set.
        Phone.prepare(Phone.server("21", "0", ADS));
        new PreferenceStore(RuntimeEnvironment.getApplication()).setPremiumUser(true);
        View home = home();
        assertEquals(View.GONE, home.findViewById(R.id.viewAds).getVisibility());
        assertNull(((ViewPager) home.findViewById(R.id.pagerHome)).getAdapter());
    }
}
