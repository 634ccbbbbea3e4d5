/*
 * Checks each device page against values planted in Robolectric's shadows before the page is
 * shown. Every launch goes through Phone.prepare with the stub remote config and then
 * Phone.launch. Pages are reached with Phone.showPage by tab position, so the positions here must
 * follow TabPagerAdapter's order, from 1 for model to 10 for Wi-Fi. Several tests launch again
 * within one test to show a second state, because values set after launch but before showPage
 * still appear on the page.
 */
package selletor.mydeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

    /**
     * Casts to TextView, so the id must name a TextView on that page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Prepares with the stub config before launching, as every test here does.
     */
    private static MyActivity launch() {
        Phone.prepare("stubs/remote-config.properties");
        return Phone.launch();
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void buildAndHardwarePagesShowWhatTheDeviceReports() throws Exception {
        // 420dpi falls in the xxhdpi bucket, which the display page reports as XXHDPI below.
        MyActivity activity = launch();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 bytes is 1 GiB, shown as Free: 1.00 GB.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Registers 1000 blocks, 400 free and 300 available, at the shadow's 4096-byte block.
        // Total is 4096000 bytes, or 3.91 MB, and available is 1228800 bytes, or 1.17 MB. Used is
        // total minus free: 600 blocks, or 2457600 bytes, which is 2.34 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);

        assertEquals(Build.MODEL, text(Phone.showPage(activity, 1), R.id.tvModel));
        View os = Phone.showPage(activity, 2);
        // The codename and SDK number are those of the SDK this test runs under, so changing that
        // SDK changes them.
        assertEquals("VANILLA_ICE_CREAM", text(os, R.id.tvOs));
        assertEquals("35", text(os, R.id.tvOsSdkVersion));
        assertEquals(Build.BOARD, text(Phone.showPage(activity, 3), R.id.tvBuildBoard));
        View display = Phone.showPage(activity, 4);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + " X "
                + activity.getResources().getDisplayMetrics().heightPixels, text(display, R.id.tvDisplaySize));
        assertEquals("Portrait", text(display, R.id.tvDisplayOrientation));
        assertEquals("XXHDPI", text(display, R.id.tvDisplayDensityType));
        // Both ABI fields are joined by a comma and space, as the CPU page lists them.
        assertEquals(Build.CPU_ABI + ", " + Build.CPU_ABI2, text(Phone.showPage(activity, 5), R.id.tvCpuInstructionSet));

        // The expected total comes from the host's /proc/meminfo in kB, times 1024, so this test
        // needs a system that has that file.
        Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+) kB")
                .matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(memTotal.find());
        long total = Long.parseLong(memTotal.group(1)) * 1024;
        View ram = Phone.showPage(activity, 6);
        // Always formatted in GB with two decimals, dividing by 1073741824 (1024 cubed), rather
        // than picking the unit by size as formatSize does.
        assertEquals(String.format(java.util.Locale.US, "%.2f GB", total / 1073741824.0), text(ram, R.id.tvMemoryTotal));
        assertEquals("Free: 1.00 GB", text(ram, R.id.tvMemoryFree));
        // The used figure depends on the host's total, so only its prefix is checked.
        assertTrue(text(ram, R.id.tvMemoryUsed).startsWith("Used: "));

        View storage = Phone.showPage(activity, 7);
        assertEquals("3.91 MB", text(storage, R.id.tvInternalTotal));
        assertEquals("2.34 MB", text(storage, R.id.tvInternalUsed));
        assertEquals("1.17 MB", text(storage, R.id.tvInternalAvailable));
    }

    @Test
    public void batteryPageShowsTheBatteryOrItsAbsence() {
        Application application = RuntimeEnvironment.getApplication();
        // A level of 40 on a scale of 50 is 80 %. Temperature 312 is in tenths of a degree, giving
        // 31.2 °C, and voltage 4100 is already in mV.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        Phone.prepare("stubs/remote-config.properties");
        // Sticky, and sent after prepare but before launch, so the page can read it when it is
        // built.
        application.sendStickyBroadcast(battery);
        View page = Phone.showPage(Phone.launch(), 8);
        assertEquals("80 %", text(page, R.id.tvBatteryPercentage));
        assertEquals("Yes", text(page, R.id.tvBatteryCharging));
        assertEquals("USB", text(page, R.id.tvBatteryChargingVia));
        assertEquals("Good", text(page, R.id.tvBatteryHealth));
        assertEquals("31.2 °C", text(page, R.id.tvBatteryTemp));
        assertEquals("4100 mV", text(page, R.id.tvBatteryVoltage));
        assertEquals("Li-ion", text(page, R.id.tvBatteryTechnology));
        // A power-connected broadcast, once the main looper has run it, must leave the percentage
        // at 80 %.
        application.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80 %", text(page, R.id.tvBatteryPercentage));

        Phone.prepare("stubs/remote-config.properties");
        // EXTRA_PRESENT set to false is enough on its own for the page to show its absent state.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, false));
        page = Phone.showPage(Phone.launch(), 8);
        assertEquals("Not Available", text(page, R.id.tvBatteryCharging));
        assertEquals("--", text(page, R.id.tvBatteryPercentage));
    }

    @Test
    public void simPageAsksForThePermissionAndAsksAgainOnTap() {
        MyActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        View page = Phone.showPage(activity, 9);
        // Without READ_PHONE_STATE granted, the page shows its permission prompt, hides its
        // details and requests the permission as soon as it is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvSimPermission).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.viewContainer).getVisibility());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);

        page.findViewById(R.id.tvSimPermission).performClick();
        // A tap on the prompt files a new request, so the last request is a different object.
        assertNotSame(asked, shadow.getLastRequestedPermission());

        Fragment sim = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":9");
        // Denial is fed to the fragment directly with request code 12. It must raise a toast and
        // keep the prompt visible.
        sim.onRequestPermissionsResult(12, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please accept the permission", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvSimPermission).getVisibility());
    }

    @Test
    public void simPageShowsTheSimOrItsAbsence() {
        // Granted before launch, so the SIM page skips its prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MyActivity activity = launch();
        // Fetched once from the first activity and reused for the later launches; the values set
        // through its shadow still appear on their pages.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        View page = Phone.showPage(activity, 9);
        // With no subscriber id, the IMSI field shows the no-SIM text.
        assertEquals("No SIM Available.", text(page, R.id.tvSimIMSI));

        activity = launch();
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSubscriberId("310260000000000");
        shadowOf(telephony).setNetworkCountryIso("us");
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        page = Phone.showPage(activity, 9);
        assertEquals(View.GONE, page.findViewById(R.id.tvSimPermission).getVisibility());
        assertEquals("356938035643809", text(page, R.id.tvSimIMEI));
        assertEquals("IMSI: 310260000000000", text(page, R.id.tvSimIMSI));
        // No line-1 number is set yet, so the number reads Unknown; the next launch sets one.
        assertEquals("Unknown", text(page, R.id.tvSimNumber));
        assertEquals("Network country: us", text(page, R.id.tvSimNetworkCountry));
        assertEquals("Operator ID: 310260", text(page, R.id.tvSimOperatorID));
        assertEquals("Operator name: Carrier", text(page, R.id.tvSimOperatorName));

        activity = launch();
        shadowOf(telephony).setLine1Number("5551234");
        assertEquals("5551234", text(Phone.showPage(activity, 9), R.id.tvSimNumber));
    }

    @Test
    public void wifiPageShowsTheConnectionOrItsAbsence() {
        // The default shadow connection has not joined a network, so the page shows Disconnected,
        // with -- for the name.
        View page = Phone.showPage(launch(), 10);
        assertEquals("Disconnected", text(page, R.id.tvWifi));
        assertEquals("--", text(page, R.id.tvWifiConnection));

        MyActivity activity = launch();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // Any id other than -1 counts as connected, as in getWifiName.
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        page = Phone.showPage(activity, 10);
        assertEquals("Connected", text(page, R.id.tvWifi));
        assertEquals("HomeNet", text(page, R.id.tvWifiConnection));
        assertEquals("02:00:00:aa:bb:cc", text(page, R.id.tvWifiMac));
    }
}
