/*
 * Splash screen that decides, from Firebase Remote Config values, whether to ask for an app update
 * before opening MyActivity. onCreate sets the built-in version number, logs the instance token,
 * configures Remote Config and starts a fetch. checkVersion runs from the fetch callback whether
 * or not the fetch succeeded, so it reads whatever values are active. If the remote version is
 * numerically greater than currentVersion, an update dialog appears; otherwise MyActivity starts
 * and the splash finishes.
 */
package selletor.mydeviceinfo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import selletor.mydeviceinfo.preferences.PreferenceStore;
import selletor.mydeviceinfo.utility.DebugLog;
import selletor.mydeviceinfo.utility.StartupTasks;

public class MySplash extends AppCompatActivity {
    private Context context;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set to 21 in onCreate and compared as a double with the remote version, for example 21 <
     * 21.5 shows the dialog while a remote "21" does not.
     */
    private int currentVersion;
    private Dialog updateDialog;
    private PreferenceStore store;

    /**
     * The remote message is appended after a line break unless it equals "test", ignoring case.
     */
    private void showUpdateDialog(String message, boolean isForced){
        updateDialog = new Dialog(context);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.dialog_update);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = updateDialog.getWindow();
        lp.copyFrom(window.getAttributes());

        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView viewTitle = updateDialog.findViewById(R.id.tvDialogTitle);
        viewTitle.setText("Update");

        TextView viewMessage = updateDialog.findViewById(R.id.tvDialogMessage);
        Button btnYes = updateDialog.findViewById(R.id.btnYes);
        Button btnNo = updateDialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                openPlayStore();
                // The splash closes without starting MyActivity, leaving the user on the store
                // page.
                finish();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                openMainActivity();
            }
        });

        // Back presses and outside taps cannot close the dialog, so the user must pick a button;
        // in the forced case only the store button remains.
        updateDialog.setCancelable(false);

        if(isForced){
            btnNo.setVisibility(View.GONE);
            btnYes.setText("OK, TAKE ME TO GOOGLE PLAY");
            // Html.fromHtml turns the <br> into a line break and renders any markup in the remote
            // message.
            viewMessage.setText(Html.fromHtml("We've released a new version of the app. Please update to continue." + (!message.equalsIgnoreCase("test") ? ("<br>" + message) : "")));
        } else{
            btnNo.setVisibility(View.VISIBLE);
            btnYes.setText("YES, SURE");
            viewMessage.setText(Html.fromHtml("We've released a new version of the app. Do you want to update it?." + (!message.equalsIgnoreCase("test") ? ("<br>" + message) : "")));
        }

        updateDialog.show();

    }

    private void checkVersion(){
        String newVersion = (remoteConfig.getString("my_device_info_android_version") + "");
        String isForced = (remoteConfig.getString("my_device_info_android_version_forceful") + "");
        String updateMessage = (remoteConfig.getString("my_device_info_android_version_info") + "");
        String updateAds = (remoteConfig.getString("my_device_info_android_version_ads") + "");

        DebugLog.log("DATA", newVersion + " ADS " + isForced);
        DebugLog.log("DATA", updateMessage + " ADS " + updateAds);
        // The ads value is saved whatever the version result.
        store.setAdsJson(updateAds);

        DebugLog.log("Config", newVersion + "  --  " + isForced + " -- "+currentVersion);
        DebugLog.log("ConfigCurrent", currentVersion + "");
        // Both the version and the forced flag must be non-empty before the version is parsed, and
        // the version must parse as a number.
        if(newVersion.length() > 0 && isForced.length() > 0){
            DebugLog.log("ConfigCurrentCompare", (double) currentVersion + " VS " + Double.valueOf(newVersion));
            DebugLog.log("ConfigCurrentCompared", (currentVersion < Double.parseDouble(newVersion)) +"");
            if(currentVersion < Double.parseDouble(newVersion)){
                // Only "1", ignoring case, makes the update forced; any other non-empty value
                // gives the optional dialog.
                showUpdateDialog(updateMessage, isForced.equalsIgnoreCase("1"));
                return;
            }
        }
        openMainActivity();
    }

    private void fetchRemoteConfig(){
        // The listener is tied to this activity, so it is removed if the activity stops before the
        // fetch completes.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    DebugLog.log("Config", task.isSuccessful() ? "Success" : "False");
                    // Runs on success and on failure, so a failed fetch still proceeds with the
                    // active values.
                    checkVersion();
                });
    }

    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme needs an app that handles it; without one nothing opens.
        intent.setData(Uri.parse("market://details?id="+getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure is only logged; the caller still finishes the splash.
            e.printStackTrace();
        }
    }

    private void initRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetches within 30 seconds of the previous one are served from the cached values.
        configSettings.setMinimumFetchIntervalInSeconds(30L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
    }

    private void openMainActivity(){
        // Finishing the splash keeps it out of the back stack, so back from MyActivity does not
        // return here.
        startActivity(new Intent(context, MyActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        store = new PreferenceStore(this);
        new StartupTasks(this);
        currentVersion = 21;
        // The instance token is only logged; nothing else here uses it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    DebugLog.log("Token", "getInstanceId failed" + task.getException().getMessage());
                    return;
                }

                String token = task.getResult().getToken();

                DebugLog.log("Token", token);

            }
        });
        // Settings are applied before the fetch so the fetch interval is in place.
        initRemoteConfig();
        fetchRemoteConfig();

    }
}
