package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.Map;

/**
 * <p>
 * All USB operations of a USB device is encapsulated in this class
 * </p>
 */
class USBHandler {
    /**
     * Request-type bits 5-6 of bmRequestType; bit 7 (direction) stays 0, so these combine into
     * host-to-device requests.
     */
    protected static final int USB_TYPE_STANDARD = 0x00 << 5;
    protected static final int USB_TYPE_CLASS = 0x01 << 5;
    protected static final int USB_TYPE_VENDOR = 0x02 << 5;
    protected static final int USB_TYPE_RESERVED = 0x03 << 5;
    /**
     * Recipient bits 0-4 of bmRequestType; OR with a USB_TYPE_* value.
     */
    protected static final int USB_RECIP_DEVICE = 0x00;
    protected static final int USB_RECIP_INTERFACE = 0x01;
    protected static final int USB_RECIP_ENDPOINT = 0x02;
    protected static final int USB_RECIP_OTHER = 0x03;
    private static final int DEFAULT_DEVICE_INDEX = -1;

    private Context context;

    /**
     * Static, like usbManager and usbDeviceList, so this state is shared by every handler and
     * transport instance; reset() clears it.
     */
    private static int currentDeviceIndex = DEFAULT_DEVICE_INDEX; //working device index located in List
    private UsbDeviceConnection usbDeviceConnection = null;
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private static UsbManager usbManager;
    private static Map<String, UsbDevice> usbDeviceList;


    public USBHandler(final Context context) {
        this.context = context;
    }

    /**
     * Afterwards getCurrentDeviceIndex() returns -1 until a device is opened again.
     */
    public static void reset() {
        currentDeviceIndex = DEFAULT_DEVICE_INDEX; //working device index located in List
        usbDeviceList = null;
        usbManager = null;
    }

    public static int getCurrentDeviceIndex() {
        return currentDeviceIndex;
    }

    public static void setCurrentDeviceIndex(int currentDeviceIndex) {
        USBHandler.currentDeviceIndex = currentDeviceIndex;
    }

    /**
     * Get USB device manager
     *
     * @param context {@link Context}
     * @return {@link UsbManager}
     */
    public static UsbManager getUsbManager(final Context context) {
        // Caches the service fetched through the first context passed in; later contexts are not
        // consulted until reset().
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        return usbManager;
    }

    /**
     * Get USB device list
     *
     * @param context {@link Context}
     * @return {@link Map<String, UsbDevice>} String is the device name
     */
    public static Map<String, UsbDevice> getUSBDeviceList(final Context context) {
        // When the manager is null, the previously cached list is returned, which is null if none
        // was fetched yet.
        if (getUsbManager(context) != null) {
            usbDeviceList = usbManager.getDeviceList();
        } else {
            LogHelper.e("Get USBDeviceList failed because of USBManager is null!");
        }
        return usbDeviceList;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public void setUsbDeviceConnection(final UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public UsbEndpoint getInEndpoint() {
        return inEndpoint;
    }

    public void setInEndpoint(final UsbEndpoint inEndpoint) {
        this.inEndpoint = inEndpoint;
    }

    public UsbEndpoint getOutEndpoint() {
        return outEndpoint;
    }

    public void setOutEndpoint(final UsbEndpoint outEndpoint) {
        this.outEndpoint = outEndpoint;
    }

    /**
     * Control USB device
     *
     * @param requestType USB request type
     * @param request     USB request
     * @param value       USB value
     * @param index       USB index
     * @param buffer      USB control transfer buffer, use byte array type
     * @param length      USB control transfer buffer length
     * @param timeout     USB control transfer timeout
     * @return The length of transferred data. -1 if operation is failed.
     */
    public int control(final int requestType, final int request, final int value, final int index, final byte[] buffer, final int length, final int timeout) {
        // Throws NullPointerException if no connection has been set.
        return usbDeviceConnection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }

    /**
     * Fixed vendor request 0x00FA with value and index 0; requestType 0x40 means vendor type,
     * device recipient, host-to-device.
     */
    public int control(final byte[] buffer, final int length, final int timeout) {
        return control(USB_TYPE_VENDOR, 0x00FA, 0x0000, 0x0000, buffer, length, timeout);
    }

    /**
     * Read USB device data
     *
     * @param buffer  USB read transfer buffer, use byte array type
     * @param length  USB read transfer buffer length
     * @param timeout USB read transfer timeout
     * @return The length of transferred data. -1 if operation is failed.
     */
    public int read(final byte[] buffer, final int length, final int timeout) {
        return usbDeviceConnection.bulkTransfer(inEndpoint, buffer, length, timeout);
    }

    /**
     * Write data to USB device
     *
     * @param buffer  USB write transfer buffer, use byte array type
     * @param length  USB write transfer buffer length
     * @param timeout USB write transfer timeout
     * @return The length of transferred data. -1 if operation is failed.
     */
    public int write(final byte[] buffer, final int length, final int timeout) {
        // Uses the OUT endpoint, which stays null when the device has no bulk OUT endpoint.
        return usbDeviceConnection.bulkTransfer(outEndpoint, buffer, length, timeout);
    }

    /**
     * Close the current opened USB device and release other resources
     */
    public void close() {
        // Release USB device resource
        usbDeviceConnection.close();
    }
}
