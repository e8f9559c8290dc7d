package com.quanetia.android.biometric.core.device;

/**
 * The link a transport device talks over.
 */
public enum TransportType {
    USB,
    BLUETOOTH,
    SERIALPORT
}
