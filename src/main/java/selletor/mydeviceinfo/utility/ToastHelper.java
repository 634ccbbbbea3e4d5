/*
 * Shows a short toast with the given text on the given activity; call it from the main thread.
 */
package selletor.mydeviceinfo.utility;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
