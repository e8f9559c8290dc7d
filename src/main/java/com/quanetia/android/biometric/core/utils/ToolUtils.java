package com.quanetia.android.biometric.core.utils;

/**
 * Small helpers shared by the transport devices.
 */
public class ToolUtils {

    /**
     * Writes the buffer to the debug log as hex bytes and returns that text.
     */
    public static String outputHexString(byte[] buffer) {
        StringBuilder builder = new StringBuilder();
        for (byte b : buffer) {
            builder.append(String.format("%02X ", b));
        }
        String hex = builder.toString().trim();
        LogHelper.d(hex);
        return hex;
    }
}
