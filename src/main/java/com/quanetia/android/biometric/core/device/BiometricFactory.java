/*
 * Builds biometric devices by reflection from a class name and keeps each one in a static map
 * keyed by its device tag. createBiometricDevice packs the context, transport type and parameters
 * into an argument array. It then calls the public constructor with exactly those three parameter
 * types and caches the new device. Lookup, destroy and clear all work on that one shared map.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有生物识别设备工厂类
 * <p>
 */
public class BiometricFactory {
    /**
     * The device class must declare a public constructor with these parameter types, in this
     * order. getConstructor matches them exactly, so any other signature makes creation fail.
     */
    private static final Class[] ARGS_CLASS = {Context.class, TransportType.class, Map.class};
    /**
     * 缓存所有已存在的 BiometricDevice(生物模块设备) 的集合
     */
    private static Map<String, BiometricDevice> biometricDeviceMap = new HashMap<>();

    /**
     * 创建 BiometricDevice(生物模块设备) 核心流程
     *
     * @param deviceClass   SDK中对应的生物模块的类路径
     * @param context       Android窗口对象
     * @param transportType 生物模块采用的传输方式
     * @param parameters    传输方式需要的初始化参数
     * @return 返回 BiometricDevice(生物模块设备) 对象
     */
    protected static BiometricDevice createBiometricDevice(String deviceClass, Context context,
                                                           TransportType transportType, Map<String, Object> parameters) {
        // A null or empty class name returns null and leaves the cache untouched.
        if (deviceClass == null || deviceClass.equals("")) {
            return null;
        }
        Object[] args = buildArgs(context, transportType, parameters);
        // instanceClass returns null on any reflection failure, and the cast passes that null
        // through. A class that loads but is not a BiometricDevice throws ClassCastException here.
        BiometricDevice biometricDevice = (BiometricDevice) instanceClass(deviceClass, args);

        if (biometricDevice != null) {
            // A new device with the same tag as a cached one replaces that earlier entry.
            biometricDeviceMap.put(biometricDevice.getDeviceTag(), biometricDevice);
        }

        return biometricDevice;
    }

    private static Object instanceClass(String deviceClass, Object[] args) {
        Object object = null;
        try {
            Class<?> clazz = Class.forName(deviceClass);
            Constructor<?> constructor = clazz.getConstructor(ARGS_CLASS);
            object = constructor.newInstance(args);
        } catch (Exception exception) {
            // Every failure, such as an unknown class, no matching constructor or a throwing
            // constructor, is logged and ends in a null return.
            LogHelper.printStackTrace(exception);
        }
        return object;
    }

    /**
     * 清空已创建的所有 BiometricDevice
     */
    public static void clear() {
        // This only forgets the cached devices; unlike destroy, it does not call destroy() on
        // them.
        biometricDeviceMap.clear();
    }

    /**
     * 删除指定的 BiometricDevice
     *
     * @param biometricDevice 已创建的 BiometricDevice(生物设备)对象
     */
    public static void destroy(BiometricDevice biometricDevice) {
        if (biometricDevice != null) {
            // The device is destroyed first, and only then is its tag dropped from the cache.
            biometricDevice.destroy();
            biometricDeviceMap.remove(biometricDevice.getDeviceTag());
        }
    }

    /**
     * 获取 BiometricDevice(生物设备)已经存在的部分
     *
     * @param deviceTag 设备标签
     * @return 已缓存的 BiometricDevice，不存在时返回 null
     */
    protected static BiometricDevice getExistingBiometricDevice(String deviceTag) {
        // Returns null for an unknown tag, including a tag already removed by destroy or clear.
        return biometricDeviceMap.get(deviceTag);
    }

    private static Object[] buildArgs(Context context, TransportType type, Map<String, Object> parameters) {
        Object[] args = {context, type, parameters};
        return args;
    }
}
