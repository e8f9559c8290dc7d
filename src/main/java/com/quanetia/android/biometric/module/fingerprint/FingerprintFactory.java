package com.quanetia.android.biometric.module.fingerprint;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricFactory;
import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * Factory class to create fingerprint sensor.
 *
 *
 */
public final class FingerprintFactory extends BiometricFactory {

	/**
	 * Create a fingerprint sensor instance.
	 *
	 * @param context
	 *            context used to create sensor instance
	 * @param transportType
	 *            which transport type the fingerprint sensor uses
	 * @param parameters
	 *            parameters used to create sensor instance
	 * @return instance of fingerprint sensor
	 */
	public static FingerprintSensor createFingerprintSensor(final Context context,
			final TransportType transportType, final Map<String, Object> parameters) {

		// The sensor class is selected by its canonical class name. The cast relies on the base
		// factory building a FingerprintSensor for that name.
		return (FingerprintSensor) FingerprintFactory
				.createBiometricDevice(
						FingerprintSensor.class.getCanonicalName(),
						context, transportType, parameters);
	}

	/**
	 * Given a Device tag, get the existing fingerprint sensor instance.
	 *
	 * @param deviceTag
	 *            Device tag, Typically tag will be the canonical name of a
	 *            Particular fingerprint sensor.
	 * @return instance of fingerprint sensor.
	 */
	public static FingerprintSensor getExistingFingerprintSensor(
			final String deviceTag) {
		// Whatever the base factory holds under the tag is cast to FingerprintSensor. A tag naming
		// a device of another type fails with ClassCastException.
		return (FingerprintSensor) FingerprintFactory
				.getExistingBiometricDevice(deviceTag);
	}

}
