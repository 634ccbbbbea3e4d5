/*
 * A global on/off switch for debug output, shared by every caller through a static flag that is
 * false until set.
 */
package selletor.mydeviceinfo.utility;

import android.util.Log;

/**
 * Debug logging that stays silent until StartupTasks turns it on for a debuggable build.
 */
public class DebugLog {
    private static boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            // The concatenation turns a null message into the text null rather than passing null
            // to Log.d.
            Log.d(tag, "" + message);
        }
    }
}
