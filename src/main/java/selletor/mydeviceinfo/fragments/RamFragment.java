/*
 * Shows total, used and free RAM. The total comes from the MemTotal line of /proc/meminfo, which
 * is in kB, and the free amount from ActivityManager.MemoryInfo.availMem, which is in bytes. The
 * used amount is the difference.
 */
package selletor.mydeviceinfo.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.RandomAccessFile;

import selletor.mydeviceinfo.R;
import selletor.mydeviceinfo.utility.DebugLog;
import selletor.mydeviceinfo.utility.FormatUtils;

public class RamFragment extends Fragment {
    TextView tvTotal;
    TextView tvUsed;
    TextView tvFree;

    public RamFragment() {
        // Required empty public constructor
    }

    private void showMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getActivity requires the fragment to be attached, which holds inside onCreateView.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memoryInfo);
        // Multiplying by 1024 turns kB into bytes to match availMem. For example, 3,900,000 kB
        // becomes 3,993,600,000 bytes.
        tvTotal.setText(FormatUtils.formatSize(readTotalMemory()*1024));
        // append keeps any text the layout already gives the label and adds the value after it.
        // The file is read again here rather than reusing the earlier total.
        tvUsed.append(FormatUtils.formatSize(readTotalMemory()*1024 - memoryInfo.availMem));
        tvFree.append(FormatUtils.formatSize(memoryInfo.availMem));

    }


    // Reads the first line of /proc/meminfo (MemTotal) and returns its value in kB
    public static long readTotalMemory()
    {
        RandomAccessFile reader = null;
        String load = null;


        try {
            // Only the first line is read, which this method treats as the MemTotal line.
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released even when readLine throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        DebugLog.log("Load", "" + load);


        // Splitting on runs of whitespace gives "MemTotal:", the value and "kB", whatever the padding.
        String[] memTotalParts = load.split("\\s+");


        // For a line such as "MemTotal:   3900000 kB" the split yields 3 parts, and index 1 is
        // "3900000".
        DebugLog.log("RAM", "" + memTotalParts.length);
        // The value is always the second part.
        return Long.valueOf(memTotalParts[1]);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ram, null);
        tvFree = view.findViewById(R.id.tvMemoryFree);
        tvUsed = view.findViewById(R.id.tvMemoryUsed);
        tvTotal = view.findViewById(R.id.tvMemoryTotal);

        showMemoryInfo();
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
