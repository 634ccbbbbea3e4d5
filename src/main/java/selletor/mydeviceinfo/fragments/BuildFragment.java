/*
 * Fills a fragment with fixed build properties from android.os.Build plus the secure ANDROID_ID
 * setting, once, when the view is created. onCreateView must bind the views before
 * populateBuildInfo runs.
 */
package selletor.mydeviceinfo.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Date;

import selletor.mydeviceinfo.R;

public class BuildFragment extends Fragment {


    TextView boardView, buildTimeView, bootLoaderView, hardwareView, hostView, buildIdView, deviceIdView, typeView, userView;

    private void populateBuildInfo() {

        boardView.setText(Build.BOARD);
        // Build.TIME is milliseconds since the epoch, so wrapping it in a Date shows a readable
        // local date and time.
        buildTimeView.setText(new Date(Build.TIME) + "");
        // Appending an empty string turns each value into a String; a null field would display as
        // the word null.
        bootLoaderView.setText(Build.BOOTLOADER + "");
        hardwareView.setText(Build.HARDWARE + "");
        hostView.setText(Build.HOST + "");
        buildIdView.setText(Build.ID + "");
        // Reads ANDROID_ID through the activity's content resolver, so the fragment must be
        // attached at this point.
        deviceIdView.setText(Settings.Secure.getString(getActivity().getContentResolver(), Settings
                .Secure.ANDROID_ID) + "");

        typeView.setText(Build.TYPE + "");
        userView.setText(Build.USER + "");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_build, null);

        boardView = view.findViewById(R.id.tvBuildBoard);
        bootLoaderView = view.findViewById(R.id.tvBuildBootLoader);
        buildIdView = view.findViewById(R.id.tvBuildID);
        deviceIdView = view.findViewById(R.id.tvBuildDeviceId);
        hardwareView = view.findViewById(R.id.tvBuildHardware);
        hostView = view.findViewById(R.id.tvBuildHost);
        buildTimeView = view.findViewById(R.id.tvBuildTime);
        typeView = view.findViewById(R.id.tvBuildType);
        userView = view.findViewById(R.id.tvBuildUser);

        populateBuildInfo();

        return view;
    }

    /**
     * onAttach and onCreate only pass the call on to the framework.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
