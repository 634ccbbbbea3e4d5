/*
 * Shows CPU details by scanning /proc/cpuinfo. readCpuInfo builds a text dump that only goes to
 * the debug log, and as a side effect it fills the coreCount, hardwareName, serialNumber and
 * revisionNumber fields. onCreateView calls it before reading those fields, then falls back to
 * Build values or dashes where nothing was found. The cores row is hidden unless more than one
 * core was counted.
 */
package selletor.mydeviceinfo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import selletor.mydeviceinfo.R;
import selletor.mydeviceinfo.utility.DebugLog;

public class CpuFragment extends Fragment {

    TextView cpuView, instructionSetView, coresView, revisionView, serialView;

    View coresContainer;

    /**
     * Together with the null check on hardwareName, this keeps the first Hardware line that has a
     * value. Neither is reset between calls, so a recreated view keeps the earlier name.
     */
    boolean firstHardwareLine = true;

    int coreCount;
    String hardwareName, serialNumber, revisionNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpu, null);

        cpuView = view.findViewById(R.id.tvCpu);
        instructionSetView = view.findViewById(R.id.tvCpuInstructionSet);
        coresView = view.findViewById(R.id.tvCpuCores);
        coresContainer = view.findViewById(R.id.viewCores);
        revisionView = view.findViewById(R.id.tvCpuRevision);
        serialView = view.findViewById(R.id.tvCpuSerial);

        DebugLog.log("TMP", readCpuInfo());

        if(hardwareName != null){
            cpuView.setText(hardwareName.trim());
        } else {
            cpuView.setText(Build.HARDWARE);
        }
        instructionSetView.setText(Build.CPU_ABI + ", " + Build.CPU_ABI2);

        // A count of zero, when no CPU implementer lines exist, also hides the row.
        if (coreCount > 1) {
            coresView.setText(coreCount + "");
            coresContainer.setVisibility(View.VISIBLE);
        } else {
            coresContainer.setVisibility(View.GONE);
        }

        if (serialNumber != null) {
            serialView.setText(serialNumber.trim());
        } else {
            serialView.setText("--");
        }

        if (revisionNumber != null) {
            revisionView.setText(revisionNumber.trim());
        } else {
            revisionView.setText("--");
        }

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

    @SuppressLint("NewApi")
    private String readCpuInfo() {
        StringBuffer sb = new StringBuffer();

        // Reset on each call because the field survives view recreation; the other fields are not
        // reset.
        coreCount = 0;

        // Read Main Cpu Abi
        sb.append("Cpu Main: ");
        sb.append(Build.CPU_ABI);
        sb.append("\n");

        // Read Secondary Cpu Abi
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            sb.append("Cpu 2: ");
            sb.append(Build.CPU_ABI2);
            sb.append("\n");
        }

        // Read Cpu Info
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = br.readLine()) != null) {

                    // Cpu cores
                    if (line.contains("CPU implementer")) {
                        coreCount++;
                    }

                    if (line.contains("Hardware") && firstHardwareLine && hardwareName == null) {
                        // Splits on the colon; index 1 holds the value with its leading space,
                        // which onCreateView trims.
                        String hardwareArray[] = line.split(":");
                        if (hardwareArray.length > 1) {
                            hardwareName = hardwareArray[1];
                            firstHardwareLine = false;
                        }
                    }

                    if (line.contains("Serial")) {
                        // A limit of -1 keeps trailing empty strings, so "Serial :" gives an empty
                        // value at index 1; a later Serial line overwrites an earlier one.
                        String serialArray[] = line.split(":", -1);
                        serialNumber = serialArray[1];
                    }

                    // Matching is case-sensitive, so a "CPU revision" line does not set
                    // revisionNumber.
                    if (line.contains("Revision")) {
                        String revisionArray[] = line.split(":", -1);
                        revisionNumber = revisionArray[1];
                    }

                    // These lines are appended without a newline, so the next line continues on
                    // the same line of the dump.
                    if (line.contains("BogoMIPS") || line.contains("revision")) {
                        sb.append(line.trim());
                    } else {
                        sb.append(line.trim() + "\n");
                    }


                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
