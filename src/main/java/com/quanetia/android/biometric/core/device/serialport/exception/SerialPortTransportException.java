/*
 * Creates serial-port transport errors through static factories. Each factory pairs a message with
 * a fixed negative error code and passes both to the BiometricTransportException base. The
 * overloads that take a msg keep the same code as their no-argument twin and replace only the
 * default message.
 */
package com.quanetia.android.biometric.core.device.serialport.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class SerialPortTransportException extends BiometricTransportException {
    private static final String INIT_SERIAL_DEVICE_FAILED = "Initialize serial device failed";
    private static final String INVALID_SERIAL_DEVICE_PARAMS = "Invalid serial device params";
    private static final String OPEN_SERIAL_DEVICE_FAIL = "Open serial device failed";
    private static final String METHOD_NOT_SUPPORT = "Method was not supported";
    private static final String DEVICE_NOT_OPENED = "Device was not opened";
    private static final String READ_FAILED = "Read buffer failed";
    private static final String WRITE_FAILED = "Write buffer failed";

    /**
     * Package-private, so code outside this package can build these errors only through the static
     * factories below.
     */
    SerialPortTransportException(final String message, final int errorCode) {
        super(message, errorCode);
    }

    /**
     * Variant that also forwards a separate internal error code to the base class, next to the
     * public error code.
     */
    SerialPortTransportException(final String message, final int errorCode, final int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }

    public static SerialPortTransportException initSerialDeviceFailed() {
        return new SerialPortTransportException(INIT_SERIAL_DEVICE_FAILED, -1);
    }

    public static SerialPortTransportException invalidSerialDeviceParams() {
        return new SerialPortTransportException(INVALID_SERIAL_DEVICE_PARAMS, -2);
    }

    /**
     * Uses code -4, the same as the no-argument openSerialDeviceFailed, so a handler that switches
     * on the code cannot tell a custom message from the default one. The readFailed and
     * writeFailed overloads follow the same pattern with -7 and -8.
     */
    public static SerialPortTransportException openSerialDeviceFailed(String msg) {
        return new SerialPortTransportException(msg, -4);
    }

    public static SerialPortTransportException openSerialDeviceFailed() {
        return new SerialPortTransportException(OPEN_SERIAL_DEVICE_FAIL, -4);
    }

    public static SerialPortTransportException methodNotSupport() {
        return new SerialPortTransportException(METHOD_NOT_SUPPORT, -5);
    }

    public static SerialPortTransportException deviceNotOpened() {
        return new SerialPortTransportException(DEVICE_NOT_OPENED, -6);
    }

    public static SerialPortTransportException readFailed(String msg) {
        return new SerialPortTransportException(msg, -7);
    }

    public static SerialPortTransportException readFailed() {
        return new SerialPortTransportException(READ_FAILED, -7);
    }

    public static SerialPortTransportException writeFailed(String msg) {
        return new SerialPortTransportException(msg, -8);
    }

    public static SerialPortTransportException writeFailed() {
        return new SerialPortTransportException(WRITE_FAILED, -8);
    }
}
