package selletor.mydeviceinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The phone's part for the start and the tests: the store's billing service and the remote config server. */
final class Phone {
    static final Intent BILLING_BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    static StandInBillingService prepare(String remoteConfigFile) {
        Application application = RuntimeEnvironment.getApplication();
        StandInBillingService billing = new StandInBillingService(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(BILLING_BIND,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        if (remoteConfigFile == null) {
            System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        } else {
            System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, remoteConfigFile);
        }
        return billing;
    }

    /** Runs the main looper, and the threads that post to it, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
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
        waitUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        waitUntil(() -> activity.findViewById(R.id.tabs).getVisibility() == android.view.View.VISIBLE);
        return activity;
    }
}
