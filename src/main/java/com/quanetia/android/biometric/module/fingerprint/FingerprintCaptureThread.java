package com.quanetia.android.biometric.module.fingerprint;

import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Helper thread used to capture finger print.
 *
 *
 */
class FingerprintCaptureThread implements Runnable {

	private FingerprintSensor fingerprintSensor = null;

	private int index = 0;

	private FingerprintCaptureListener fingerprintCaptureListener = null;

	/**
	 * Set by cancel(). The loop checks it at the top of each pass and after the reconnect pause, so
	 * a capture already running finishes first.
	 */
	private volatile boolean isCancel = false;

	private int captureMode = FingerprintCaptureListener.MODE_CAPTURE_TEMPLATEANDIMAGE;

	/**
	 * Counted down once when run() exits. cancel() waits on it.
	 */
	private CountDownLatch countdownLatch = new CountDownLatch(1);

	// To set the capture interval after capture finished
	private final static int CAPTURE_INTERVAL = 100;

	// Pause after retrieving the image
	private final static int RETRIEVE_INTERVAL = 50;

	private final static int IMAGE_WIDTH = 480;

	private final static int IMAGE_HEIGHT = 640;

	private final static int TEMPLATE_SIZE = 2048;

	public FingerprintCaptureThread(final FingerprintSensor sensor,
			final int sensorIndex) {
		this.fingerprintSensor = sensor;
		this.index = sensorIndex;

		// The listener is looked up once, under "key.capture.listener." plus the index. It must be
		// registered before this thread is built, or every callback below fails with a
		// NullPointerException.
		this.fingerprintCaptureListener = this.fingerprintSensor.getFingerprintCaptureListeners().get(
				FingerprintSensor.KEY_CAPTURE_LISTENER_PREFIX + this.index);
	}

	public void run() {
		while (!this.isCancel) {
			try {
				// If captureMode is CAPTURE_TEMPLATEANDIMAGE, get image buffer
				// else set it null
				int returnCode = 0;
				final byte[] template = new byte[TEMPLATE_SIZE];
				returnCode = this.fingerprintSensor
						.acquireTemplate(this.index, template);
				byte[] imgBuffer = null;
				int[] imgSize = null;
				boolean connected = true;

				// The image is fetched only when a template came back (positive code) and the mode
				// is template-and-image. returnCode then holds the image result, so captureOK
				// fires only if both steps succeed.
				if (returnCode > 0 && this.captureMode == FingerprintCaptureListener.MODE_CAPTURE_TEMPLATEANDIMAGE) {
					// This is 640 * 480 = 307200 bytes, one byte per pixel.
					final byte[] imgbuff = new byte[IMAGE_HEIGHT * IMAGE_WIDTH];
					imgSize = new int[2];
					returnCode = this.fingerprintSensor.retrieveLastImage(this.index, imgbuff, imgSize);
					imgBuffer = imgbuff;

					try {
						Thread.sleep(RETRIEVE_INTERVAL);
					} catch (final InterruptedException e) {
						LogHelper.e("Sleep interrupted exception in capture fingerprint thread");
					}
				}

				this.fingerprintCaptureListener.isConnected(connected);

				if (returnCode > 0) {
					this.fingerprintCaptureListener.captureOK(this.captureMode, imgBuffer, imgSize,
							template);
				}

			} catch (final FingerprintSensorException e) {

				boolean connected = false;

				// On a connection fault, wait 3 s, then close and reopen the same index. Failures
				// are only printed, and the loop goes on. A cancel during the wait ends the thread
				// there, without reopening or callbacks.
				if (this.fingerprintSensor.isConnectExcepted()) {

					try {
						Thread.sleep(3000); // 暂停3s，等待连接状态稳定
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (this.isCancel) {
						break;
					}

					try {
						this.fingerprintSensor.close(this.index);
					} catch (FingerprintSensorException e1) {
						e1.printStackTrace();
					}

					try {
						this.fingerprintSensor.open(this.index);
					} catch (FingerprintSensorException e1) {
						e1.printStackTrace();
					}
				}
				// Every sensor exception reports the error first and then isConnected(false), even
				// when it was not a connection fault.
				this.fingerprintCaptureListener.captureError(e);
				this.fingerprintCaptureListener.isConnected(connected);
			}

			try {
				Thread.sleep(CAPTURE_INTERVAL);
			} catch (final InterruptedException e) {
				LogHelper.e("Sleep interrupted exception in capture fingerprint thread");
			}
		}

		this.countdownLatch.countDown();
	}

	public void cancel() {
		this.isCancel = true;
		try {
			// cancel() waits at most 2 s, so it can return while run() is still inside the 3 s
			// reconnect pause; run() then ends after the pause without touching the sensor.
			this.countdownLatch.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setCaptureMode(int captureMode) {
		this.captureMode = captureMode;
	}

	public boolean isCancel() {
		return this.isCancel;
	}
}
