/*
 * Parses a fixed 28-byte descriptor of a captured fingerprint image into seven little-endian ints.
 * In order, at offsets 0, 4, up to 24, they are width, height, compressed, encrypted, binary,
 * imageLength and templateLength. The object holds only these values, not pixel data: unpacket
 * fills them and isDataValid reports whether the size fields are usable.
 */
package com.quanetia.android.biometric.module.fingerprint.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

public class FingerprintImage {
	private int compressed;
	private int encrypted;
	private int binary;
	private int width;
	private int height;
	private int imageLength;
	private int templateLength;

	public FingerprintImage() {
		
	}

	public int getCompressed() {
		return compressed;
	}

	public int getEncrypted() {
		return encrypted;
	}

	public int getBinary() {
		return binary;
	}

	public int getTemplateLength() {
		return templateLength;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getImageLength() {
		return imageLength;
	}
	
	/**
	 * Checks only width, height and imageLength; compressed, encrypted, binary and templateLength
	 * may hold any value.
	 */
	public boolean isDataValid() {
		return (this.width > 0 && this.height > 0 && this.imageLength > 0);
	}
	
	/**
	 * Null input or fewer than 28 bytes is logged and leaves every field unchanged, so a fresh
	 * instance stays at zero and isDataValid stays false. Bytes past 28 are ignored.
	 */
	public void unpacket(byte[] inBuffer) {
		if (inBuffer == null || inBuffer.length < 28) {
			LogHelper.e("Fingerprint image unpacket, invalid buffer");
			return;
		}
		
		// Example: bytes 0 to 3 of 00 01 00 00 give width 256.
		this.width = (inBuffer[0] & 0xff) + (inBuffer[1] << 8 & 0xff00) +(inBuffer[2] << 16 & 0xff0000) +(inBuffer[3] << 24 & 0xff000000);
		LogHelper.d("Fingerprint image unpacket, width=" + this.width);
		this.height = (inBuffer[4] & 0xff) + (inBuffer[5] << 8 & 0xff00) +(inBuffer[6] << 16 & 0xff0000) +(inBuffer[7] << 24 & 0xff000000);
		LogHelper.d("Fingerprint image unpacket, height=" + this.height);
		this.compressed = (inBuffer[8] & 0xff) + (inBuffer[9] << 8 & 0xff00) +(inBuffer[10] << 16 & 0xff0000) +(inBuffer[11] << 24 & 0xff000000);
		this.encrypted = (inBuffer[12] & 0xff) + (inBuffer[13] << 8 & 0xff00) +(inBuffer[14] << 16 & 0xff0000) +(inBuffer[15] << 24 & 0xff000000);
		this.binary = (inBuffer[16] & 0xff) + (inBuffer[17] << 8 & 0xff00) +(inBuffer[18] << 16 & 0xff0000) +(inBuffer[19] << 24 & 0xff000000);
		this.imageLength = (inBuffer[20] & 0xff) + (inBuffer[21] << 8 & 0xff00) +(inBuffer[22] << 16 & 0xff0000) +(inBuffer[23] << 24 & 0xff000000);
		LogHelper.d("Fingerprint image unpacket, imageLength=" + this.imageLength);
		this.templateLength = (inBuffer[24] & 0xff) + (inBuffer[25] << 8 & 0xff00) +(inBuffer[26] << 16 & 0xff0000) +(inBuffer[27] << 24 & 0xff000000);
	}
}
