/*
 * Builds the fingerprint module's sensor errors through static factories. Each factory pairs one
 * fixed message with one fixed negative code between -20018 and -20001 and hands both to
 * BiometricHandleException. Factories that take an int also forward it as the internal error code;
 * those without one use the two-argument superclass constructor. Both constructors are
 * package-private, so code outside this package can only get instances from the factories, and
 * each message stays tied to its code.
 */
package com.quanetia.android.biometric.module.fingerprint.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

public class FingerprintSensorException extends BiometricHandleException {
	/**
	 * The messages in this first group belong to factories that take an internal error code. Those
	 * in the group below go with factories that take none, except verifyFeatureFailed, which has
	 * both forms.
	 */
	private static final String OPEN_FINGERPRINT_SENSOR_FAILED = "Open fingerprint sensor failed";
	private static final String CLOSE_FINGERPRINT_SENSOR_FAILED = "Close fingerprint sensor failed";
	private static final String CAPTURE_FINGERPRINT_IMAGE_FAILED = "Capture fingerprint image failed";
	private static final String RETRIEVE_FINGERPRINT_TEMPLATE_FAILED = "Retrieve fingerprint template failed";
    private static final String READ_FINGERPRINT_DATA_FAILED = "Read fingerprint data failed";
    private static final String RESPONSE_DATA_FAILED = "Response data failed";
    private static final String CONTROL_FP_DEVICE_FAILED = "Control fingerprint device failed";
    private static final String CANCEL_OPERATION_FAILED = "Cancel operation failed";
    private static final String SET_SYSTEM_OPTION_FAILED = "Set system option failed";
   
	private static final String INVALID_FINGERPRINT_DATA = "Invalid fingerprint data";
	private static final String BUFFER_NOT_ENOUGH = "Buffer is not enough when read data";
	private static final String OPERATION_TIMEOUT = "Doing fingerprint operation but timeout";
	private static final String INVALID_FINGERPRINT_IMAGE = "Invalid fingerprint image";
	private static final String START_CAPTURE_FP_THREAD_FAILED = "Start fingerprint capture thread failed";
	private static final String STOP_CAPTURE_FP_THREAD_FAILED = "Stop fingerprint capture thread failed";
	private static final String CLEAR_LAST_FP_BUFFER_FAILED = "Clear last fingerprint buffer failed";
	private static final String VERIFY_FEATURE_FAILED = "Verify finger by feature failed";

    /**
     * The two-argument form leaves the internal error code to whatever the superclass's own
     * two-argument constructor sets.
     */
    FingerprintSensorException(String message, int errorCode) {
		super(message, errorCode);
	}

    FingerprintSensorException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
	
	/**
	 * Example: an internal code of 5 gives an exception with message "Open fingerprint sensor
	 * failed", code -20001 and internal code 5. The internal value is forwarded unchanged.
	 */
	public static FingerprintSensorException openFingerprintSensorFailed(int internalErrorCode) {
		return new FingerprintSensorException(OPEN_FINGERPRINT_SENSOR_FAILED, -20001, internalErrorCode);
	}
	
	public static FingerprintSensorException closeFingerprintSensorFailed(int internalErrorCode) {
		return new FingerprintSensorException(CLOSE_FINGERPRINT_SENSOR_FAILED, -20002, internalErrorCode);
	}

	public static FingerprintSensorException captureFingerprintImageFailed(int internalErrorCode) {
		return new FingerprintSensorException(CAPTURE_FINGERPRINT_IMAGE_FAILED, -20003, internalErrorCode);
	}
	
	public static FingerprintSensorException retrieveFingerprintTemplateFailed(int internalErrorCode) {
		return new FingerprintSensorException(RETRIEVE_FINGERPRINT_TEMPLATE_FAILED, -20004, internalErrorCode);
	}

	public static FingerprintSensorException invalidFingerprintData() {
		return new FingerprintSensorException(INVALID_FINGERPRINT_DATA, -20008);
	}
	
	public static FingerprintSensorException bufferNotEnoughWhenReadData() {
		return new FingerprintSensorException(BUFFER_NOT_ENOUGH, -20009);
	}
	
	public static FingerprintSensorException readFingerprintDataFailed(int internalErrorCode) {
		return new FingerprintSensorException(READ_FINGERPRINT_DATA_FAILED, -20010, internalErrorCode);
	}

	public static FingerprintSensorException responseDataFailed(int internalErrorCode) {
		return new FingerprintSensorException(RESPONSE_DATA_FAILED, -20013, internalErrorCode);
	}
	
	/**
	 * Codes are not assigned in declaration order: timeout is -20011, while responseDataFailed
	 * above it is -20013. Look codes up by factory, not by position in the file.
	 */
	public static FingerprintSensorException operationTimeout() {
		return new FingerprintSensorException(OPERATION_TIMEOUT, -20011);
	}
	
	public static FingerprintSensorException controlFingerprintDeviceFailed(int internalErrorCode) {
		return new FingerprintSensorException(CONTROL_FP_DEVICE_FAILED, -20014, internalErrorCode);
	}

	public static FingerprintSensorException cancelOperationFailed(int internalErrorCode) {
		return new FingerprintSensorException(CANCEL_OPERATION_FAILED, -20015, internalErrorCode);
	}
	
	public static FingerprintSensorException setSystemOptionFailed(int internalErrorCode) {
		return new FingerprintSensorException(SET_SYSTEM_OPTION_FAILED, -20016, internalErrorCode);
	}

	public static FingerprintSensorException invalidFingerprintImage() {
		return new FingerprintSensorException(INVALID_FINGERPRINT_IMAGE, -20012);
	}

	public static FingerprintSensorException startCaptureThreadFailed() {
		return new FingerprintSensorException(START_CAPTURE_FP_THREAD_FAILED, -20005);
	}

	public static FingerprintSensorException stopCaptureThreadFailed() {
		return new FingerprintSensorException(STOP_CAPTURE_FP_THREAD_FAILED, -20006);
	}

	/**
	 * Despite its name, this factory builds a failure: message "Clear last fingerprint buffer
	 * failed", code -20017, with no internal code.
	 */
	public static FingerprintSensorException clearLastFPBuffer() {
		return new FingerprintSensorException(CLEAR_LAST_FP_BUFFER_FAILED, -20017);
	}

	/**
	 * Both verifyFeatureFailed overloads share the message and code -20018. They differ only in
	 * whether an internal error code reaches the superclass.
	 */
	public static FingerprintSensorException verifyFeatureFailed() {
		return new FingerprintSensorException(VERIFY_FEATURE_FAILED, -20018);
	}

    public static FingerprintSensorException verifyFeatureFailed(int internalErrorCode) {
        return new FingerprintSensorException(VERIFY_FEATURE_FAILED, -20018, internalErrorCode);
    }
}
