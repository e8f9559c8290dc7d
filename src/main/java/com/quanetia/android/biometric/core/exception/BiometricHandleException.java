package com.quanetia.android.biometric.core.exception;

/**
 * Thrown when a biometric device fails to handle an operation.
 */
public class BiometricHandleException extends BaseBiometricException {

	public BiometricHandleException(final String message, final int errorCode) {
		super(message, errorCode);
	}

	public BiometricHandleException(final String message, final int errorCode,
			final int internalErrorCode) {
		super(message, errorCode, internalErrorCode);
	}
}
