package com.quanetia.android.biometric.core.exception;

/**
 * Thrown when a transport device (USB, Bluetooth, serial port) fails.
 */
public class BiometricTransportException extends BaseBiometricException {

	public BiometricTransportException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public BiometricTransportException(final String message, final int errorCode,
			final int internalErrorCode) {
		super(message, errorCode, internalErrorCode);
	}
}
