package com.quanetia.android.biometric.module.fingerprint;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one capture thread per sensor and index, keyed by the sensor's device tag and the index.
 */
class FingerprintCaptureThreadPool {

	private static final Map<String, FingerprintCaptureThread> captureThreads = new HashMap<>();

	private static final Map<String, Integer> captureModes = new HashMap<>();

	private static String key(FingerprintSensor sensor, int index) {
		return sensor.getDeviceTag() + "." + index;
	}

	/**
	 * Applies the mode to the running thread, and keeps it for a thread started later.
	 */
	static synchronized void setCaptureMode(FingerprintSensor sensor, int index, int mode) {
		String key = key(sensor, index);
		captureModes.put(key, mode);
		FingerprintCaptureThread thread = captureThreads.get(key);
		if (thread != null) {
			thread.setCaptureMode(mode);
		}
	}

	/**
	 * Starts a capture thread for the index unless one is already running.
	 */
	static synchronized void start(FingerprintSensor sensor, int index) {
		String key = key(sensor, index);
		if (captureThreads.containsKey(key)) {
			return;
		}
		FingerprintCaptureThread captureThread = new FingerprintCaptureThread(sensor, index);
		Integer mode = captureModes.get(key);
		if (mode != null) {
			captureThread.setCaptureMode(mode);
		}
		captureThreads.put(key, captureThread);
		new Thread(captureThread, "FingerprintCapture-" + key).start();
		LogHelper.d("Capture thread " + key + " started");
	}

	/**
	 * Stops the capture thread of the index, if one runs.
	 */
	static void cancel(FingerprintSensor sensor, int index) {
		FingerprintCaptureThread captureThread;
		synchronized (FingerprintCaptureThreadPool.class) {
			captureThread = captureThreads.remove(key(sensor, index));
		}
		if (captureThread != null) {
			captureThread.cancel();
		}
	}

	/**
	 * Stops every capture thread.
	 */
	static void destroy() {
		List<FingerprintCaptureThread> threads;
		synchronized (FingerprintCaptureThreadPool.class) {
			threads = new ArrayList<>(captureThreads.values());
			captureThreads.clear();
			captureModes.clear();
		}
		for (FingerprintCaptureThread captureThread : threads) {
			captureThread.cancel();
		}
	}
}
