/*
 * Robolectric tests of MySplash's update check. Each test writes a server file with Phone.server,
 * builds the splash alone and idles the looper once. It then checks the dialog the splash showed
 * and where that dialog's buttons lead. With no dialog, or on No, the splash starts MyActivity and
 * finishes; Yes sends the store details Intent instead.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Builds only MySplash, so any dialog or started Intent comes from the splash; one idle lets
     * its posted work run.
     */
    private static MySplash startSplash(String serverFile) {
        Phone.prepare(serverFile);
        MySplash splash = Robolectric.buildActivity(MySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void newerVersionAsksAndNoOpensTheMainScreen() throws Exception {
        // A dialog is shown for version 22, so it counts as newer than the installed one; the
        // empty ads value adds no apps.
        MySplash splash = startSplash(Phone.server("22", "0", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnNo).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.btnNo).performClick();

        assertEquals(MyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void yesSendsTheStoreIntentAndEndsTheSplashEvenWithNoStoreApp() throws Exception {
        MySplash splash = startSplash(Phone.server("22", "0", ""));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=selletor.mydeviceinfo", store.getDataString());
        // Only the store Intent was started; no MyActivity follows it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // With checkActivities on, starting an Intent that no activity resolves throws, as on a
        // phone without the store; the splash must still finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        splash = startSplash(Phone.server("22", "0", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateHidesNo() throws Exception {
        startSplash(Phone.server("22", "1", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(View.GONE, dialog.findViewById(R.id.btnNo).getVisibility());
        assertEquals("OK, TAKE ME TO GOOGLE PLAY", ((Button) dialog.findViewById(R.id.btnYes)).getText().toString());
    }

    @Test
    public void emptyVersionOrFailedFetchGoesStraightOn() throws Exception {
        // An empty version and a cleared server file must both lead straight to MyActivity with no
        // dialog.
        String[] servers = {Phone.server("", "0", ""), null};
        for (String server : servers) {
            MySplash splash = startSplash(server);

            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(MyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }
}
