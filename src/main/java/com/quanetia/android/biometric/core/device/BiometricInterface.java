/*
 * Device lifecycle contract: open and close take a device index and may throw
 * BiometricHandleException.
 */
package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

/**
 * 生物识别设备基类接口
 * <p>
 */
public interface BiometricInterface {
    void open(int index) throws BiometricHandleException;

    void close(int index) throws BiometricHandleException;

    void destroy();
}
