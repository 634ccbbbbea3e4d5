/*
 * Shows the brand, device, manufacturer, model and product strings from android.os.Build, each in
 * its own label, filled once when the view is created.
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

import selletor.mydeviceinfo.R;

public class ModelFragment extends Fragment {
    TextView tvModel;
    TextView tvBrand;
    TextView tvDevice;
    TextView tvManufacturer;
    TextView tvProduct;


    public ModelFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after the five labels are bound, which onCreateView does just before calling it.
     */
    private void showBuildInfo() {
        // Concatenating with "" means a null Build field shows as the text "null" instead of
        // throwing.
        tvBrand.setText("" + Build.BRAND);
        tvDevice.setText("" + Build.DEVICE);
        tvManufacturer.setText("" + Build.MANUFACTURER);
        tvModel.setText("" + Build.MODEL);
        tvProduct.setText("" + Build.PRODUCT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_model, null);
        tvModel = view.findViewById(R.id.tvModel);
        tvBrand = view.findViewById(R.id.tvModelBrand);
        tvDevice = view.findViewById(R.id.tvModelDevice);
        tvManufacturer = view.findViewById(R.id.tvModelManu);
        tvProduct = view.findViewById(R.id.tvModelProduct);
        // Values are read once per view creation, which is enough because Build fields do not
        // change at run time.
        showBuildInfo();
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
