/*
 * Helpers shared by these tests to set up the app's surroundings and drive it. prepare must run
 * before any activity is built. launch runs MySplash to its end and builds MyActivity from the
 * Intent the splash started, polling through waitUntil. waitUntil keeps idling the main looper
 * while background threads post to it. server writes the file that prepare takes, and showPage
 * turns the main pager.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.StandInBillingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The phone's part for the start and the tests: the store's billing service, the remote config
 * server and the battery's sticky broadcast.
 */
final class Phone {
    /**
     * The bind Intent must match both this action and this package; MainScreenTest reuses the
     * action to make binding fail.
     */
    static final Intent BILLING_BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    static StandInBillingService prepare(String remoteConfigFile) {
        Application application = RuntimeEnvironment.getApplication();
        // A new service on each call, so purchases added by an earlier call are not owned; it is
        // returned so a test can add purchases before launch.
        StandInBillingService billing = new StandInBillingService(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(BILLING_BIND,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // Sent sticky, so a receiver registered later still gets it at once; level 50 of scale 100
        // is a half charge.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Null clears the property so that no server file is set; UpdateCheckTest expects the
        // splash then to go straight to the main screen.
        if (remoteConfigFile == null) {
            System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        } else {
            System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, remoteConfigFile);
        }
        return billing;
    }

    /** Runs the main looper, and the threads that post to it, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // 10,000,000,000 ns is a ten-second limit; the 10 ms sleep below lets other threads run
        // and post to the looper.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idling first runs whatever the other threads have posted since the last check,
            // before the condition reads the result.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("The app did not get there in time.");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches MySplash as the launcher does and follows its Intent into the main screen. */
    static MyActivity launch() {
        MySplash splash = Robolectric.buildActivity(MySplash.class).setup().get();
        // UpdateCheckTest shows the splash finishes once it has started the main screen. The
        // started Intent is then given to MyActivity, so it keeps any extras the splash added.
        waitUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        // Visible tabs mark the main screen as ready; a billing bind that fails leaves them gone,
        // and launch then fails on the time limit.
        waitUntil(() -> activity.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** A stand-in server file with the splash's four keys. */
    static String server(String version, String forced, String ads) throws IOException {
        File file = File.createTempFile("remote-config", ".properties");
        file.deleteOnExit();
        // Properties text with one key per line; the ads value goes in raw, so it must hold no
        // line break.
        String properties = "my_device_info_android_version=" + version + "\n"
                + "my_device_info_android_version_forceful=" + forced + "\n"
                + "my_device_info_android_version_info=test\n"
                + "my_device_info_android_version_ads=" + ads + "\n";
        Files.write(file.toPath(), properties.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Moves the main screen's pager to a page and gives back that page's view. */
    static View showPage(MyActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>. A
        // page's view is only found once the adapter has created it, which the idle above allows.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }
}
