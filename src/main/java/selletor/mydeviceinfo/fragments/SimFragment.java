/*
 * Shows IMEI, IMSI, phone number, network country, operator ID and operator name from
 * TelephonyManager, gated by the READ_PHONE_STATE permission. onCreateView checks the permission
 * and either loads the data or requests it with code 12. onRequestPermissionsResult handles that
 * request: it loads on a grant, or hides the data container and shows a tappable prompt on a
 * denial. Tapping the prompt repeats the check. hostContext, set in onAttach, is used for the
 * permission checks and the toast.
 */
package selletor.mydeviceinfo.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import selletor.mydeviceinfo.R;

public class SimFragment extends Fragment {
    private TextView tvIMEI;
    private TextView tvIMSI;
    private TextView tvPhoneNumber;
    private TextView tvNetworkCountry;
    private TextView tvOperatorID;
    private TextView tvOperatorName;
    private TextView tvPermission;
    private View viewContainer;
    /**
     * Set in onAttach and needed by the permission checks in onCreateView and the click listener.
     */
    private Context hostContext;

    public SimFragment() {
        // Required empty public constructor
    }

    /**
     * Lint is silenced because every caller checks or has just been granted READ_PHONE_STATE
     * first.
     */
    @SuppressLint("MissingPermission")
    private void loadSimInfo() {
        // Shows the data and hides the prompt, so a grant that follows an earlier denial restores
        // the normal layout.
        viewContainer.setVisibility(View.VISIBLE);
        tvPermission.setVisibility(View.GONE);
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().
                getSystemService(Context.TELEPHONY_SERVICE));
        String imei = "Unknown";
        String imsi = "Unknown";
        String simNumber = "Unknown";
        // Any exception resets IMEI and IMSI to "Unknown". A null line number shows "Unknown".
        try {
            imei = telephonyManager.getDeviceId();
            imsi = telephonyManager.getSubscriberId();
            // A null, empty or whitespace-only line number becomes "Unknown". getLine1Number is
            // called up to three times.
            simNumber = telephonyManager.getLine1Number() != null && telephonyManager.getLine1Number().trim().length() > 0 ? telephonyManager.getLine1Number() : "Unknown";
        } catch (Exception r) {
            imei = "Unknown";
            imsi = "Unknown";
        }
        // A null IMSI is treated as no SIM, and all six labels get the same message.
        if (imsi == null) {
            tvIMEI.setText("No SIM Available.");
            tvPhoneNumber.setText("No SIM Available.");
            tvIMSI.setText("No SIM Available.");
            tvNetworkCountry.setText("No SIM Available.");
            tvOperatorID.setText("No SIM Available.");
            tvOperatorName.setText("No SIM Available.");

        } else {
            // + "" turns a null IMEI into the text "null".
            tvIMEI.setText(imei + "");
            // append keeps the label's layout text before the value, unlike the setText calls on
            // IMEI and number.
            tvIMSI.append(imsi + "");
            tvPhoneNumber.setText(simNumber + "");
            tvNetworkCountry.append(telephonyManager.getNetworkCountryIso() + "");
            tvOperatorID.append(telephonyManager.getNetworkOperator() + "");
            tvOperatorName.append(telephonyManager.getNetworkOperatorName() + "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sim, null);
        tvIMEI = view.findViewById(R.id.tvSimIMEI);
        tvIMSI = view.findViewById(R.id.tvSimIMSI);
        tvPhoneNumber = view.findViewById(R.id.tvSimNumber);
        tvNetworkCountry = view.findViewById(R.id.tvSimNetworkCountry);
        tvOperatorID = view.findViewById(R.id.tvSimOperatorID);
        tvOperatorName = view.findViewById(R.id.tvSimOperatorName);
        viewContainer = view.findViewById(R.id.viewContainer);
        tvPermission = view.findViewById(R.id.tvSimPermission);


        // Lets the user retry after a denial. It repeats the same check as the block below.
        tvPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hostContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    loadSimInfo();
                } else {
                    // The request code 12 must match the case in onRequestPermissionsResult, or
                    // the result is ignored.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
                }
            }
        });


        if (hostContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            loadSimInfo();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12: {
                // An empty grantResults array, which arrives when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadSimInfo();
                } else {
                    // On denial the data is hidden, and tvPermission becomes the only visible
                    // control for asking again.
                    viewContainer.setVisibility(View.GONE);
                    tvPermission.setVisibility(View.VISIBLE);
                    Toast.makeText(hostContext,"Please accept the permission",Toast.LENGTH_SHORT).show();


                }
                // Results for any other request code fall out of the switch without effect.
                return;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
