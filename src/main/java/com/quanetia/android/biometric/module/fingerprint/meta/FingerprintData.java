/*
 * Encodes and decodes one frame of the fingerprint sensor protocol. A frame is a 13-byte header
 * (start marker 0x70, command, 4-byte param, 4-byte bufferSize, flag, header checksum, end marker
 * 0x0A), then an optional payload followed by a 4-byte payload sum. Every multi-byte field is
 * little-endian, and bufferSize counts the payload plus those 4 trailing bytes. To send, fill
 * command, param, flag and payload through the setters and call packetData, which stamps the
 * markers and both checksums. To receive, call unpacketData (or unpacketHeadData for the header
 * alone) and then isDataValid, since parsing itself checks only lengths.
 */
package com.quanetia.android.biometric.module.fingerprint.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

/**
 * Fingerprint data
 */
public class FingerprintData {
	/**
	 * Header occupies offsets 0 to 12, so the payload always starts at offset 13.
	 */
	private static final int HEAD_SIZE = 13;
	
	// length 1 byte
	private byte start = 0x00;
	// length 1 byte
	private byte command = 0x00;
	// length 4 byte
	private int param = 0;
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

	public int getParam() {
		return param;
	}

	public void setParam(int param) {
		this.param = param;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	/**
	 * Stores a copy of the first length bytes of inBuffer and sets bufferSize to length + 4 to
	 * cover the trailing sum. For example, length 10 gives bufferSize 14 and a packet length of
	 * 27. With length 0 the array becomes empty, but bufferSize keeps its previous value.
	 */
	public void setBuffer(byte[] inBuffer, int length) {
		if (length > 0) {
			this.bufferSize = length + 4;
		}
		this.buffer = new byte[length];
		System.arraycopy(inBuffer, 0, this.buffer, 0, length);
	}

	/**
	 * Returns the payload length alone by removing the 4 sum bytes, and 0 whenever bufferSize is 4
	 * or less.
	 */
	public int getBufferSize() {
		int size = 0;
		if (this.bufferSize > 4) {
			size = this.bufferSize - 4;
		}

		return size;
	}

	/**
	 * Copies the payload into the front of outBuffer and returns its length. Logs and returns 0
	 * when no payload is declared or outBuffer is shorter than the payload.
	 */
	public int getBuffer(byte[] outBuffer) {
		if (this.bufferSize > 0 && outBuffer.length >= (this.bufferSize - 4)) {
			System.arraycopy(buffer, 0, outBuffer, 0, this.bufferSize - 4);
			return this.bufferSize - 4;
		} else {
			LogHelper.e("FingerprintData getBuffer(), buffer length is not enough");
			return 0;
		}
	}

	private void setCheckSum() {
		this.checkSum = calcCheckSum();
	}

	public byte getCheckSum() {
		return checkSum;
	}

	/**
	 * start, command and flag are added as signed bytes, and each int's top byte comes from an
	 * arithmetic shift. Each of these differs from its unsigned value by a multiple of 256, so the
	 * result is the low 8 bits of the unsigned sum of header bytes 0 to 10. Example: start 0x70,
	 * command 0x01, param 0, bufferSize 0 and flag 0 sum to 113, giving checksum 0x71.
	 */
	public byte calcCheckSum() {
		int tempSum = this.start + this.command;
	
		tempSum += this.param & 0xff;
		tempSum += (this.param & 0xff00) >> 8;
		tempSum += (this.param & 0xff0000) >> 16;
		tempSum += (this.param & 0xff000000) >> 24;
		
		tempSum += this.bufferSize & 0xff;
		tempSum += (this.bufferSize & 0xff00) >> 8;
		tempSum += (this.bufferSize & 0xff0000) >> 16;
		tempSum += (this.bufferSize & 0xff000000) >> 24;
		
		tempSum += this.flag;
		
		return (byte)(tempSum % 256);
	}

	/**
	 * Only runs when a payload is declared; with bufferSize 0 the previous dataCheck is kept.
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
	 * Sums the first bufferlength bytes as unsigned values into a full int, with no reduction to a
	 * byte. For example, payload {0x01, 0xFF} gives 256, which packetData writes as 00 01 00 00.
	 */
	public int calcDataCheckSum(byte[] buffer, int bufferlength) {
		int sum = 0;
		for (int i = 0; i < bufferlength; i++) {
			int tempByte = buffer[i];
			sum += tempByte & 0xff;
		}
		return sum;
	}
	
	/**
	 * Total bytes on the wire: 13 header bytes plus bufferSize, which already includes the 4-byte
	 * sum.
	 */
	public int getPacketLength() {
		return (HEAD_SIZE + this.bufferSize);
	}

	/**
	 * Rejects, in this order: a wrong start or end marker, a header checksum mismatch, a
	 * bufferSize of 1 to 3, and a payload sum mismatch. A frame with bufferSize 0 passes on
	 * markers and header checksum alone. When bufferSize is positive, buffer must already be
	 * filled, as unpacketData does.
	 */
	public boolean isDataValid() {
		boolean flag = false;
		
		if (this.start == 0x70 && this.end == 0x0A) {
			byte tmpByte = this.calcCheckSum();
			if (this.calcCheckSum() != this.checkSum) {
				flag = false;
				LogHelper.e("FingerprintData isDataValid(), invalid header,crc check fail" + ",checkSum=" + tmpByte + "this.checkSum" + this.checkSum);
				return flag;
			}
	
			if (this.bufferSize > 0 && this.bufferSize < 4) {
				flag = false;
				LogHelper.e("FingerprintData isDataValid(), invalid data buffer length");
				return flag;
			}
	
			if (this.bufferSize > 0) {
				if (this.calcDataCheckSum(this.buffer, this.bufferSize - 4) != this.dataCheck) {
					flag = false;
					LogHelper.e("FingerprintData isDataValid(), invalid data ,crc check fail");
					return flag;
				}
			}	
			flag = true;
		} else {
			flag = false;
			LogHelper.e("FingerprintData isDataValid(), invalid buffer, start code or end code is wrong");
		}
		return flag;
	}
	
	/**
	 * Sets the markers first because start is part of the header checksum, then computes checkSum
	 * and dataCheck before writing anything. Returns the frame length, or 0 with outBuffer and the
	 * markers untouched when outBuffer is too short.
	 */
	public int packetData(byte[] outBuffer) {
		if (outBuffer.length < this.getPacketLength() ) {
			LogHelper.e("FingerprintData packetData(), buffer length is not enough");
			return 0;
		}
		
		int packLength = this.getPacketLength();
		this.start = (byte) 0x70;
		this.end = (byte)0x0A;
		
		this.setCheckSum();
		this.setDataCheck();
		
		outBuffer[0] = this.start;
		outBuffer[1] = this.command;
		outBuffer[2] = (byte) (this.param & 0xff);
		outBuffer[3] = (byte) ((this.param & 0xff00) >> 8);
		outBuffer[4] = (byte) ((this.param & 0xff0000) >> 16);
		outBuffer[5] = (byte) ((this.param & 0xff000000) >> 24);
		outBuffer[6] = (byte) (this.bufferSize & 0xff);
		outBuffer[7] = (byte) ((this.bufferSize & 0xff00) >> 8);
		outBuffer[8] = (byte) ((this.bufferSize & 0xff0000) >> 16);
		outBuffer[9] = (byte) ((this.bufferSize & 0xff000000) >> 24);
		outBuffer[10] = this.flag;
		outBuffer[11] = this.checkSum;
		outBuffer[12] = this.end;
		
		// The payload and its sum are written only when a buffer was set; the sum goes in the 4
		// bytes right after the payload.
		if(this.buffer != null)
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
	 * Parses a whole frame but checks only lengths: bufferSize must fit in the bytes after the
	 * header and be either 0 or at least 4. Markers and checksums are not checked here, so
	 * isDataValid must follow. On a length failure, start, command, param and bufferSize have
	 * already been overwritten, while flag, checkSum and end still hold earlier values.
	 */
	public boolean unpacketData(byte[] inBuffer) {
		
		if (inBuffer.length < HEAD_SIZE) {
			LogHelper.e("FingerprintData unpacketData(), buffer length is less than head size");
			return false;
		}
		
		this.start = inBuffer[0];
		this.command = inBuffer[1];
		this.param = (inBuffer[2] & 0xff) + (inBuffer[3] << 8 & 0xff00) +(inBuffer[4] << 16 & 0xff0000) +(inBuffer[5] << 24 & 0xff000000);
		this.bufferSize = (inBuffer[6] & 0xff) + (inBuffer[7] << 8 & 0xff00) +(inBuffer[8] << 16 & 0xff0000) +(inBuffer[9] << 24 & 0xff000000);
				
		if (this.bufferSize > inBuffer.length - HEAD_SIZE) {
			LogHelper.e("FingerprintData unpacketData(), buffer length invalid");
			return false;
		}
		
		if (this.bufferSize > 0 && this.bufferSize < 4) {
			LogHelper.e("FingerprintData unpacketData(), buffer length invalid");
			return false;
		}
		
		this.flag = inBuffer[10];
		this.checkSum = inBuffer[11];
		this.end = inBuffer[12];
	
		if (this.bufferSize > 0) {
			// Subtract the buffer size for dataCheck
			this.buffer = new byte[this.bufferSize - 4];
			System.arraycopy(inBuffer, HEAD_SIZE, this.buffer, 0, this.bufferSize - 4);

			// Example: a 20-byte frame with bufferSize 7 yields a 3-byte payload from offsets 13
			// to 15 and a dataCheck from offsets 16 to 19.
			this.dataCheck = (inBuffer[HEAD_SIZE + this.bufferSize - 4] & 0xff)
					+ (inBuffer[HEAD_SIZE + this.bufferSize - 3] << 8 & 0xff00)
					+ (inBuffer[HEAD_SIZE + this.bufferSize - 2] << 16 & 0xff0000)
					+ (inBuffer[HEAD_SIZE + this.bufferSize - 1] << 24 & 0xff000000);
		}
		return true;
	}



	/**
	 * Unpacks only the header fields
	 */
	public boolean unpacketHeadData(byte[] inBuffer) {
		// Unlike unpacketData, it does no size checks, so inBuffer needs only the 13 header bytes
		// and bufferSize can be read without the payload being present. Payload and dataCheck keep
		// their earlier values.
		if (inBuffer.length < HEAD_SIZE) {
			LogHelper.e("FingerprintData unpacketData(), buffer length is less than head size");
			return false;
		}
		
		this.start = inBuffer[0];
		this.command = inBuffer[1];
		this.param = (inBuffer[2] & 0xff) + (inBuffer[3] << 8 & 0xff00) +(inBuffer[4] << 16 & 0xff0000) +(inBuffer[5] << 24 & 0xff000000);
		this.bufferSize = (inBuffer[6] & 0xff) + (inBuffer[7] << 8 & 0xff00) +(inBuffer[8] << 16 & 0xff0000) +(inBuffer[9] << 24 & 0xff000000);
		this.flag = inBuffer[10];
		this.checkSum = inBuffer[11];
		this.end = inBuffer[12];
		return true;
	}

	/**
	 * Checks only the start and end markers; the header checksum is not verified here.
	 */
	public boolean isVaildHeadData() {
		if (this.start == 0x70 && this.end == 0x0A) {
			return true;
		} else {
			LogHelper.e("FingerprintData isDataValid(), invalid buffer, start code or end code is wrong");
			return false;
		}
	}
}
