/*
 * Looks up the device's Bluetooth adapter and finds the hardware address of a paired unit among
 * the bonded devices, by matching the device name against three fixed names. The adapter is
 * fetched lazily by isBluetoothSupportedByDevice(), so that method must run first; until it does,
 * isBluetoothEnabled() returns false and findMacOfSlk20RBluetoothUnit() returns null.
 */
package ers.clock_pro.zk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

public class BluetoothHandler {
    public final String TAG = "BluetoothHandler";

    private Context context;
    /**
     * Null until isBluetoothSupportedByDevice() finds an adapter; later calls reuse the cached
     * one.
     */
    private BluetoothAdapter bluetoothAdapter;

    public BluetoothHandler(Context context) {
        this.context = context;
    }

    public boolean isBluetoothSupportedByDevice() {
        Log.d(TAG, "isBluetoothSupportedByDevice()");

        // Short-circuit: a cached adapter returns true at once, otherwise the default adapter is
        // fetched, stored and tested for null.
        return bluetoothAdapter != null || (bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) != null;
    }

    public boolean isBluetoothEnabled() {
        Log.d(TAG, "inBluetoothEnabled()");

        if(bluetoothAdapter == null) return false;

        return this.bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        Log.d(TAG, "enableBluetooth()");

        // Asks the system to show its enable-Bluetooth prompt; the method returns without waiting
        // for the user's answer.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        context.startActivity(enableBtIntent);
    }

    public String findMacOfSlk20RBluetoothUnit() {
        Log.d(TAG, "findMacOfSlk20RBluetoothUnit()");

        if(bluetoothAdapter == null) return null;

        String mac = null;

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            // Each name is compared with the literal first, so a device whose name is null is
            // skipped; the first match in the set's iteration order wins.
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                String deviceHardwareAddress = device.getAddress();

                Log.d(TAG, String.valueOf(deviceName));
                Log.d(TAG, deviceHardwareAddress);

                if("Dual-SPP-ME".equals(deviceName)) {
                    mac = deviceHardwareAddress;
                    break;
                }

                if("Dual-SPP-F".equals(deviceName)) {
                    mac = deviceHardwareAddress;
                    break;
                }

                if("Dual-SPP-ZK".equals(deviceName)) {
                    mac = deviceHardwareAddress;
                    break;
                }
            }
        }

        return mac;
    }
}
