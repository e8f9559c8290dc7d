/*
 * Abstract base for a transport link. It holds a string-keyed parameter map that the configuration
 * methods edit and log. The transport operations (open, close, free, control, controlEx, write,
 * read, init and destroy) do nothing or return fixed values here. getType reports USB, and
 * isConnectExcepted reports true.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备通讯基础类
 * <p>
 */
public abstract class TransportDevice implements TransportInterface, ConfigurationInterface {

    /**
     * BiometricDevice fills this map through addParameters when it is constructed.
     */
    protected Map<String, Object> parameters = new HashMap<>();
    protected Context context;

    public TransportDevice(Context context) {
        this.context = context;
    }

    @Override
    public void addParameters(Map<String, Object> parameter) {
        // Merges into the existing map: keys already present are overwritten and all others stay.
        // The log line then prints the whole merged map.
        parameters.putAll(parameter);
        LogHelper.i("Set parameters: " + parameters.toString());
    }

    @Override
    public void addParameter(String key, Object parameter) {
        parameters.put(key, parameter);
        LogHelper.i("Transport device add a parameter: [key=" + key + ", parameter=" + parameter + "]");
    }

    @Override
    public void removeParameter(String key) {
        parameters.remove(key);
        LogHelper.i("Transport device remove a parameter: [key=" + key + "]");
    }

    @Override
    public void clearParameters() {
        parameters.clear();
        LogHelper.i("Transport device has clear");
    }

    @Override
    public TransportType getType() {
        // Reports USB for any subclass that does not override this method.
        return TransportType.USB;
    }

    /**
     * This does nothing here, so the buffer comes back unchanged.
     */
    public void control(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
    }

    @Override
    public void controlEx(int index, int requestType, int request, int value, int addr, byte[] buffer, int length, int timeout) throws BiometricTransportException {

    }

    @Override
    public void write(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
    }

    @Override
    public int read(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
        // Reports zero bytes read and leaves the buffer untouched.
        return 0;
    }

    @Override
    public int init() throws BiometricTransportException {
        // Returns 0 without any setup.
        return 0;
    }

    @Override
    public void destroy() {
    }


    public void open(int index) throws BiometricTransportException {

    }

    public void close(int index) throws BiometricTransportException {

    }

    public void free(int index) throws BiometricTransportException {
    }

    public boolean isConnectExcepted() {
        // Fixed at true for any subclass that does not override it.
        return true;
    }

}
