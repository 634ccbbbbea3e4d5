/*
 * All its work happens in the constructor, which sets DebugLog's shared flag from the app's
 * FLAG_DEBUGGABLE bit.
 */
package selletor.mydeviceinfo.utility;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

/**
 * Start-up work run once from the splash: debug logging is on only when the app is debuggable.
 */
public class StartupTasks {

    public StartupTasks(Activity activity) {
        DebugLog.setEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
