/*
 * Shows internal storage totals from StorageUtils, reusing the fragment_sdcard layout and its
 * tvInternal labels. The used row is total minus free, while the available row comes from a
 * separate getAvailableInternalSize call. So used plus available is computed from two different
 * figures and need not equal total. Values are read once when the view is created.
 */
package selletor.mydeviceinfo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import selletor.mydeviceinfo.R;
import selletor.mydeviceinfo.utility.FormatUtils;
import selletor.mydeviceinfo.utility.StorageUtils;

public class SdCardFragment extends Fragment {
    private TextView tvTotal;
    private TextView tvUsed;
    private TextView tvAvailable;

    public SdCardFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sdcard, null);
        tvAvailable = view.findViewById(R.id.tvInternalAvailable);
        tvUsed = view.findViewById(R.id.tvInternalUsed);
        tvTotal = view.findViewById(R.id.tvInternalTotal);
        tvTotal.setText(FormatUtils.formatSize(StorageUtils.getTotalInternalSize()));
        // For example, 64,000,000,000 total and 20,000,000,000 free give 44,000,000,000 bytes used
        // before formatting.
        tvUsed.setText(FormatUtils.formatSize(StorageUtils.getTotalInternalSize() - StorageUtils.getFreeInternalSize()));
        tvAvailable.setText(FormatUtils.formatSize(StorageUtils.getAvailableInternalSize()));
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
