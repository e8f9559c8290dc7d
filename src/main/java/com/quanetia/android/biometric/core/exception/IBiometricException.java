package com.quanetia.android.biometric.core.exception;

/**
 * The error codes every exception of the biometric SDK carries.
 */
interface IBiometricException {
	int getErrorCode();

	int getInternalErrorCode();
}
