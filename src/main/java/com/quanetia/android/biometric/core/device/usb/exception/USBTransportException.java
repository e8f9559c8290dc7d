package com.quanetia.android.biometric.core.device.usb.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 *
 * This exception will be thrown if USB operations failed.
 *
 */
public class USBTransportException extends BiometricTransportException {

	/**
	 * Each message is paired with a fixed SDK error code in the factories below: -1 init, -2 open
	 * invalid, -3 open failed, -4 buffer length, -5 control invalid, -6 control, -7 read, -8
	 * write. The close and free factories take their code from the caller instead.
	 */
	private static final String INIT_USB_DEVICE_FAILED = "Initialize USB device failed";
	private static final String OPEN_INVALID_USB_DEVICE = "Try to open a invalid USB device";
	private static final String OPEN_DEVICE_FAILED = "Open USB device failed";
	private static final String INVALID_BUFFER_LENGTH = "Invalid buffer length, buffer length is less than specified length";
	private static final String CONTROL_INVALID_USB_DEVICE = "Control invalid USB device";
	private static final String CONTROL_USB_DEVICE_FAILED = "Control USB device failed";
	private static final String READ_USB_DEVICE_FAILED = "Read USB device failed";
	private static final String WRITE_USB_DEVICE_FAILED = "Write USB device failed";
	private static final String CLOSE_USB_DEVICE_FAILED = "Close USB device failed";
	private static final String FREE_USB_DEVICE_FAILED = "Free USB device failed";

	/**
	 * Creates a instance of USBTransportException without internal error
	 * code.
	 *
	 * @param message
	 *            Error message
	 * @param errorCode
	 *            error code
	 */
	USBTransportException(final String message, final int errorCode) {
		// Both constructors are package-private, so code outside this package builds these
		// exceptions only through the static factories.
		super(message, errorCode);
	}

	/**
	 * Creates a instance of USBTransportException with internal error
	 * code.
	 *
	 * @param message
	 *            Error message
	 * @param errorCode
	 *            Error code
	 * @param internalErrorCode
	 *            Internal error code
	 */
	USBTransportException(final String message, final int errorCode,
			final int internalErrorCode) {
		super(message, errorCode, internalErrorCode);
	}

	/**
	 * Constructs a exception instance with USB error INIT_USB_DEVICE_FAILED
	 *
	 * @return instance of USBTransportException
	 */
	public static USBTransportException initUSBDeviceFailed() {
		return new USBTransportException(INIT_USB_DEVICE_FAILED, -1);
	}

	/**
	 * Constructs a exception instance with USB error OPEN_INVALID_USB_DEVICE
	 *
	 * @return instance of USBTransportException
	 */
	public static USBTransportException openInvaliedUSBDevice() {
		return new USBTransportException(OPEN_INVALID_USB_DEVICE, -2);
	}

	/**
	 * Constructs a exception instance with USB error OPEN_DEVICE_FAILED
	 *
	 * @return instance of USBTransportException
	 */
	public static USBTransportException openUSBDeviceFailed() {
		return new USBTransportException(OPEN_DEVICE_FAILED, -3);
	}

	/**
	 * Constructs a exception instance with USB error CONTROL_INVALID_USB_DEVICE
	 *
	 * @return instance of USBTransportException
	 */
	public static USBTransportException operateInvalidUSBDevice() {
		// The codes do not follow declaration order (-5 comes before -4). A new factory needs a
		// code not already used here.
		return new USBTransportException(CONTROL_INVALID_USB_DEVICE, -5);
	}

	/**
	 * Constructs a exception instance with USB error INVALID_BUFFER_LENGTH
	 *
	 * @return instance of USBTransportException
	 */
	public static USBTransportException invalidBufferLength() {
		return new USBTransportException(INVALID_BUFFER_LENGTH, -4);
	}

	/**
	 * Constructs a exception instance with USB error CONTROL_USB_DEVICE_FAILED
	 *
	 * @param internalErrorCode internal error code
	 * @return instance of USBTransportException
	 */
	public static USBTransportException controlUSBDeviceFailed(final int internalErrorCode) {
		// The SDK code stays fixed at -6, and the caller's value goes into the internal error code
		// so the underlying cause can still be read.
		return new USBTransportException(CONTROL_USB_DEVICE_FAILED, -6,internalErrorCode);
	}

	/**
	 * Constructs a exception instance with USB error READ_USB_DEVICE_FAILED
	 *
	 * @param internalErrorCode internal error code
	 * @return instance of USBTransportException
	 */
	public static USBTransportException readUSBDeviceFailed(final int internalErrorCode) {
		return new USBTransportException(READ_USB_DEVICE_FAILED, -7,internalErrorCode);
	}

	/**
	 * Constructs a exception instance with USB error WRITE_USB_DEVICE_FAILED
	 *
	 * @param internalErrorCode internal error code
	 * @return instance of USBTransportException
	 */
	public static USBTransportException writeUSBDeviceFailed(final int internalErrorCode) {
		return new USBTransportException(WRITE_USB_DEVICE_FAILED, -8,internalErrorCode);
	}

	/**
	 * Constructs a exception instance with USB error CLOSE_USB_DEVICE_FAILED
	 *
	 * @param errorCode error code
	 * @return instance of USBTransportException
	 */
	public static USBTransportException closeUSBTransportException(final int errorCode) {
		// The error code comes from the caller, so it is not tied to one value. The internal error
		// code is left at the base default of 0.
		return new USBTransportException(CLOSE_USB_DEVICE_FAILED, errorCode);
	}

	/**
	 * Constructs a exception instance with USB error FREE_USB_DEVICE_FAILED
	 *
	 * @param errorCode
	 *            error code
	 * @return instance of USBTransportException
	 */
	public static USBTransportException freeUSBDeviceFailed(final int errorCode) {
		return new USBTransportException(FREE_USB_DEVICE_FAILED, errorCode);
	}


}
