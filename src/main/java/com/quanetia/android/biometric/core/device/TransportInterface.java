/*
 * Package-private contract for moving bytes over a link. It covers indexed open, close and free;
 * control and extended control transfers; and write and read with a length and a timeout. It also
 * has init, destroy, a type query and a connection check. Most methods that take an index can
 * throw BiometricTransportException.
 */
package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 * 通讯接口的基础方法
 * <p>
 */
interface TransportInterface {
    TransportType getType();

    void open(int index) throws BiometricTransportException;

    void close(int index) throws BiometricTransportException;

    void free(int index) throws BiometricTransportException;

    /**
     * 控制传输
     *
     * @param index   设备索引
     * @param buffer  发送 / 接收数据
     * @param length  发送 / 接收数据的长度
     * @param timeout 超时时间
     * @throws BiometricTransportException 传输失败时抛出
     */
    void control(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException;

    /**
     * Takes request type, request, value and address on top of the buffer, length and timeout that
     * control uses.
     */
    void controlEx(int index, int requestType, int request, int value, int addr, byte[] buffer, int length, int timeout) throws BiometricTransportException;

    void write(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException;

    /**
     * Returns an int count; the base TransportDevice always returns 0.
     */
    int read(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException;

    int init() throws BiometricTransportException;

    void destroy();

    boolean isConnectExcepted();
}
