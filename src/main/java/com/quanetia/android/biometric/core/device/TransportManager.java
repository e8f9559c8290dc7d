/*
 * Turns a transport type into a new transport device bound to the given context, choosing USB,
 * Bluetooth or serial port.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.bluetooth.BHTTransportDevice;
import com.quanetia.android.biometric.core.device.serialport.SerialPortTransportDevice;
import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;

/**
 * 互相连接的各种接口管理类（蓝牙、串口、USB...）
 * <p>
 */
public class TransportManager {

    public static TransportDevice createTransportDevice(Context context, TransportType transportType) {
        TransportDevice transportDevice = null;
        // Any other TransportType value leaves the result null. A null transportType makes the
        // switch throw NullPointerException.
        switch (transportType) {
            case USB:
                transportDevice = new USBTransportDevice(context);
                break;
            case BLUETOOTH:
                transportDevice = new BHTTransportDevice(context);
                break;
            case SERIALPORT:
                transportDevice = new SerialPortTransportDevice(context);
                break;
        }
        return transportDevice;
    }
}
