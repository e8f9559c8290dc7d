/*
 * Encodes and decodes frames with the same 13-byte header layout, markers and checksums as
 * FingerprintData. The difference is that bytes 2 to 5 hold two little-endian shorts, packetNumber
 * and packetIndex, instead of a single int param. bufferSize again counts the payload plus a
 * trailing 4-byte unsigned byte sum. Callers set command, flag, the two shorts and the payload,
 * then call packet. On receipt, unpacket parses lengths only and isDataValid checks markers and
 * both sums.
 */
package com.quanetia.android.biometric.module.fingerprint.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

/**
 * Fingerprint data extension
 */
public class FingerprintDataExt {
	private static final int HEAD_SIZE = 13;
	
	// length 1 byte
	private byte start = 0x00;
	// length 1 byte
	private byte command = 0x00;
	// length 2 byte
	private short packetNumber = 0;
	// length 2 byte
	private short packetIndex = 0;
	// length 4 byte
	private int bufferSize = 0;
	// length 1 byte
	private byte flag = 0x00;
	// length 1 byte
	private byte checkSum = 0x00;
	// length 1 byte
	private byte end = 0x00;
	// length k
	private byte[] buffer;
	// length 4 byte
	private int dataCheck = 0;

	public byte getStart() {
		return start;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public short getPacketNumber() {
		return packetNumber;
	}

	public void setPacketNumber(short packetNumber) {
		this.packetNumber = packetNumber;
	}

	public short getPacketIndex() {
		return packetIndex;
	}

	public void setPacketIndex(short packetIndex) {
		this.packetIndex = packetIndex;
	}

	/**
	 * Payload length without the 4 sum bytes; 0 when bufferSize is 4 or less.
	 */
	public int getBufferSize() {
		int size = 0;
		if (this.bufferSize > 4) {
			size = this.bufferSize - 4;
		}

		return size;
	}

	/**
	 * bufferSize becomes length + 4 only for a positive length; with 0 it keeps its previous value
	 * while the stored array becomes empty.
	 */
	public void setBuffer(byte[] inBuffer, int length) {
		if (length > 0) {
			this.bufferSize = length + 4;
		}
		this.buffer = new byte[length];
		System.arraycopy(inBuffer, 0, this.buffer, 0, length);
	}

	public int getBuffer(byte[] outBuffer) {
		if (this.bufferSize > 0 && outBuffer.length >= (this.bufferSize - 4)) {
			System.arraycopy(buffer, 0, outBuffer, 0, this.bufferSize - 4);
			return this.bufferSize - 4;
		} else {
			LogHelper.e("FingerprintDataExt getBuffer(), buffer length is not enough");
			return 0;
		}
	}
	
	/**
	 * Like getBuffer, but copies to outBuffer starting at offset, and measures room from offset to
	 * the end. For example, a 100-byte array, offset 90 and a 10-byte payload fit exactly and
	 * return 10, while offset 91 returns 0.
	 */
	public int getBufferExt(byte[] outBuffer, int offset) {
		if (this.bufferSize > 0 && outBuffer.length - offset >= (this.bufferSize - 4)) {
			System.arraycopy(buffer, 0, outBuffer, offset, this.bufferSize - 4);
			return this.bufferSize - 4;
		} else {
			LogHelper.e("FingerprintDataExt getBuffer(), buffer length is not enough");
			return 0;
		}
	}

	private void setChecksum() {
		this.checkSum = calcCheckSum();
	}

	public byte getCheckSum() {
		return checkSum;
	}

	/**
	 * The shorts are masked after int promotion, so each contributes its two unsigned bytes. As in
	 * FingerprintData, the result is the low 8 bits of the unsigned sum of header bytes 0 to 10.
	 * Example: start 0x70, command 0x02, packetNumber 3, packetIndex 1, bufferSize 0 and flag 0
	 * sum to 118, checksum 0x76.
	 */
	public byte calcCheckSum() {
		int tempSum = this.start + this.command;
		tempSum += this.packetNumber & 0xff;
		tempSum += (this.packetNumber & 0xff00) >> 8;
		tempSum += this.packetIndex & 0xff;
		tempSum += (this.packetIndex & 0xff00) >> 8;
		tempSum += this.bufferSize & 0xff;
		tempSum += (this.bufferSize & 0xff00) >> 8;
		tempSum += (this.bufferSize & 0xff0000) >> 16;
		tempSum += (this.bufferSize & 0xff000000) >> 24;
		tempSum += this.flag;
		return (byte)(tempSum % 256);
	}

	/**
	 * With bufferSize 0 the previous dataCheck is left in place.
	 */
	private void setDataCheck() {
		if (this.bufferSize > 0) {
			this.dataCheck = calcDataCheckSum(this.buffer, this.bufferSize - 4);
		}
	}

	public int getDataCheck() {
		return dataCheck;
	}	

	/**
	 * Plain int sum of unsigned byte values; e.g. {0x80, 0x80} gives 256.
	 */
	public int calcDataCheckSum(byte[] buffer, int bufferLength) {
		int sum = 0;
		for (int i = 0; i < bufferLength; i++) {
			int tempByte = buffer[i];
			sum += tempByte & 0xff;
		}
		return sum;
	}
	
	public int getPacketLength() {
		return (HEAD_SIZE + this.bufferSize);
	}

	/**
	 * Applies the same checks in the same order as FingerprintData.isDataValid, and needs buffer
	 * filled whenever bufferSize is positive.
	 */
	public boolean isDataValid() {
		boolean flag = false;
		
		if (this.start == 0x70 && this.end == 0x0A) {
			if (this.calcCheckSum() != this.checkSum) {
				flag = false;
				LogHelper.e("FingerprintDataExt isDataValid(), invalid header,crc check fail");
				return flag;
			}
	
			if (this.bufferSize > 0 && this.bufferSize < 4) {
				flag = false;
				LogHelper.e("FingerprintDataExt isDataValid(), invalid data buffer length");
				return flag;
			}
	
			if (this.bufferSize > 0) {
				if (this.calcDataCheckSum(this.buffer, this.bufferSize - 4) != this.dataCheck) {
					flag = false;
					LogHelper.e("FingerprintDataExt isDataValid(), invalid data ,crc check fail");
					return flag;
				}
			}	
			flag = true;
		} else {
			flag = false;
			LogHelper.e("FingerprintDataExt isDataValid(), invalid buffer, start code or end code is wrong");
		}
		return flag;
	}
	
	/**
	 * Markers are stamped before the header checksum is computed, because start is part of it.
	 * Returns the frame length, or 0 with nothing written when outBuffer is too short.
	 */
	public int packet(byte[] outBuffer) {
		if (outBuffer.length < this.getPacketLength() ) {
			LogHelper.e("FingerprintDataExt packet(), buffer length is not enough");
			return 0;
		}
		
		int packLength = this.getPacketLength();
		this.start = (byte) 0x70;
		this.end = (byte)0x0A;
		
		this.setChecksum();
		this.setDataCheck();
		
		outBuffer[0] = this.start;
		outBuffer[1] = this.command;
		outBuffer[2] = (byte) (this.packetNumber & 0xff);
		outBuffer[3] = (byte) ((this.packetNumber & 0xff00) >> 8);
		outBuffer[4] = (byte) (this.packetIndex & 0xff);
		outBuffer[5] = (byte) ((this.packetIndex & 0xff00) >> 8);
		outBuffer[6] = (byte) (this.bufferSize & 0xff);
		outBuffer[7] = (byte) ((this.bufferSize & 0xff00) >> 8);
		outBuffer[8] = (byte) ((this.bufferSize & 0xff0000) >> 16);
		outBuffer[9] = (byte) ((this.bufferSize & 0xff000000) >> 24);
		outBuffer[10] = this.flag;
		outBuffer[11] = this.checkSum;
		outBuffer[12] = this.end;
		
		// The payload is written based on bufferSize > 0 rather than on buffer being non-null, so
		// a setBuffer call with a positive length must come before packet.
		if(this.bufferSize>0)
		{
			System.arraycopy(buffer, 0, outBuffer, HEAD_SIZE, this.buffer.length);
			outBuffer[HEAD_SIZE+buffer.length] = (byte) (this.dataCheck & 0xff);
			outBuffer[HEAD_SIZE+buffer.length + 1] = (byte) ((this.dataCheck & 0xff00) >> 8);
			outBuffer[HEAD_SIZE+buffer.length + 2] = (byte) ((this.dataCheck & 0xff0000) >> 16);
			outBuffer[HEAD_SIZE+buffer.length + 3] = (byte) ((this.dataCheck & 0xff000000) >> 24);
		}
		return packLength;
	}
	
	/**
	 * Checks lengths only, exactly as FingerprintData.unpacketData does. On a length failure,
	 * start, command, both shorts and bufferSize are already overwritten, while flag, checkSum and
	 * end are not.
	 */
	public boolean unpacket(byte[] inBuffer) {
		
		if (inBuffer.length < HEAD_SIZE) {
			LogHelper.e("FingerprintDataExt unpackte(), buffer length is less than head size");
			return false;
		}
		
		this.start = inBuffer[0];
		this.command = inBuffer[1];
		// Each short is built from its two bytes as an int and then narrowed. Bytes 0x34 0x12 give
		// 0x1234 (4660), and 0xFF 0xFF give 65535, which narrows to -1.
		this.packetNumber = (short)((short)(inBuffer[2] & 0xff) + (short)(inBuffer[3] << 8 & 0xff00));
		this.packetIndex = (short)((short)(inBuffer[4] & 0xff) + (short)(inBuffer[5] << 8 & 0xff00));
		this.bufferSize = (inBuffer[6] & 0xff) + (inBuffer[7] << 8 & 0xff00) +(inBuffer[8] << 16& 0xff0000) +(inBuffer[9] << 24 & 0xff000000);
				
		if (this.bufferSize > inBuffer.length - HEAD_SIZE) {
			LogHelper.e("FingerprintDataExt unpacket(), buffer length invalid");
			return false;
		}
		
		if (this.bufferSize > 0 && this.bufferSize < 4) {
			LogHelper.e("FingerprintDataExt unpacket(), buffer length invalid");
			return false;
		}
		
		this.flag = inBuffer[10];
		this.checkSum = inBuffer[11];
		this.end = inBuffer[12];
	
		if (this.bufferSize > 0) {
			this.buffer = new byte[this.bufferSize - 4];
			System.arraycopy(inBuffer, HEAD_SIZE, this.buffer, 0, this.bufferSize - 4);

			// The 4 bytes directly after the payload hold the sum, so the frame's last byte is at
			// offset 13 + bufferSize - 1.
			this.dataCheck = (inBuffer[HEAD_SIZE + this.bufferSize - 4] & 0xff)
					+ (inBuffer[HEAD_SIZE + this.bufferSize - 3] << 8 & 0xff00)
					+ (inBuffer[HEAD_SIZE + this.bufferSize - 2] << 16 & 0xff0000)
					+ (inBuffer[HEAD_SIZE + this.bufferSize - 1] << 24 & 0xff000000);
		}
		return true;
	}
}
