package com.quanetia.android.biometric.core.exception;

/**
 * this is the base class of all the exeception thrown by the BiometricSDK,
 * user can get the errorCode to indicate which kind of error occervered.
 *
 *
 */
class BaseBiometricException extends Exception implements IBiometricException {

	/**
	 * Both codes are set once in the constructor and have no setters.
	 */
	private int errorCode;
	private int internalErrorCode;

	/**
	 * construct a instance of BiometricException without internal error code.
	 *
	 * @param message error message
	 * @param errorCode error code
	 */
	public BaseBiometricException(final String message, final int errorCode) {
		// Without an explicit internal code, the internal code is 0. So 0 also means that no
		// internal code was supplied.
		this(message, errorCode, 0);
	}

	/**
	 * construct a instance of BiometricException with internal error code.
	 *
	 * @param message error message
	 * @param errorCode error code
	 * @param internalErrorCode internal error code
	 */
	public BaseBiometricException(final String message, final int errorCode,
			final int internalErrorCode) {
		super(message);
		this.errorCode = errorCode;
		this.internalErrorCode = internalErrorCode;
	}

	/**
	 * get the internal error code,Typically, this is used to know the detail
	 * error type which is useful for diagnostic
	 */
	public int getInternalErrorCode() {
		return this.internalErrorCode;
	}

	/**
	 * get the biometric sdk error code, the error code can give you great help
	 * on indentify the involved error.
	 * @return error code
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

}
