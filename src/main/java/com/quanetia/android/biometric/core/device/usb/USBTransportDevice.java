/*
 * Drives USB biometric devices for the transport layer. init takes USBHandler's shared device map
 * and keeps the devices whose VID and PID match the configured parameters. open turns one of them
 * into a USBHandler with a claimed connection and bulk endpoints, and control, read and write then
 * go through the handler stored at that device index. Calls must run init, then open, then I/O.
 * The overloads without an index use USBHandler's static current index, so they act on whichever
 * device was opened last. close, free and destroy release connections at growing scope.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.exception.USBTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * USB transport device implementation of {@link TransportDevice}
 * </p>
 */
public class USBTransportDevice extends TransportDevice {
    /**
     * Indexed by device index, so a slot can hold null for a device that was never opened or was
     * freed; the I/O methods and close treat a null slot as no device.
     */
    private List<USBHandler> usbHandlerList;//manager one or more USB devices
    /**
     * Devices that passed the VID/PID filter, in the map's iteration order. Their positions are
     * the device indexes that open accepts.
     */
    private List<UsbDevice> filterUSBDeviceList; //filter the requirement USB devices
    /**
     * Set to true when a control transfer fails and reported by isConnectExcepted. Nothing in this
     * class sets it back to false.
     */
    private boolean mbConnectExcept = false;

    public USBTransportDevice(final Context context) {
        super(context);
        usbHandlerList = new ArrayList<>();
        filterUSBDeviceList = new ArrayList<>();
    }

    @Override
    public int init() throws USBTransportException {
        // Both lists are emptied first, so calling init again drops handlers from earlier opens
        // instead of mixing them with the new scan; the connections of those handlers are not
        // closed here.
        usbHandlerList.clear();// init again
        filterUSBDeviceList.clear();// init again
        filterUSBDevice();
        // The returned count is the number of matching devices. Zero matches throws instead of
        // returning 0, so any successful init yields at least 1.
        int deviceCount = countValidDevice();
        if (deviceCount <= 0) {
            throw USBTransportException.initUSBDeviceFailed();
        } else {
            return deviceCount;
        }
    }

    /**
     * <p>
     * Filter and save the requirement USB devices of vendor
     * </p>
     */
    private void filterUSBDevice() {
        // Shares USBHandler's static UsbManager and device map, so the scan reflects whatever is
        // attached at the time of the call.
        Map<String, UsbDevice> usbDevices = USBHandler.getUSBDeviceList(context);

        int vendorID;
        int productID;

        // The parameters must already hold integer values under the vid and pid keys before init.
        // The casts unbox them, so a missing key fails here.
        int requiredVendorID = (int) parameters.get("param.key.vid");
        int requiredProductID = (int) parameters.get("param.key.pid");

        for (UsbDevice usbDevice : usbDevices.values()) {
            vendorID = usbDevice.getVendorId();
            productID = usbDevice.getProductId();

            // Both IDs must match. A device with the right VID but another PID is only logged and
            // left out of the filtered list.
            if (vendorID == requiredVendorID && productID == requiredProductID) {
                filterUSBDeviceList.add(usbDevice);
                LogHelper.w("This usb device confirms with specific [VID=" + requiredVendorID + ", PID=" + requiredProductID + "]\nDevice info: " + usbDevice.toString());
            } else {
                LogHelper.w("Those usb device don't confirm with specific [VID=" + requiredVendorID + ", PID=" + requiredProductID + "]\nDevice info: " + usbDevice.toString());
            }
        }
    }

    /**
     * Size of the filtered list. It is the value init returns and the upper bound that open checks
     * an index against.
     */
    public int countValidDevice() {
        return filterUSBDeviceList.size();
    }

    @Override
    public void open(int deviceIndex) throws USBTransportException {
        // An index must be below the filtered count. For example, with two matching devices, index
        // 2 goes to the else branch and raises openInvaliedUSBDevice.
        if (deviceIndex < countValidDevice()) {
            if (!startUSBHandler(deviceIndex)) {
                throw USBTransportException.openUSBDeviceFailed();
            }
        } else {
            LogHelper.e("Invalid usb device " + deviceIndex + " !");
            throw USBTransportException.openInvaliedUSBDevice();
        }
    }

    /**
     * <p>
     * Start the usb device operation, such as control USB device, read USB device, write USB device
     * </p>
     *
     * @param deviceIndex usb device index to start to operate
     * @return true if start successfully
     */
    private boolean startUSBHandler(final int deviceIndex) {
        UsbDevice usbDevice = filterUSBDeviceList.get(deviceIndex);
        // A null connection means Android could not open the device. Nothing is stored, and open
        // turns the false result into openUSBDeviceFailed.
        UsbDeviceConnection usbDeviceConnection = USBHandler.getUsbManager(context).openDevice(usbDevice);
        if (usbDeviceConnection == null) {
            LogHelper.e("Open usb device " + deviceIndex + " failed because of USBDeviceConnection is null!");
            return false;
        }

        USBHandler usbHandler = new USBHandler(context);

        UsbInterface usbInterface;
        // Only the first interface is used. A device with no interfaces has its new connection
        // closed before returning false, so no connection is left open.
        if (usbDevice.getInterfaceCount() > 0) {
            usbInterface = usbDevice.getInterface(0);
        } else {
            LogHelper.e("Opening device " + deviceIndex + " failed because of getInterfaceCount <= 0!");
            usbDeviceConnection.close();
            return false;
        }
        //Find the endpoint of the device
        UsbEndpoint usbEndpoint;
        // Every endpoint is scanned, and a later bulk endpoint of the same direction replaces an
        // earlier one, so the last match per direction wins.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            usbEndpoint = usbInterface.getEndpoint(i);
            if (usbEndpoint.getAttributes() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    usbHandler.setInEndpoint(usbEndpoint);
                } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbHandler.setOutEndpoint(usbEndpoint);
                }
            }
        }
        LogHelper.i("inEndpoint=" + usbHandler.getInEndpoint());
        LogHelper.i("outEndpoint=" + usbHandler.getOutEndpoint());
        // Only the IN endpoint is required here; the OUT endpoint may still be null after this
        // check.
        if (usbHandler.getInEndpoint() == null) {
            LogHelper.e("Opening device " + deviceIndex + " failed because of start USBHandler failed!");
            usbDeviceConnection.close();
            return false;
        }
        // Passing true asks Android to detach any kernel driver bound to the interface before
        // claiming it for this connection.
        usbDeviceConnection.claimInterface(usbInterface, true);

        usbHandler.setUsbDeviceConnection(usbDeviceConnection);
        // Static, so it is shared by every USBTransportDevice. It makes this device the target of
        // the overloads that take no index.
        USBHandler.setCurrentDeviceIndex(deviceIndex);
        // The handler takes the slot of its device index; slots of devices not opened stay null.
        while (usbHandlerList.size() <= deviceIndex) {
            // Pads the list with nulls up to the index. For example, opening index 2 on an empty
            // list adds three nulls, and set then fills slot 2.
            usbHandlerList.add(null);
        }
        usbHandlerList.set(deviceIndex, usbHandler);
        LogHelper.i("Open usb device " + deviceIndex + " OK");
        return true;
    }

    @Override
    public void control(int deviceIndex, byte[] buffer, int length, int timeout) throws USBTransportException {
        LogHelper.d("Start control USB device " + deviceIndex);
        // The size check covers the state before any open. A null slot means the device was never
        // opened or was freed; both cases throw operateInvalidUSBDevice.
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(deviceIndex) == null) {
            throw USBTransportException.operateInvalidUSBDevice();
        } else {
            // A null buffer passes this check, since isValidBufferLength rejects only a non-null
            // buffer that is shorter than length.
            if (isValidBufferLength(buffer, length)) {
                if (buffer != null && buffer.length > 0) {
                    ToolUtils.outputHexString(buffer);
                }
                // Sends the handler's fixed vendor request, which uses request type
                // USB_TYPE_VENDOR, request 0x00FA and zero value and index.
                int ret = usbHandlerList.get(deviceIndex).control(buffer, length, timeout);
                // A negative return from controlTransfer marks the connection as failed, so
                // isConnectExcepted turns true, and the raw return code goes into the exception.
                if (ret < 0) {
                    mbConnectExcept = true;
                    LogHelper.e("Control USB device " + deviceIndex + " failed!\nAndroid UsbDeviceConnection return ret is" + ret);
                    throw USBTransportException.controlUSBDeviceFailed(ret);
                }
            } else {
                throw USBTransportException.invalidBufferLength();
            }
        }
    }

    public void control(byte[] buffer, int length, int timeout) throws USBTransportException {
        // Uses the index recorded by the most recent successful open, which stays -1 until then.
        int deviceIndex = USBHandler.getCurrentDeviceIndex();
        control(deviceIndex, buffer, length, timeout);
    }

    @Override
    public void controlEx(int deviceIndex, int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) throws USBTransportException {
        LogHelper.d("Start control USB device Extension" + deviceIndex);
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(deviceIndex) == null) {
            throw USBTransportException.operateInvalidUSBDevice();
        } else {
            if (isValidBufferLength(buffer, length)) {
                if (buffer != null && buffer.length > 0) {
                    ToolUtils.outputHexString(buffer);
                }
                int ret = usbHandlerList.get(deviceIndex).control(requestType, request, value, index, buffer, length, timeout);
                if (ret < 0) {
                    mbConnectExcept = true;
                    LogHelper.e("Control USB device " + deviceIndex + " failed!\nAndroid UsbDeviceConnection return ret is" + ret);
                    throw USBTransportException.controlUSBDeviceFailed(ret);
                }
            } else {
                throw USBTransportException.invalidBufferLength();
            }
        }
    }

    public void controlEx(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) throws USBTransportException {
        int deviceIndex = USBHandler.getCurrentDeviceIndex();
        controlEx(deviceIndex, requestType, request, value, index, buffer, length, timeout);
    }

    /**
     * Returns false only when a non-null buffer is shorter than length. For example, an 8-byte
     * buffer with length 16 fails. A null buffer always passes. It throws nothing despite its
     * throws clause.
     */
    private boolean isValidBufferLength(final byte[] buffer, final int length) throws USBTransportException {
        if (buffer != null) {
            if (buffer.length < length) {
                LogHelper.e("Buffer length is less than specified length!");
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public int read(int deviceIndex, byte[] buffer, int length, int timeout) throws USBTransportException {
        LogHelper.d("Start read USB device " + deviceIndex + ",length=" + length);
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(deviceIndex) == null) {
            throw USBTransportException.operateInvalidUSBDevice();
        } else {
            if (isValidBufferLength(buffer, length)) {
                // A fixed 500 ms window for retrying empty reads, separate from the per-transfer
                // timeout.
                long endTime = System.currentTimeMillis() + 500;
                int ret = 0;
                // Each attempt may block for up to timeout, and failed attempts sleep 10 ms
                // between them. The loop stops at the first positive count, or once the window has
                // passed after an attempt, so the total time can exceed 500 ms.
                do {
                    ret = usbHandlerList.get(deviceIndex).read(buffer, length, timeout);
                    if (ret > 0 || System.currentTimeMillis() >= endTime) {
                        break;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } while (true);

                // Both -1 and any other non-positive result return 0 rather than throwing; only
                // the log level and text differ. Callers must treat 0 as no data.
                if (ret == -1) {
                    LogHelper.w("Read USB device " + deviceIndex + " timout!");
                    return 0;
                } else if (ret <= 0) {
                    LogHelper.e("Read USB device " + deviceIndex + " failed!Android UsbDeviceConnection return ret is " + ret);
                    return 0;
                } else {
                    // Logs the whole buffer, not just the ret bytes that were received.
                    ToolUtils.outputHexString(buffer);
                    return ret;
                }
            } else {
                throw USBTransportException.invalidBufferLength();
            }
        }
    }

    public int read(byte[] buffer, int length, int timeout) throws USBTransportException {
        int deviceIndex = USBHandler.getCurrentDeviceIndex();
        return read(deviceIndex, buffer, length, timeout);
    }

    @Override
    public void write(int deviceIndex, byte[] buffer, int length, int timeout) throws USBTransportException {
        LogHelper.d("Start write USB device " + deviceIndex);
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(deviceIndex) == null) {
            throw USBTransportException.operateInvalidUSBDevice();
        } else {
            if (isValidBufferLength(buffer, length)) {
                ToolUtils.outputHexString(buffer);
                int ret = usbHandlerList.get(deviceIndex).write(buffer, length, timeout);
                // Unlike read, a write that moves zero bytes is an error and throws with the
                // return code. Unlike control, it does not set the connection-failure flag.
                if (ret <= 0) {
                    LogHelper.e("Write USB device " + deviceIndex + " failed!\nAndroid UsbDeviceConnection return ret is " + ret);
                    throw USBTransportException.writeUSBDeviceFailed(ret);
                }
            } else {
                throw USBTransportException.invalidBufferLength();
            }
        }
    }

    public void write(byte[] buffer, int length, int timeout) throws USBTransportException {
        int deviceIndex = USBHandler.getCurrentDeviceIndex();
        write(deviceIndex, buffer, length, timeout);
    }

    @Override
    public void close(int deviceIndex) throws USBTransportException {
        // When nothing was ever opened, this only logs and returns.
        if (usbHandlerList.size() > 0) {
            try {
                // Closes the connection but leaves the handler in the list; free() empties its slot,
                // and a freed slot has nothing to close.
                if (usbHandlerList.get(deviceIndex) != null) {
                    // The handler stays in its slot after close, so a later I/O call on this index
                    // still finds it and uses the closed connection.
                    usbHandlerList.get(deviceIndex).close();
                }
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e("Invalid index to close! Your invalid index is " + deviceIndex);
                throw USBTransportException.closeUSBTransportException(-9);
            }
        } else {
            LogHelper.w("No any working USB device, don't need to close");
        }
    }

    @Override
    public void free(int deviceIndex) throws USBTransportException {
        if (usbHandlerList.size() > 0) {
            try {
                // The slot is emptied, so later handlers keep their indexes, and the freed
                // handler's connection is closed.
                USBHandler freed = usbHandlerList.set(deviceIndex, null);
                if (freed != null) {
                    freed.close();
                }
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e("Invalid index to free! Your invalid index is " + deviceIndex);
                // An index outside the list is reported as free error -10.
                throw USBTransportException.freeUSBDeviceFailed(-10);
            }
        } else {
            LogHelper.w("No any working USB device, don't need to free");
        }
    }

    @Override
    public void destroy() {
        if (usbHandlerList.size() > 0) {
            // Null slots from padding or free are skipped, since they have no connection to close.
            for (USBHandler usbHandler : usbHandlerList) {
                if (usbHandler != null) {
                    usbHandler.close();
                }
            }
            usbHandlerList.clear();
        }
        // Clears the static index, manager and device list, which also affects every other
        // instance and resets the overloads without an index to -1.
        USBHandler.reset();
        filterUSBDeviceList.clear();
        // With parameters and context cleared, a later init has nothing to read the VID and PID
        // from until they are set again.
        parameters = null;
        context = null;
    }

    @Override
    public TransportType getType() {
        return TransportType.USB;
    }

    @Override
    public boolean isConnectExcepted() {
        // Reflects only failed control transfers; read and write failures never set it.
        return mbConnectExcept;
    }
}
