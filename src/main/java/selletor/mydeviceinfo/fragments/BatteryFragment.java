/*
 * Shows battery state in a fragment. onCreateView binds the text views, registers a receiver for
 * battery-changed and power connect and disconnect broadcasts, and fills the views from the sticky
 * battery intent that registration returns. Every later broadcast refills them through
 * updateBatteryInfo, which writes each field or shows dashes when no battery is present. Capacity
 * comes separately from readBatteryCapacity, which reaches a hidden platform class by reflection
 * using the context saved in onAttach. The registration in onCreateView and the unregistration in
 * onDestroyView must stay paired.
 */
package selletor.mydeviceinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import selletor.mydeviceinfo.R;

public class BatteryFragment extends Fragment {

    /**
     * Set in onAttach and used only by readBatteryCapacity.
     */
    Context context;
    TextView percentageView, chargingView, chargingViaView, capacityView, healthView, voltageView, technologyView, temperatureView;
    /**
     * Sticky battery-changed intent returned when the receiver is registered.
     */
    Intent batteryIntent;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Power connected and disconnected carry no battery extras, so read the current state.
            updateBatteryInfo(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) ? intent
                    : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
    };


    /**
     * Reads the extras of a battery-changed intent. When EXTRA_PRESENT is false or missing, it
     * takes the else branch and every view shows a placeholder.
     */
    private void updateBatteryInfo(Intent batteryIntent) {

        boolean isPresent = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

        if (isPresent) {
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so the charger source is still shown.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int chargingTemperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // Temperature arrives in tenths of a degree, so 325 becomes 32.5 °C.
            float celsius = chargingTemperature / 10f;
            temperatureView.setText(celsius + " °C");

            int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only the USB plug value shows USB; any other value shows AC while charging.
            boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;


            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Level divided by scale gives a fraction: level 45 with scale 100 is 0.45, shown as
            // 45 % after the int cast truncates.
            float batteryPct = level / (float) scale;


            chargingView.setText(isCharging ? "Yes" : "No");
            chargingViaView.setText(isCharging ? (usbCharge ? "USB" : "AC") : "--");
            percentageView.setText((int) (batteryPct * 100) + " %");

            String healthString = null;
            int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // Health codes not listed here, such as the unknown code, show dashes.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    healthString = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    healthString = "Over Heat";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    healthString = "Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    healthString = "Over Volatage";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    healthString = "Unspecified Failure";
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    healthString = "Cold";
                    break;
                default:
                    healthString = "--";
            }
            healthView.setText(healthString);

            Bundle extras = batteryIntent.getExtras();
            if (extras != null) {
                String type = extras.getString(BatteryManager.EXTRA_TECHNOLOGY);

                if (!"".equals(type)) {
                    technologyView.setText(type);
                } else {
                    technologyView.setText("--");
                }
            }
            int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

            // Voltage is reported in millivolts; zero or a missing extra shows dashes.
            if (voltage > 0) {
                voltageView.setText(voltage + " mV");
            } else {
                voltageView.setText("--");
            }

            // The reflection lookup runs on every update, not just once.
            capacityView.setText(readBatteryCapacity());

        } else {
            chargingView.setText("Not Available");
            capacityView.setText("--");
            voltageView.setText("--");
            chargingViaView.setText("--");
            healthView.setText("--");
            percentageView.setText("--");
            technologyView.setText("--");
            temperatureView.setText("--");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, null);

        chargingView = view.findViewById(R.id.tvBatteryCharging);
        percentageView = view.findViewById(R.id.tvBatteryPercentage);
        chargingViaView = view.findViewById(R.id.tvBatteryChargingVia);
        temperatureView = view.findViewById(R.id.tvBatteryTemp);
        capacityView = view.findViewById(R.id.tvBatteryCapacity);
        healthView = view.findViewById(R.id.tvBatteryHealth);
        voltageView = view.findViewById(R.id.tvBatteryVoltage);
        technologyView = view.findViewById(R.id.tvBatteryTechnology);


        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // For a sticky action, registerReceiver returns the current battery-changed intent at
        // once, which fills the views below before any broadcast arrives.
        batteryIntent = getActivity().registerReceiver(batteryReceiver, batteryFilter);

        updateBatteryInfo(batteryIntent);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a PowerProfile from the saved context and asks getAveragePower for battery.capacity.
     * If construction fails, powerProfile stays null and the invoke throws, so any failure along
     * the way leaves the result as dashes. A value that is not positive also shows dashes.
     */
    public String readBatteryCapacity() {
        Object powerProfile = null;
        String result = "--";

        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // invoke returns a boxed Double, which the cast unboxes.
            double batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");

            result = batteryCapacity > 0 ? batteryCapacity + " mAh" : "--";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
