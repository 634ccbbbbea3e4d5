/*
 * Shows Android release details from Build.VERSION along with a version name. The name comes from
 * scanning the Build.VERSION_CODES constants by reflection for the one whose value equals the
 * running SDK level. Every label is filled once when the view is created.
 */
package selletor.mydeviceinfo.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import selletor.mydeviceinfo.R;

public class OsFragment extends Fragment {
    TextView tvOS;
    TextView tvVersion;
    TextView tvRelease;
    TextView tvCodeName;
    TextView tvSDKVersionCode;
    TextView tvIncremental;

    public OsFragment() {
        // Required empty public constructor
    }

    private void showOsInfo() {
        tvOS.setText("" + getAndroidVersionName());
        tvVersion.setText("" + Build.ID);
        tvCodeName.setText("" + Build.VERSION.CODENAME);
        tvIncremental.setText("" + Build.VERSION.INCREMENTAL);
        tvRelease.setText("" + Build.VERSION.RELEASE);
        tvSDKVersionCode.setText("" + Build.VERSION.SDK_INT);
    }

    /**
     * Starts with "Android : " plus the release string, for example "Android : 9". If a
     * VERSION_CODES constant equals SDK_INT, the builder is replaced by that constant's name; with
     * SDK_INT 28 and P = 28 the result is "P". When several constants share the value, the last
     * one in getFields order wins. When none match, the release text is kept.
     */
    private String getAndroidVersionName() {
        StringBuilder builder = new StringBuilder();
        builder.append("Android : ").append(Build.VERSION.RELEASE);

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The constants are static, so the object argument is ignored. A field that cannot
                // be read as an int throws, leaving fieldValue at -1, so that field does not
                // match.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                builder = new StringBuilder();
                builder.append(fieldName);
            }
        }


        return builder.toString();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_os, null);
        tvOS = view.findViewById(R.id.tvOs);
        tvCodeName = view.findViewById(R.id.tvOsCodeName);
        tvRelease = view.findViewById(R.id.tvOsRelease);
        tvSDKVersionCode = view.findViewById(R.id.tvOsSdkVersion);
        tvVersion = view.findViewById(R.id.tvOsVersion);
        tvIncremental = view.findViewById(R.id.tvOsIncremental);
        showOsInfo();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
