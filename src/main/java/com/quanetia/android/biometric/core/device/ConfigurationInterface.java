/*
 * Key-value parameter contract shared by BiometricDevice and TransportDevice, so calls can be
 * forwarded.
 */
package com.quanetia.android.biometric.core.device;

import java.util.Map;

/**
 * 基础设配配置接口
 * <p>
 */
public interface ConfigurationInterface {
    void addParameters(Map<String, Object> parameters);

    void addParameter(String key, Object parameter);

    void removeParameter(String key);

    void clearParameters();
}
