/*
 * Holds the constants of the fingerprint sensor command protocol: command and parameter codes,
 * acknowledgement statuses, timeouts, packet size limits and a retry count, with no behavior of
 * its own.
 */
package com.quanetia.android.biometric.module.fingerprint;

final class FingerprintCommand {

	/**
	 * Codes above 0x7F need the (byte) cast because Java bytes are signed; 0xD0 is stored as -48,
	 * so a received byte matches only when compared as a byte.
	 */
	public static final byte CMD_RESET = (byte) 0xD0;
	public static final byte CMD_SCAN_TEMPLATE = (byte) 0xFC;
	public static final byte CMD_SYS_RP = 0x13;
	public static final byte CMD_SYS_WP = 0x11;
	public static final byte CMD_SYS_SP = 0x12;
	public static final byte CMD_FP_STATUS = 0x15;
	public static final byte CMD_SYS_STATUS = 0x14;
	public static final byte CMD_CANCEL_OP = 0x78;
	
	public static final byte CODE_SYS_WORKMODE = 0x50;
	public static final byte CODE_SYS_TIMEOUT = 0x62;
	
	public static final int HEAD_SIZE = 13;
	public static final byte STATUS_ACK_NOERROR = 0x00;
	public static final byte STATUS_ACK_NODATA = 0x63;
	public static final byte STATUS_ACK_SUCCESS = 0x61;
	public static final byte STATUS_ACK_NOPREPARE = 0x6D;
	public static final byte STATUS_HAVE_FP = 0x62;
	
	public static final int TIMEOUT_COMMON = 2000;  //最长命令等待时间
	public static final int TIMEOUT_SEND = 500;     //上送数据包的最长时间
	public static final int TIMEOUT_LONGTIME  = 3000;   //每包数据的传送时间不能超过3秒
	
	public static final int TIMEOUT_LARGEDATA = 10000;   //大数据量的最长等待时间
	
	/**
	 * Eight times DEF_PACKET_LEN, giving 131072.
	 */
	public static final int MAX_PACKET_LENGTH = 16384*8;  //最大数据包上限
	public static final int MAX_DATA_LENGTH = 16384;     //一般情况下的数据包上限
	public static final int DEF_PACKET_LEN   = 16384;   //一般情况下的数据包长度
	
	public static final int MAX_TRY_CNT   = 3;    //最大错误容忍度

	public static final byte CMD_VER_FEATURE = 0x20; // * 版本和版权信息
	public static final byte CMD_SCAN_IMAGE_X = (byte) 0x83; // * 拍灰度图像
	/**
	 * Decimal 130 and 131 wrap to -126 and -125 when cast to byte.
	 */
	public static final byte STATUS_ACK_ERRORDATA = (byte) 130;
	public static final byte STATUS_ACK_CORRECTDATA = (byte) 131;
	public static final int WORKMODE_SCANIMAGE = 50;

}
