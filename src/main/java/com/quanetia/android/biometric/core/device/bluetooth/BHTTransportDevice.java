/*
 * Opens a Bluetooth serial link to a card or fingerprint reader and moves raw bytes over it. The
 * calls must come in order: init looks up the remote device, open connects the RFCOMM socket and
 * takes its streams, then write, control and read use those streams. close, free and destroy tear
 * the socket down again. Any I/O failure while reading or writing sets a flag that callers can
 * poll through isConnectExcepted.
 */
package com.quanetia.android.biometric.core.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth transport: a serial-port-profile (RFCOMM) socket to the bonded reader whose MAC
 * address is given as the "param.key.BHT.mac" parameter.
 */
public class BHTTransportDevice extends TransportDevice {
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when opening the socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice bluetoothDevice;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set to true by a failed read or write and cleared by a successful open. It is the value
     * isConnectExcepted returns.
     */
    private boolean connectExcept = false;

    public BHTTransportDevice(Context context) {
        super(context);
    }

    @Override
    public int init() throws BiometricTransportException {
        // init fails with code -1 in four cases: there is no adapter, Bluetooth is off, the MAC
        // parameter is missing, or the MAC is not a valid address string.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Object mac = parameters.get("param.key.BHT.mac");
        if (adapter == null || !adapter.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toString())) {
            throw new BiometricTransportException("Initialize bluetooth device failed", -1);
        }
        bluetoothDevice = adapter.getRemoteDevice(mac.toString());
        // A successful init always returns 1.
        return 1;
    }

    @Override
    public void open(int index) throws BiometricTransportException {
        // open without a successful init, or after destroy, fails with -2.
        if (bluetoothDevice == null) {
            throw new BiometricTransportException("Try to open a invalid bluetooth device", -2);
        }
        try {
            socket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until the link is up or fails.
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connectExcept = false;
            LogHelper.i("Open bluetooth device " + bluetoothDevice.getAddress() + " OK");
        } catch (IOException e) {
            // A failed connect closes the half-made socket and nulls the streams, so a later read
            // or write fails with -5 rather than using a dead socket.
            closeSocket();
            throw new BiometricTransportException("Open bluetooth device failed: " + e.getMessage(), -3);
        }
    }

    @Override
    public void control(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
        // The Bluetooth link has no separate control channel, so control bytes are written like
        // data. The index and timeout are ignored.
        write(index, buffer, length, timeout);
    }

    @Override
    public void write(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
        if (outputStream == null) {
            throw new BiometricTransportException("Bluetooth device was not opened", -5);
        }
        try {
            outputStream.write(buffer, 0, length);
            outputStream.flush();
        } catch (IOException e) {
            connectExcept = true;
            throw new BiometricTransportException("Write bluetooth device failed: " + e.getMessage(), -6);
        }
    }

    /**
     * Waits up to timeout ms for data and returns what has arrived, at most length bytes; 0 when
     * nothing came.
     */
    @Override
    public int read(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
        if (inputStream == null) {
            throw new BiometricTransportException("Bluetooth device was not opened", -5);
        }
        // Polls available() every 10 ms until data arrives or the deadline passes. For example, a
        // timeout of 100 gives about ten polls before 0 is returned. A timeout of 0 or less
        // returns 0 at once if nothing is buffered.
        long endTime = System.currentTimeMillis() + timeout;
        try {
            while (inputStream.available() <= 0) {
                if (System.currentTimeMillis() >= endTime) {
                    return 0;
                }
                Thread.sleep(10);
            }
            // Reads at most what is already buffered, so the call does not block for more bytes.
            // With length 64 and 20 bytes available, it returns 20.
            return inputStream.read(buffer, 0, Math.min(length, inputStream.available()));
        } catch (IOException e) {
            connectExcept = true;
            throw new BiometricTransportException("Read bluetooth device failed: " + e.getMessage(), -7);
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported the same way as a timeout, as 0 bytes.
            return 0;
        }
    }

    @Override
    public void close(int index) {
        closeSocket();
    }

    @Override
    public void free(int index) {
        // free does the same as close and keeps the device, so open can be called again without
        // init.
        closeSocket();
    }

    @Override
    public void destroy() {
        closeSocket();
        // After destroy, init must run again before open.
        bluetoothDevice = null;
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogHelper.e("Close bluetooth device failed: " + e.getMessage());
        }
        // The fields are cleared even when socket.close throws, so the device always ends up in
        // the not-opened state.
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    @Override
    public TransportType getType() {
        return TransportType.BLUETOOTH;
    }

    @Override
    public boolean isConnectExcepted() {
        return connectExcept;
    }
}
