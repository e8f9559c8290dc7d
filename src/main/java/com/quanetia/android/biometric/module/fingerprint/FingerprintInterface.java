package com.quanetia.android.biometric.module.fingerprint;

import com.quanetia.android.biometric.core.device.BiometricInterface;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

/**
 * This interface defines a set of public operations that can be invoked on a fingerprint sensor.
 *
 * 
 *
 */
interface FingerprintInterface extends BiometricInterface {

	/**
	 * This method will be called to open device before other useful routines are called.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @throws FingerprintSensorException
	 *             Exception thrown if unable to open FingerPrint sensor
	 */
	public void open(final int index) throws FingerprintSensorException;

	/**
	 * This method will be called to close the device after capture routine is canceled.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @throws FingerprintSensorException
	 *             Exception thrown if unable to close FingerPrint sensor
	 */
	public void close(final int index) throws FingerprintSensorException;

	/**
	 * This method will be called to acquire finger template.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @param template
	 *            byte array to hold the acquired template (recommended size is 2K bytes by default).
	 *
	 * @throws FingerprintSensorException
	 *             Exception thrown if unable to acquire the Fingerprint image
	 */
	public int acquireTemplate(final int index,final byte[] template)
			throws FingerprintSensorException;

	/**
	 * This method will be called to fetch raw fingerprint image from device.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @param image
	 *            byte array to hold the acquired image (recommended size is width * height).
	 *
	 * @param imgLengthInfo
	 *            Integer array that contains image width at index 0 and height
	 *            at index 1.
	 *
	 * @throws FingerprintSensorException
	 *             Exception thrown if unable to acquire the Fingerprint image
	 */
	public int retrieveLastImage(final int index,final byte[] image,final int[] imgLengthInfo)
			throws FingerprintSensorException;

	/**
	 * 通过特征与指纹库中的指纹进行1：N比对
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @param template
	 *            acquire验证callback方法中返回的模板数据
	 * @throws FingerprintSensorException
	 *             Exception 验证过程中发生的异常
	 * @return 指纹ID，如果没有找到返回负数
	 */
	public int verifyByFeature(final int index,final byte[] template) throws FingerprintSensorException;

	/**
	 * This method will be called by application to start capture routine.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @throws FingerprintSensorException
	 *             Exception thrown if unable to start capture
	 */
	public void startCapture(final int index) throws FingerprintSensorException;

	/**
	 * This method will be called by application to stop capture routine.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 *
	 * @throws FingerprintSensorException
	 *             Exception thrown if unable to stop capture
	 *
	 **/
	public void stopCapture(final int index) throws FingerprintSensorException;

	/**
	 * To set the fingerprint capture listener, user's specified listener will be invoked when
	 * finger print is got from device.
	 *
	 * @param index
	 * 			   fingerprint sensor index
	 * @param fingerprintCaptureListener
	 * 			   Callback
	 *
	 * @see FingerprintCaptureListener
	 */
	public void setFingerprintCaptureListener(final int index,final FingerprintCaptureListener fingerprintCaptureListener);

	/**
	 * The mode is MODE_CAPTURE_TEMPLATE (0) or MODE_CAPTURE_TEMPLATEANDIMAGE (1), and
	 * FingerprintCaptureThread starts at 1. In mode 0 the capture thread never reads the raw
	 * image, and captureOK receives null for both the image and its size, so listeners must handle
	 * those nulls. In mode 1 captureOK is called only if both the template and the image were
	 * read. The mode passed here is handed back unchanged as the first argument of captureOK.
	 */
	public void setFingerprintCaptureMode(final int index,final int mode);

	/**
	 * Unlike the other operations, this takes no sensor index.
	 */
	public void destroy();

}
