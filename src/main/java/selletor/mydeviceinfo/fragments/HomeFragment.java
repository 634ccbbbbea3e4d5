/*
 * Shows the size of the removable storage volume, plus a paged strip of promoted apps read from a
 * JSON list kept in preferences. onAttach stores the host context and builds the PreferenceStore,
 * and onCreateView, findStoragePath and loadAppList all depend on both, so the fragment must be
 * attached before its view is built. onCreateView finds the first removable volume by reflection
 * on StorageManager. It then fills the total, used and available labels, or hides the used and
 * available rows when there is none. loadAppList parses the JSON on a worker thread, keeps apps
 * that are not installed, and hands them to the pager on the UI thread. Tapping a page logs an
 * analytics event and opens the store listing.
 */
package selletor.mydeviceinfo.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import selletor.mydeviceinfo.R;
import selletor.mydeviceinfo.preferences.PreferenceStore;
import selletor.mydeviceinfo.utility.AppInfo;
import selletor.mydeviceinfo.utility.AppListAdapter;
import selletor.mydeviceinfo.utility.FormatUtils;
import selletor.mydeviceinfo.utility.MyPagerAutoScroll;
import selletor.mydeviceinfo.utility.StorageUtils;

import org.json.JSONArray;

public class HomeFragment extends Fragment {
    /**
     * The two containers are hidden when no removable volume is found. adsView wraps the pager and
     * is shown or hidden as a whole.
     */
    private View sdUsedContainer, sdAvailableContainer, adsView;
    private TextView tvTotal, tvUsed, tvAvailable, tvTitle;
    /**
     * Set in onAttach. loadAppList casts it to Activity, so the host must be an Activity.
     */
    private Context hostContext;
    private String sdCardPath;
    private AppListAdapter appListAdapter;
    private MyPagerAutoScroll pagerAds;
    private PreferenceStore preferenceStore;
    /**
     * Expects the clicked view to carry an AppInfo under the tag key R.string.app_name. Its id and
     * name drive both the event and the store link.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(hostContext);
            AppInfo detail = (AppInfo) view.getTag(R.string.app_name);

            Bundle bundle = new Bundle();
            // The "" + prefix turns the int SDK_INT into a String for putString.
            bundle.putString("os_version", "" + Build.VERSION.CODENAME);
            bundle.putString("os_version_code", "" + Build.VERSION.SDK_INT);
            bundle.putString("os_model", Build.MODEL);
            bundle.putString("os_manufacturer", Build.MANUFACTURER);


            // The event name is "VI_" followed by the app's name, so each promoted app gets its
            // own event.
            mFirebaseAnalytics.logEvent("VI_" + detail.getName(), bundle);
            try {
                Intent appStore = new Intent(Intent.ACTION_VIEW);
                appStore.setData(Uri.parse("market://details?id=" + detail.getId()));
                hostContext.startActivity(appStore);
            } catch (ActivityNotFoundException r) {
                r.printStackTrace();
            }
        }
    };

    public HomeFragment() {

    }

    // Returns the path of the first storage volume whose removable flag matches, found via reflection
    private String findStoragePath(Context context, boolean isRemovable) {
        try {
            // getVolumeList, getPath and isRemovable are looked up by name at run time rather than
            // called directly.
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = null;
            try {
                storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovableMethod = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeList.invoke(mStorageManager);
                // The volume list's element type is not known at compile time, so
                // java.lang.reflect.Array reads its length and elements.
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    boolean removable = (Boolean) isRemovableMethod.invoke(storageVolumeElement);
                    // Returns the first volume in list order whose flag matches. With isRemovable
                    // true, non-removable volumes such as internal storage are skipped.
                    if (isRemovable == removable) {
                        return path;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Null means no volume matched or the reflective lookup failed. Callers must handle it.
        return null;
    }

    // Fills the pager with the stored apps that are not installed yet
    private void loadAppList() {

        // Premium users, or an empty stored JSON string, skip the worker thread entirely and leave
        // the strip hidden.
        if (preferenceStore.isPremiumUser() || preferenceStore.getAdsJson().length() <= 0) {
            adsView.setVisibility(View.GONE);
            return;
        }

        // JSON parsing and the per-app installed checks run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String s = preferenceStore.getAdsJson();
                    JSONArray array = new JSONArray(s);
                    final ArrayList<AppInfo> appInfos = new ArrayList<>();
                    // Every kept entry needs the keys id, name, description, about, color and
                    // logo. A missing key or an unparsable color throws, and the catch below hides
                    // the whole strip.
                    for (int counter = 0; counter < array.length(); counter++) {
                        if (!FormatUtils.isAppInstalled(array.getJSONObject(counter).getString("id"), hostContext)) {
                            AppInfo appInfo = new AppInfo();
                            appInfo.setId(array.getJSONObject(counter).getString("id"));
                            appInfo.setName(array.getJSONObject(counter).getString("name"));
                            appInfo.setDescription(array.getJSONObject(counter).getString("description"));
                            appInfo.setAbout(array.getJSONObject(counter).getString("about"));
                            // Color.parseColor turns a string such as "#FF0000" into the ARGB int
                            // 0xFFFF0000.
                            appInfo.setColor(Color.parseColor(array.getJSONObject(counter).getString("color")));
                            appInfo.setLogo(array.getJSONObject(counter).getString("logo"));
                            appInfos.add(appInfo);
                        }
                    }
                    ((Activity) hostContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When every listed app is already installed the list is empty, so the
                            // strip stays hidden instead of showing an empty pager.
                            if (appInfos.size() > 0) {
                                appListAdapter = new AppListAdapter(hostContext, appInfos, onClickListener);
                                pagerAds.setAdapter(appListAdapter);
                                adsView.setVisibility(View.VISIBLE);
                            } else {
                                adsView.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // post queues the hide on the UI thread, because this catch runs on the worker
                    // thread.
                    adsView.post(new Runnable() {
                        @Override
                        public void run() {
                            adsView.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sdcard, null);
        tvAvailable = view.findViewById(R.id.tvInternalAvailable);
        tvTitle = view.findViewById(R.id.tvInternalTitle);
        tvUsed = view.findViewById(R.id.tvInternalUsed);
        tvTotal = view.findViewById(R.id.tvInternalTotal);

        pagerAds = view.findViewById(R.id.pagerHome);
        // Turning clipping off and adding 48 px of side padding lets the neighbouring pages show
        // at the pager's edges.
        pagerAds.setClipToPadding(false);
        pagerAds.setPadding(48, 0, 48, 0);
        // Keeps up to three pages on each side of the current one alive.
        pagerAds.setOffscreenPageLimit(3);


        adsView = view.findViewById(R.id.viewAds);

        sdUsedContainer = view.findViewById(R.id.viewSDUsed);
        sdAvailableContainer = view.findViewById(R.id.viewSDAvailable);

        // Depends on hostContext having been set by onAttach.
        sdCardPath = findStoragePath(hostContext, true);
        if (sdCardPath != null && sdCardPath.length() > 0) {
            tvTotal.setText(FormatUtils.formatSize(StorageUtils.getTotalSize(sdCardPath)));
            // Used is total minus available. For example, 32,000,000,000 total and 12,000,000,000
            // available give 20,000,000,000 bytes before formatting.
            tvUsed.setText(FormatUtils.formatSize(StorageUtils.getTotalSize(sdCardPath) - StorageUtils.getAvailableSize(sdCardPath)));
            tvAvailable.setText(FormatUtils.formatSize(StorageUtils.getAvailableSize(sdCardPath)));
        } else {
            // With no removable volume, the title is replaced and only the total row stays,
            // showing "Not Available".
            tvTitle.setText("SD Card");
            tvTotal.setText("Not Available");
            sdAvailableContainer.setVisibility(View.GONE);
            sdUsedContainer.setVisibility(View.GONE);
        }

        // Called after every view is bound, because the worker thread and its UI callback touch
        // adsView and pagerAds.
        loadAppList();
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the context and preferences are ready when the
        // view is built.
        hostContext = context;
        preferenceStore = new PreferenceStore(hostContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
