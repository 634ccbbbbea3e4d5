/*
 * Stateless static helpers: span colouring for labels, tab colours, Intents for the store, sharing
 * and mail, a package check, readable byte sizes and the current Wi-Fi name. The Intent helpers
 * all go through open, so on a device with nothing to handle an Intent they simply do nothing.
 */
package selletor.mydeviceinfo.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

/**
 * Text colouring, size formatting and the Intents the drawer sends.
 */
public class FormatUtils {
    // The developer's store name and contact address are not given in the code.
    private static final String DEVELOPER_NAME = "YOUR_DEVELOPER_NAME";
    private static final String CONTACT_EMAIL = "YOUR_CONTACT_EMAIL";

    public static CharSequence colorText(Context context, String text, int color) {
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole text, so the returned CharSequence is that text in one colour.
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // Same colours as the drawer: black for the others, green for the selected one.
    public static void styleTabs(Context context, TabLayout tabLayout) {
        // The selected text and the indicator share one value; change both together to keep them
        // matching.
        tabLayout.setTabTextColors(Color.BLACK, -16737954);
        tabLayout.setSelectedTabIndicatorColor(-16737954);
    }

    private static void open(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openMoreApps(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEVELOPER_NAME)));
    }

    public static void openDeveloperPage(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME)));
    }

    public static void rateApp(Context context) {
        // Uses the store's own scheme; open absorbs the failure if no app handles it.
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lets the user pick the sharing app each time.
        open(context, Intent.createChooser(share, "Share via"));
    }

    public static void contactUs(Context context) {
        open(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CONTACT_EMAIL)));
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for the basic package info only; the call matters only for whether it
            // throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. For example, 4096000
        // bytes becomes 4000 KB and then 3.91 MB, and 1536 gives 1.50 KB. Values from 1024 TB up
        // stay in TB, and a negative count never enters the loop and prints in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal separator whatever the device language; the
        // pages' expected texts rely on this.
        return String.format(Locale.US, "%.2f %s", size, units[unit]);
    }

    // The connected network's name without its quotes, or "" when Wi-Fi is not connected.
    public static String getWifiName(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // getNetworkId returns -1 when no network is joined, even though getConnectionInfo still
        // returns an object.
        if (info == null || info.getNetworkId() == -1) {
            return "";
        }
        // The SSID comes wrapped in double quotes when it is a plain-text name. Every quote
        // character is removed, including any inside the name.
        return info.getSSID().replace("\"", "");
    }
}
