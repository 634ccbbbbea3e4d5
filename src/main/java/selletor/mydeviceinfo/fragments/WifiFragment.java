/*
 * Shows whether Wi-Fi is connected, along with the network name and MAC address. The connection
 * state is decided by whether FormatUtils.getWifiName returns a non-blank name. The MAC is read
 * only while Wi-Fi is enabled.
 */
package selletor.mydeviceinfo.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import selletor.mydeviceinfo.R;
import selletor.mydeviceinfo.utility.FormatUtils;

public class WifiFragment extends Fragment {
    /**
     * Kept in a field, so a value read for an earlier view stays until Wi-Fi is enabled again and
     * a new read replaces it.
     */
    String macAddress;
    TextView tvMac;
    TextView tvWifi;
    TextView tvConnection;

    public WifiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wifi, null);
        tvWifi = view.findViewById(R.id.tvWifi);
        tvConnection = view.findViewById(R.id.tvWifiConnection);
        tvMac = view.findViewById(R.id.tvWifiMac);


        WifiManager manager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is off, the MAC is not read here.
        if (manager.isWifiEnabled()) {
            macAddress = manager.getConnectionInfo().getMacAddress();
        }
        String name = FormatUtils.getWifiName(getActivity());
        // A null or blank name means disconnected, and every label then gets a fixed placeholder.
        if (name != null && name.trim().length() > 0) {
            tvWifi.setText("Connected");
            // With a name but no MAC, the MAC and connection labels keep their layout text and
            // only the status changes.
            if (macAddress != null && macAddress.length() > 0) {
                tvMac.setText("" + macAddress);
                // The trimmed name is shown, matching the blank check above.
                tvConnection.setText("" + name.trim());
            }
        } else {
            tvWifi.setText("Disconnected");
            tvConnection.setText("--");
            tvMac.setText("--");
        }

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
