// Stand-in for the USB fingerprint reader (vendor 6997, product 289) the vendored quanetia SDK drives:
// a device on Robolectric's UsbManager, and the shadow of UsbDeviceConnection that answers its frames.
// Commands come by controlTransfer(0x40, 0xFA, ...) as frames (13-byte head, payload, 4-byte sum);
// replies wait on the device and bulkTransfer on the IN endpoint hands out one frame per call;
// a closed or unplugged connection fails them.
// A finger placed on the sensor is read by the next scan (0xFC) and lifted; 0x83 returns its image.
package ers.clock_pro.host;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@Implements(UsbDeviceConnection.class)
public class FingerprintReaderStandIn extends ShadowUsbDeviceConnection {
    private static final String TAG = "FingerprintReaderStandIn";

    private static final int VENDOR_ID = 6997;
    private static final int PRODUCT_ID = 289;
    private static final String SERIAL = "0001";

    private static final byte SET_OPTION = 0x11;
    private static final byte SCAN_TEMPLATE = (byte) 0xFC;
    private static final byte LAST_IMAGE = (byte) 0x83;
    private static final byte CANCEL = 0x78;
    private static final byte RESET = (byte) 0xD0;

    private static final byte FLAG_OK = 0x00;
    private static final byte FLAG_NO_DATA = 0x63;
    private static final byte FLAG_EXT_ACK = (byte) 0x83;
    private static final byte FLAG_EXT_NAK = (byte) 0x82;

    private static final int IMAGE_WIDTH = 32;
    private static final int IMAGE_HEIGHT = 40;
    private static final int PIXELS_PER_PACKET = 512;

    private static UsbDevice device;
    private static byte[] finger;
    private static byte[] lastTemplate;
    private static final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    @RealObject
    private UsbDeviceConnection connection;
    private boolean closed;

    /** Attaches the reader to the UsbManager, with permission granted, as a freshly powered device. */
    public static synchronized UsbDevice plugIn(Context context) {
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "ZKTeco",
                "Fingerprint Reader", "1.0", new UsbConfiguration[] {configuration}, SERIAL,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
        finger = null;
        lastTemplate = null;
        replies.clear();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Detaches the reader; connections opened on it fail from then on. */
    public static synchronized void unplug() {
        if (device == null) return;
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).removeUsbDevice(device);
        device = null;
        replies.clear();
    }

    /** Puts a finger on the sensor: the next scan returns this template (at most 2048 bytes), once. */
    public static synchronized void placeFinger(byte[] template) {
        finger = template.clone();
    }

    private boolean isReader() {
        UsbDevice usbDevice = ReflectionHelpers.getField(connection, "mDevice");
        return usbDevice.getVendorId() == VENDOR_ID && usbDevice.getProductId() == PRODUCT_ID;
    }

    private boolean isPlugged() {
        synchronized (FingerprintReaderStandIn.class) {
            return !closed && device != null && device == ReflectionHelpers.getField(connection, "mDevice");
        }
    }

    /** A closed connection fails every transfer after it. */
    @Implementation
    protected void close() {
        closed = true;
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (!isReader()) return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        if (!isPlugged()) return -1;
        if (requestType == (UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR) && request == 0xFA) {
            receive(buffer, length);
        }
        return length;
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (!isReader() || endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        }
        if (!isPlugged()) return -1;
        byte[] frame;
        try {
            frame = replies.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if (frame == null) return -1;
        int n = Math.min(frame.length, length);
        System.arraycopy(frame, 0, buffer, 0, n);
        return n;
    }

    /** Handles one command frame from the host; frames that fail the head check get no answer. */
    private static synchronized void receive(byte[] frame, int length) {
        if (length < 13 || frame[0] != 0x70 || frame[12] != 0x0A || frame[11] != sum(frame, 0, 11)) {
            Log.w(TAG, "Not a frame, ignored");
            return;
        }
        byte command = frame[1];
        byte flag = frame[10];
        switch (command) {
            case SET_OPTION:
            case CANCEL:
            case RESET:
                reply(command, 0, 0, FLAG_OK, null);
                break;
            case SCAN_TEMPLATE:
                if (finger == null) {
                    reply(command, 0, 0, FLAG_NO_DATA, null);
                } else {
                    lastTemplate = finger;
                    finger = null;
                    reply(command, 0, 0, FLAG_OK, lastTemplate);
                }
                break;
            case LAST_IMAGE:
                // The host acknowledges each image packet with this command and an ACK/NAK flag.
                if (flag == FLAG_EXT_ACK || flag == FLAG_EXT_NAK) break;
                if (lastTemplate == null) {
                    reply(command, 0, 0, FLAG_NO_DATA, null);
                    break;
                }
                sendImage(command);
                break;
            default:
                reply(command, 0, 0, FLAG_NO_DATA, null);
        }
    }

    /** Answers 0x83: an OK head, packet 0 with the image header, then the pixels in packets 1..n-1. */
    private static void sendImage(byte command) {
        byte[] pixels = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = lastTemplate[i % lastTemplate.length];
        }
        int packets = 1 + (pixels.length + PIXELS_PER_PACKET - 1) / PIXELS_PER_PACKET;
        int[] header = {IMAGE_WIDTH, IMAGE_HEIGHT, 0, 0, 0, pixels.length, lastTemplate.length};
        byte[] headerBytes = new byte[header.length * 4];
        for (int i = 0; i < header.length; i++) {
            putInt(headerBytes, i * 4, header[i]);
        }
        reply(command, 0, 0, FLAG_OK, null);
        reply(command, packets, 0, FLAG_OK, headerBytes);
        for (int i = 1; i < packets; i++) {
            int from = (i - 1) * PIXELS_PER_PACKET;
            byte[] part = new byte[Math.min(PIXELS_PER_PACKET, pixels.length - from)];
            System.arraycopy(pixels, from, part, 0, part.length);
            reply(command, packets, i, FLAG_OK, part);
        }
    }

    /**
     * Queues one frame. Bytes 2..5 hold packetNumber and packetIndex as two LE u16 (image packets),
     * which for plain replies with both 0 is the same as param 0.
     */
    private static void reply(byte command, int packetNumber, int packetIndex, byte flag, byte[] payload) {
        int size = payload == null ? 0 : payload.length + 4;
        byte[] frame = new byte[13 + size];
        frame[0] = 0x70;
        frame[1] = command;
        frame[2] = (byte) packetNumber;
        frame[3] = (byte) (packetNumber >> 8);
        frame[4] = (byte) packetIndex;
        frame[5] = (byte) (packetIndex >> 8);
        putInt(frame, 6, size);
        frame[10] = flag;
        frame[11] = sum(frame, 0, 11);
        frame[12] = 0x0A;
        if (payload != null) {
            System.arraycopy(payload, 0, frame, 13, payload.length);
            int check = 0;
            for (byte b : payload) {
                check += b & 0xff;
            }
            putInt(frame, 13 + payload.length, check);
        }
        replies.add(frame);
    }

    private static byte sum(byte[] bytes, int from, int count) {
        int total = 0;
        for (int i = from; i < from + count; i++) {
            total += bytes[i];
        }
        return (byte) total;
    }

    private static void putInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }
}
