package com.quanetia.android.biometric.core.device.serialport;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;

/**
 * Serial port transport. The app only opens readers over USB or Bluetooth, so this transport
 * reports that it is not supported on this device.
 */
public class SerialPortTransportDevice extends TransportDevice {

    public SerialPortTransportDevice(Context context) {
        super(context);
    }

    @Override
    public int init() throws SerialPortTransportException {
        throw SerialPortTransportException.methodNotSupport();
    }

    @Override
    public void open(int index) throws SerialPortTransportException {
        throw SerialPortTransportException.methodNotSupport();
    }

    @Override
    public TransportType getType() {
        return TransportType.SERIALPORT;
    }
}
