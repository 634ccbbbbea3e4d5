/*
 * Shows the screen size class, resolution, orientation, density bucket, density value and the
 * build display string. updateDisplayInfo reads the current configuration and the default
 * display's metrics. It runs once when the view is created and again from onConfigurationChanged,
 * so the views must be bound before the first call.
 */
package selletor.mydeviceinfo.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import selletor.mydeviceinfo.R;

public class DisplayFragment extends Fragment {

    TextView orientationView, densityTypeView, densityUnitView, screenSizeView, resolutionView, displayTypeView;

    private void updateDisplayInfo() {
        //screenSizeView
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {

            screenSizeView.setText("Large");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            screenSizeView.setText("Normal");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) {

            screenSizeView.setText("Small");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            screenSizeView.setText("Extra Large");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {

            screenSizeView.setText("Undefined");
        } else {
            screenSizeView.setText("Normal");
        }

        //density etc
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics come from the activity's default display, so the fragment must be attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int density = dm.densityDpi;

        // Width and height follow the current rotation, so they swap when the device turns.
        resolutionView.setText(dm.widthPixels + " X " + dm.heightPixels);

        // Any orientation other than landscape, including undefined, shows Portrait.
        orientationView.setText(getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");

        // A density between two buckets takes the higher one, as 420 dpi takes XXHDPI.
        if (density <= DisplayMetrics.DENSITY_LOW) {
            densityTypeView.setText("LDPI");
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            densityTypeView.setText("MDPI");
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            densityTypeView.setText("HDPI");
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            densityTypeView.setText("XHDPI");
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            densityTypeView.setText("XXHDPI");
        } else {
            densityTypeView.setText("XXXHDPI");
        }

        densityUnitView.setText(String.valueOf(density));

        // Build.DISPLAY is a build label string, not information about the panel.
        displayTypeView.setText(Build.DISPLAY);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display, null);

        screenSizeView = view.findViewById(R.id.tvDisplay);
        densityTypeView = view.findViewById(R.id.tvDisplayDensityType);
        densityUnitView = view.findViewById(R.id.tvDisplayDensityUnit);
        orientationView = view.findViewById(R.id.tvDisplayOrientation);
        resolutionView = view.findViewById(R.id.tvDisplaySize);
        displayTypeView = view.findViewById(R.id.tvDisplayType);

        updateDisplayInfo();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs only when the activity handles the configuration change itself instead of being
     * recreated; it refreshes the size, orientation and density views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDisplayInfo();
    }

}
