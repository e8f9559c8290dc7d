/*
 * Base class for a biometric device. The constructor asks TransportManager for a transport device
 * matching the given type and passes the initial parameters to it. All four parameter methods
 * simply forward to that transport device. open, close and destroy do nothing in this class.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

import java.util.Map;
import java.util.Random;

/**
 * 生物识别设备通用基类
 * <p>
 */
public class BiometricDevice implements ConfigurationInterface, BiometricInterface {
    protected Context context = null;
    protected TransportType transportType = null;
    protected TransportDevice transportDevice = null;
    /**
     * The tag is a random int turned into text. BiometricFactory uses it as the cache key, so two
     * devices that draw the same number would share one key.
     */
    protected String deviceTag = String.valueOf(new Random().nextInt());
    /**
     * 设备同步锁
     */
    protected Object deviceLock = new Object();

    public BiometricDevice(Context context, TransportType transportType, Map<String, Object> parameters) {
        this.context = context;
        this.transportType = transportType;
        // This must run before addParameters below, because that call writes into this transport
        // device.
        transportDevice = TransportManager.createTransportDevice(context, transportType);
        addParameters(parameters);
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    @Override
    public void addParameters(Map<String, Object> parameters) {
        // The device keeps no parameters of its own; the transport device's map holds them all.
        transportDevice.addParameters(parameters);
    }

    @Override
    public void addParameter(String key, Object parameter) {
        transportDevice.addParameter(key, parameter);
    }

    @Override
    public void removeParameter(String key) {
        transportDevice.removeParameter(key);
    }

    @Override
    public void clearParameters() {
        transportDevice.clearParameters();
    }

    /**
     * This does nothing here, so opening a plain BiometricDevice neither touches the transport nor
     * throws.
     */
    @Override
    public void open(int index) throws BiometricHandleException {
    }

    @Override
    public void close(int index) throws BiometricHandleException {
    }

    @Override
    public void destroy() {
    }
}
