package com.quanetia.android.biometric.module.fingerprint;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;
import com.quanetia.android.biometric.module.fingerprint.meta.FingerprintData;
import com.quanetia.android.biometric.module.fingerprint.meta.FingerprintDataExt;
import com.quanetia.android.biometric.module.fingerprint.meta.FingerprintImage;

import java.util.HashMap;
import java.util.Map;

/**
 * This is fingerprint sensor class which supplies all apis about fingerprint sensor.
 * User of fingerprint sdk can use these apis to open and control the fingerprint sensor.
 *
 * For more detailed information, please see
 * {@link FingerprintSensor#FingerprintSensor(Context, TransportType, Map)},
 * {@link FingerprintInterface#setFingerprintCaptureMode(int, int)}
 * and {@link FingerprintInterface#setFingerprintCaptureListener(int, FingerprintCaptureListener)}
 *
 * @see FingerprintSensor#FingerprintSensor(Context, TransportType, Map)
 * @see FingerprintInterface#setFingerprintCaptureMode(int, int)
 * @see FingerprintInterface#setFingerprintCaptureListener(int, FingerprintCaptureListener)
 */
public class FingerprintSensor
        extends BiometricDevice
        implements FingerprintInterface
{
    /**
     * Written only by acquireTemplate when the sensor returns a template.
     */
    private int                                                                  lastTempLen                     = 0;					                            //the length of last captured fingerprint template
    /**
     * Keyed by KEY_CAPTURE_LISTENER_PREFIX plus the device index, so each index has one listener.
     */
    private Map<String, FingerprintCaptureListener>                              fingerprintCaptureListeners      = new HashMap<String, FingerprintCaptureListener>();  //fingerprint capture listener

    public static final String                                                   KEY_CAPTURE_LISTENER_PREFIX     = "key.capture.listener.";			//fingerprint capture listener index prefix

    /**
     * Sensor replied that it has no data (reply flag 99 or 109).
     */
    private static final int                                                     STATUS_NO_DATA                  = 1;
    /**
     * No reply arrived before the read timeout.
     */
    private static final int                                                     STATUS_NO_REP                   = 2;

    /**
     * The constructor of FingerprintSensor class.
     *
     * @param context       The context object of Android.
     * @param transportType This parameter is type of {@link TransportType},
     *                      program can choose the transport type from {@link TransportType#SERIALPORT} or {@link TransportType#USB}.
     * @param params        This parameter is a map object, it contains parameters of the transport settings.
     */
    public FingerprintSensor(Context context, TransportType transportType, Map<String, Object> params)
    {
        super(context, transportType, params);
    }

    /**
     * This is an api to obtain current listeners of fingerprint.
     *
     * @return current map object of fingerprint capture listeners.
     */
    public Map<String, FingerprintCaptureListener> getFingerprintCaptureListeners()
    {
        // The live map is returned, so changes made through it affect the checks in
        // setFingerprintCaptureMode, startCapture and stopCapture.
        return fingerprintCaptureListeners;
    }

    /**
     * This is an api to obtain the length of newly captured fingerprint template.
     *
     * @return Length of the fingerprint template.
     */
    public int getLastTempLen()
    {
        return lastTempLen;
    }

    /**
     * This is an api to open the fingerprint sensor device.
     *
     * @param index Fingerprint sensor index.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor module.
     * @see FingerprintSensorException
     */
    @Override
    public void open(int index) throws FingerprintSensorException {
        // Open, option setting and failure cleanup all run under deviceLock, so no capture call
        // can use the transport half-opened.
        synchronized (super.deviceLock) {
            try {
                super.transportDevice.init();
                super.transportDevice.open(index);

                try {
                    // The options below are sent 100 ms after the transport opens. An interrupt
                    // only shortens this wait.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                setSysOption(index, FingerprintCommand.CODE_SYS_TIMEOUT, 58);
                setSysOption(index, FingerprintCommand.CODE_SYS_WORKMODE, FingerprintCommand.WORKMODE_SCANIMAGE);
            } catch (BiometricTransportException e) {

                try {
                    super.transportDevice.close(index);
                } catch (BiometricTransportException e2) {
                    e2.printStackTrace();
                }

                LogHelper.e("Open fingerprint sensor " + index + " failed!"
                        + "Reason: " + e.getMessage() + "Internal error code: "
                        + e.getErrorCode());
                throw FingerprintSensorException.openFingerprintSensorFailed(e
                        .getInternalErrorCode());
            }
        }
    }

    /**
     * This is an api to close the fingerprint sensor device.
     *
     * @param index Fingerprint sensor index.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor module.
     */
    @Override
    public void close(int index) throws FingerprintSensorException {
        synchronized (super.deviceLock) {
            try {
                // The transport is closed before its resources are freed.
                super.transportDevice.close(index);
                super.transportDevice.free(index);
            } catch (BiometricTransportException e) {
                LogHelper.e("Close fingerprint sensor " + index + " failed!"
                        + "Reason: " + e.getMessage() + "Internal error code: "
                        + e.getErrorCode());
                throw FingerprintSensorException.closeFingerprintSensorFailed(e
                        .getInternalErrorCode());
            }
        }
    }

    /**
     * Reads one response packet: first the 13-byte head, then the rest of the packet
     * whose length is taken from the head.
     *
     * @return number of bytes read, 0 if no head arrived before the timeout.
     */
    private int readData(int index, byte[] dataBuffer, int buffersize, int timeOut) throws FingerprintSensorException
    {
        try {
            byte[]              buf                 = new byte[16384];
            byte[]              ToPCBuf             = new byte[16384];
            int                 nReadHeadSize       = 0;
            int                 nReadDataSize       = 0;
            int                 nGetDataSize        = 0;
            int                 nReadSize           = 0;
            int                 nLeft;
            FingerprintData     data                = new FingerprintData();
            long                dwRev               = System.currentTimeMillis();
            long                dwNow               = dwRev;
            long                dTimeDiff;

            do {
                dwNow     = System.currentTimeMillis();
                dTimeDiff = dwNow - dwRev;
                // The timeout counts from entry. A head that never arrives ends the loop with
                // nReadHeadSize still 0.
                if(dTimeDiff > timeOut) break;

                // USB reads ask for up to a full 16384-byte block. Serial reads ask only for the
                // head bytes still missing, so no body bytes are taken here.
                if(super.transportDevice.getType() == TransportType.USB){
                    nLeft = 16384;
                }else{
                    nLeft = FingerprintCommand.HEAD_SIZE - nReadHeadSize;
                }

                nReadSize   = super.transportDevice.read(index, ToPCBuf, nLeft, timeOut);
                if (nReadSize > 0){
                    System.arraycopy(ToPCBuf, 0, buf, nReadHeadSize, nReadSize);
                    nReadHeadSize += nReadSize;
                }

                // On USB one read may return more than the 13-byte head; every byte received is
                // kept, and the body loop below continues from nReadHeadSize.
                if (FingerprintCommand.HEAD_SIZE <= nReadHeadSize){
                    LogHelper.i("read head succ!");
                    break;
                }
            } while (true);

            // Nothing arrived before the timeout; callers treat 0 as "no reply".
            if (0 == nReadHeadSize){
                return 0;
            }

            data.unpacketHeadData(buf);
            if (!data.isVaildHeadData()){
                throw FingerprintSensorException.invalidFingerprintData();
            }

            System.arraycopy(buf, 0, dataBuffer, 0, nReadHeadSize);
            nGetDataSize = nReadHeadSize;
            // Expected packet size is the 13-byte head, plus the body and 4 more bytes when the
            // head announces a body. For example, a body size of 512 gives 13 + 512 + 4 = 529
            // bytes.
            nReadDataSize = FingerprintCommand.HEAD_SIZE;
            if (data.getBufferSize() > 0){
                nReadDataSize += data.getBufferSize() + 4;
            }

            // The size is checked against the caller's buffer before any body byte is read, so an
            // oversized packet fails without filling dataBuffer.
            if (nReadDataSize > buffersize){
                throw FingerprintSensorException.bufferNotEnoughWhenReadData();
            }

            dwRev = System.currentTimeMillis();
            dwNow = dwRev;
            do{
                dTimeDiff       = dwNow - dwRev;
                // The timeout restarts whenever a read returns data. A slow but steady transfer
                // keeps going; only a stall longer than timeOut ends it early.
                if (nGetDataSize < nReadDataSize && dTimeDiff < timeOut) {
                    nLeft = nReadDataSize - nGetDataSize;
                    byte[] dataTmp = new byte[16384];
                    // A single read is capped at 16384 bytes; larger bodies take several passes.
                    if (16384 <= nLeft) {
                        nLeft = 16384;
                    }

                    nReadSize = super.transportDevice.read(index, dataTmp, nLeft, 2000);
                    System.arraycopy(dataTmp, 0, dataBuffer, nGetDataSize, nReadSize);
                    nGetDataSize += nReadSize;
                    if (nReadSize > 0) {
                        dwRev = System.currentTimeMillis();
                    }

                    dwNow = System.currentTimeMillis();
                } else {
                    break;
                }
            } while (true);

            return nGetDataSize;
        } catch (BiometricTransportException e) {
            LogHelper.e("Read fingerprint data " + index + " failed!"
                    + "Reason: " + e.getMessage() + "Internal error code: "
                    + e.getErrorCode());

            throw FingerprintSensorException.readFingerprintDataFailed(e.getInternalErrorCode());
        }
    }

    /**
     * Sends a response packet for an extended data packet to the device.
     */
    private void responseDataExt(int index, FingerprintDataExt dataExt) throws FingerprintSensorException
    {
        try {
            int     nDataLen  = dataExt.getPacketLength();
            byte[]  buf       = new byte[nDataLen];

            dataExt.packet(buf);

            if (TransportType.SERIALPORT == transportDevice.getType()){
                super.transportDevice.write(index, buf, nDataLen, 500);
            } else{
                super.transportDevice.control(index, buf, nDataLen, 500);
            }
        } catch (BiometricTransportException e) {
            LogHelper.e("responseDataExt " + index + " failed!"
                    + "Reason: " + e.getMessage() + "Internal error code: "
                    + e.getErrorCode());

            throw FingerprintSensorException.responseDataFailed(e
                    .getInternalErrorCode());
        }
    }

    /**
     * Reads one extended data packet for the given command and answers it.
     */
    private void readDataExt(int index, byte cmd, short iPacketNumber, short iPacketIndex, byte[] ReadBuf, int ReadLen, int timeout) throws FingerprintSensorException
    {
        try {
            int iTry = 0;
            FingerprintDataExt readDataExt = new FingerprintDataExt();
            FingerprintDataExt dataExt = new FingerprintDataExt();
            // This reply starts with flag -126. It is sent whenever the read packet is rejected,
            // before the exception is thrown.
            dataExt.setFlag(FingerprintCommand.STATUS_ACK_ERRORDATA);
            dataExt.setCommand(cmd);

            // At most three packets are read. A packet carrying a different command is skipped and
            // does not count as an answer.
            while (iTry++ < FingerprintCommand.MAX_TRY_CNT) {
                LogHelper.i("readDataExt read data, try=" + iTry);
                int len = readData(index, ReadBuf, ReadLen, timeout);
                // No packet before the timeout leaves ReadBuf holding the previous one, which is not
                // taken again.
                if (len == 0) {
                    LogHelper.e("readDataExt read data timeout");
                    throw FingerprintSensorException.operationTimeout();
                }

                readDataExt.unpacket(ReadBuf);
                if (!readDataExt.isDataValid()) {
                    responseDataExt(index, dataExt);
                    LogHelper.e("readDataExt invalid Data");
                    throw FingerprintSensorException.captureFingerprintImageFailed(-20008);
                }

                if (readDataExt.getCommand() != cmd) {
                    LogHelper.w("readDataExt sendcommand = " + cmd + "but recive command=" + readDataExt.getCommand());
                    // Only a third packet of another command is a timeout; a matching third packet
                    // is the answer.
                    if(iTry >= FingerprintCommand.MAX_TRY_CNT){
                        responseDataExt(index, dataExt);
                        LogHelper.e("readDataExt read data timeout");
                        throw FingerprintSensorException.operationTimeout();
                    }
                    continue;
                }

                int flag = readDataExt.getFlag();
                // The reply echoes the index and count of the packet just received.
                dataExt.setPacketIndex(readDataExt.getPacketIndex());
                dataExt.setPacketNumber(readDataExt.getPacketNumber());
                // Flags 0, -125 and 97 are accepted. Any other flag is answered and then thrown as
                // -21000 - flag; for example, flag 5 gives -21005.
                if (flag != FingerprintCommand.STATUS_ACK_NOERROR && flag != FingerprintCommand.STATUS_ACK_CORRECTDATA && flag != FingerprintCommand.STATUS_ACK_SUCCESS) {
                    responseDataExt(index, dataExt);
                    LogHelper.e("controlDevice operate fail,flag = " + flag);
                    throw FingerprintSensorException.closeFingerprintSensorFailed(-21000 - flag);
                }

                // Flag -125 acknowledges a good packet.
                dataExt.setFlag(FingerprintCommand.STATUS_ACK_CORRECTDATA);
                responseDataExt(index, dataExt);

                return;
            }
        }catch (FingerprintSensorException ex){
            LogHelper.e("readDataExt " + index + " failed!"
                    + "Reason: " + ex.getMessage() + "Error code: "
                    + ex.getErrorCode() + "Internal error code: "
                    + ex.getInternalErrorCode());
            throw ex;
        }
    }

    /**
     * Sends a command packet and reads the matching response.
     *
     * @return 0 on success, STATUS_NO_DATA, STATUS_NO_REP or a negative error code.
     */
    private int controlDevice(int index, FingerprintData inData, FingerprintData outData, int timeout) throws FingerprintSensorException
    {
        int iRetVal;
        try {
            int iTry = 0;
            iRetVal = 0;
            int nDataLen = inData.getPacketLength();
            byte[] buf = new byte[nDataLen];
            byte[] dataBuffer = new byte[16384];
            inData.packetData(buf);

            // The command is sent once. The retries below only re-read replies; they never resend.
            if (TransportType.SERIALPORT == transportDevice.getType()){
                super.transportDevice.write(index, buf, nDataLen, 500);
            } else{
                super.transportDevice.control(index, buf, nDataLen, 500);
            }

            while (iTry++ < FingerprintCommand.MAX_TRY_CNT)
            {
                int len = readData(index, dataBuffer, dataBuffer.length, timeout);
                // No reply within the timeout is reported as STATUS_NO_REP, not as an error.
                if (len == 0){
                    iRetVal = STATUS_NO_REP;
                    break;
                }

                outData.unpacketData(dataBuffer);
                if (!outData.isDataValid()) {
                    LogHelper.e("controlDevice invalid Data");
                    throw FingerprintSensorException.controlFingerprintDeviceFailed(-20008);
                }

                if (outData.getCommand() != inData.getCommand()) {
                    LogHelper.w("controlDevice sendcommand = " + inData.getCommand() + "but recive command=" + outData.getCommand());
                    continue;
                }

                int flag = outData.getFlag();
                // Flags 99 and 109 mean the sensor has nothing to return. They map to
                // STATUS_NO_DATA (1).
                if (FingerprintCommand.STATUS_ACK_NODATA == flag
                        || FingerprintCommand.STATUS_ACK_NOPREPARE == flag) {
                    iRetVal = STATUS_NO_DATA;
                    break;
                }

                // Replies to command 120 are accepted whatever their flag. For other commands an
                // unknown flag becomes -21000 - flag, returned rather than thrown.
                if (FingerprintCommand.CMD_CANCEL_OP != outData.getCommand()
                        && flag != FingerprintCommand.STATUS_ACK_NOERROR && flag != FingerprintCommand.STATUS_ACK_CORRECTDATA && flag != FingerprintCommand.STATUS_ACK_SUCCESS) {
                    LogHelper.e("controlDevice operate fail,flag = " + flag);
                    iRetVal = -21000 - flag;
                }

                break;
            }

            // iTry passes 3 only when all three replies carried another command.
            if (iTry > FingerprintCommand.MAX_TRY_CNT) {
                LogHelper.e("controlDevice read data timeout");
                throw FingerprintSensorException.operationTimeout();
            }

            return iRetVal;
        }catch (BiometricTransportException e){
            LogHelper.e("controlDevice " + index + " failed!"
                    + "Reason: " + e.getMessage() + "Internal error code: "
                    + e.getErrorCode());

            throw FingerprintSensorException.controlFingerprintDeviceFailed(e
                    .getInternalErrorCode());
        }
    }

    /**
     * This is an api to cancel current fingerprint operation.
     *
     * @param index Fingerprint sensor index.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor
     *                                    module.
     */
    private void cancelOperate(int index) throws FingerprintSensorException {
        try {
            FingerprintData inData      = new FingerprintData();
            FingerprintData outData     = new FingerprintData();
            int             iRet;

            inData.setCommand(FingerprintCommand.CMD_CANCEL_OP);
            // Only a negative result is a failure. No reply or no data still counts as cancelled.
            iRet = controlDevice(index, inData, outData, 10000);
            if (iRet < 0) {
                throw FingerprintSensorException
                        .cancelOperationFailed(iRet);
            }

        } catch (FingerprintSensorException e) {
            LogHelper.e("cancelOperate " + index + " failed!"
                    + "Reason: " + e.getMessage() + "Error code: "
                    + e.getErrorCode() + "Internal error code: "
                    + e.getInternalErrorCode());
            throw e;
        }
    }

    /**
     * Sets a system option of the sensor.
     */
    private void setSysOption(int index, byte option, int value) throws FingerprintSensorException {
        try {
            FingerprintData inData = new FingerprintData();
            FingerprintData outData = new FingerprintData();
            inData.setCommand(FingerprintCommand.CMD_SYS_WP);
            inData.setFlag(option);
            inData.setParam(value);

            int iRet = controlDevice(index, inData, outData, 500);
            // Unlike cancel or reset, a missing reply is a failure here, because the option must
            // be confirmed.
            if (iRet < 0 || STATUS_NO_REP == iRet) {
                throw FingerprintSensorException
                        .cancelOperationFailed(iRet);
            }
        } catch (FingerprintSensorException e) {
            LogHelper.e("setSysOption " + index + " failed!"
                    + "Reason: " + e.getMessage() + "Error code: "
                    + e.getErrorCode() + "Internal error code: "
                    + e.getInternalErrorCode());
            throw e;
        }
    }

    /**
     * 复位指纹传感器
     * @param index 指纹传感器索引
     * @throws FingerprintSensorException 指纹传感器模块的执行失败异常。
     */
    public void reset(int index) throws FingerprintSensorException {
        synchronized (super.deviceLock) {
            try {
                FingerprintData inData = new FingerprintData();
                FingerprintData outData = new FingerprintData();

                // Reset uses the same 10 s reply timeout as cancel.
                inData.setCommand(FingerprintCommand.CMD_RESET);
                int iRet = controlDevice(index, inData, outData, 10000);
                if (iRet < 0) {
                    throw FingerprintSensorException
                            .cancelOperationFailed(iRet);
                }
            } catch (FingerprintSensorException e) {
                LogHelper.e("cancelOperate " + index + " failed!"
                        + "Reason: " + e.getMessage() + "Error code: "
                        + e.getErrorCode() + "Internal error code: "
                        + e.getInternalErrorCode());
                throw e;
            }
        }
    }

    /**
     * This is an api to get a fingerprint image from sensor.
     *
     * @param index Fingerprint sensor index.
     * @param fpImage A byte array to receive fingerprint image, to avoid low performance require high
     *                speed as well as big size enough
     * @param imgAttr There are two elements in the imgAttr array, the width of the fingerprint image is put in the first element,
     *                the height of the fingerprint image is put in the second element.
     * @return length of the fingerprint image.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor
     *                                    module.
     */
    @Override
    public int retrieveLastImage(int index, byte[] fpImage, int imgAttr[]) throws FingerprintSensorException {
        synchronized (super.deviceLock) {
            try {
                FingerprintData inData = new FingerprintData();
                FingerprintData outData = new FingerprintData();
                inData.setCommand(FingerprintCommand.CMD_SCAN_IMAGE_X);

                int iRet = controlDevice(index, inData, outData, 3000);

                // No reply and no data both return 0 with fpImage and imgAttr untouched, so 0
                // means "no image yet".
                if (STATUS_NO_REP == iRet) {
                    return 0;
                }

                if (STATUS_NO_DATA == iRet) {
                    return 0;
                }

                if (iRet < 0) {
                    throw FingerprintSensorException
                            .captureFingerprintImageFailed(iRet);
                }
                byte[] buf = new byte[FingerprintCommand.MAX_PACKET_LENGTH];
                // Packet 0 carries only the image header: width, height and the total packet
                // count. No pixel bytes are copied from it.
                readDataExt(index, FingerprintCommand.CMD_SCAN_IMAGE_X, (short) 0, (short) 0, buf, buf.length, 2000);
                FingerprintImage image = new FingerprintImage();
                FingerprintDataExt dataExt = new FingerprintDataExt();
                dataExt.unpacket(buf);
                if (!dataExt.isDataValid()) {
                    LogHelper.e("captureImage invalid Data");
                    throw FingerprintSensorException
                            .invalidFingerprintData();
                }

                dataExt.getBuffer(buf);
                image.unpacket(buf);
                if (!image.isDataValid()) {
                    LogHelper.e("captureImage invalid image");
                    throw FingerprintSensorException
                            .invalidFingerprintImage();
                }

                // imgAttr must have at least two elements.
                imgAttr[0] = image.getWidth();
                imgAttr[1] = image.getHeight();

                int curLen = 0;
                int packetNumber = dataExt.getPacketNumber();
                // Packets 1 to packetNumber-1 hold pixel data, appended in order. For example,
                // packetNumber 4 reads packets 1, 2 and 3. A count of 0 or 1 returns length 0.
                for (int i = 1; i < packetNumber; ++i) {
                    readDataExt(index, FingerprintCommand.CMD_SCAN_IMAGE_X, (short) packetNumber, (short) i, buf, buf.length, 2000);
                    dataExt.unpacket(buf);
                    if (!dataExt.isDataValid() || dataExt.getBufferSize() <= 0){
                        throw FingerprintSensorException.invalidFingerprintData();
                    }

                    // fpImage must be large enough for the sum of all packet bodies. curLen is the
                    // write offset and also the returned length.
                    dataExt.getBufferExt(fpImage, curLen);
                    curLen += dataExt.getBufferSize();
                }
                return curLen;
            } catch (FingerprintSensorException e) {
                LogHelper.e("Fingerprint sensor " + index + " capture FP image failed!"
                        + "Reason: " + e.getMessage() + "Error code: "
                        + e.getErrorCode() + "Internal error code: "
                        + e.getInternalErrorCode());
                // Every failure, including invalid data, is rethrown as a capture failure that
                // keeps only the internal error code.
                throw FingerprintSensorException
                        .captureFingerprintImageFailed(e
                                .getInternalErrorCode());
            }
        }
    }

    /**
     * This is an api to get a fingerprint feature template from sensor.
     *
     * @param index Fingerprint sensor index.
     * @param fpTempData A byte array to receive fingerprint feature template
     * @return length of the fingerprint feature template.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor
     *                                    module.
     */
    @Override
    public int acquireTemplate(int index, byte[] fpTempData) throws FingerprintSensorException {
        synchronized (super.deviceLock) {
            try {
                int bufferSize = -1;
                FingerprintData inData = new FingerprintData();
                FingerprintData outData = new FingerprintData();
                inData.setCommand(FingerprintCommand.CMD_SCAN_TEMPLATE);
                int iRet = controlDevice(index, inData, outData, 3000);

                // No template available is not an error, and lastTempLen keeps its previous value
                // in that case.
                if (iRet == STATUS_NO_DATA || iRet == STATUS_NO_REP) {
                    return 0;
                } else if (iRet < 0) {
                    throw FingerprintSensorException
                            .retrieveFingerprintTemplateFailed(iRet);
                }

                bufferSize = outData.getBufferSize();
                // fpTempData must hold bufferSize bytes. Nothing is copied for an empty body.
                if (bufferSize > 0) {
                    outData.getBuffer(fpTempData);
                }

                // lastTempLen is set only here, so it reflects the last successful acquisition.
                lastTempLen = bufferSize;
                LogHelper.d("Retrieve fingerprint template ret is " + bufferSize);

                return bufferSize;
            } catch (FingerprintSensorException e) {
                LogHelper.e("retrieveLastTemplate " + index + " failed!"
                        + "Reason: " + e.getMessage() + "Error code: "
                        + e.getErrorCode() + "Internal error code: "
                        + e.getInternalErrorCode());
                throw FingerprintSensorException
                        .retrieveFingerprintTemplateFailed(e
                                .getInternalErrorCode());
            }
        }
    }

    /**
     * This is an api to register a fingerprint capture event
     * listener to listen the capture event.
     *
     * @param index             Fingerprint sensor index.
     * @param captureListener It is the listener about the capture events.
     * @see FingerprintCaptureListener
     */
    @Override
    public void setFingerprintCaptureListener(int index, FingerprintCaptureListener captureListener) {
        // Registering again for the same index replaces the earlier listener.
        fingerprintCaptureListeners.put(KEY_CAPTURE_LISTENER_PREFIX + index, captureListener);
    }

    /**
     * This is an api to set the mode of fingerprint capture.
     *
     * @param index         Fingerprint sensor index.
     * @param captureMode Fingerprint capture mode to set.
     * @see FingerprintCaptureListener
     */
    @Override
    public void setFingerprintCaptureMode(int index, int captureMode) {
        // The call is silently ignored for a negative index or while no listener is registered for
        // any index. The check does not look for this index's own listener.
        if (index < 0 || fingerprintCaptureListeners.size() <= 0) {
            return;
        }

        FingerprintCaptureThreadPool.setCaptureMode(this, index, captureMode);
        LogHelper.d("setFingerprintCaptureMode " + index + " OK");

        return;
    }

    /**
     * This is an api to start capture thread of fingerprint,
     * when fingerprint the capture event listener has been registered.
     *
     * @param index Fingerprint sensor index.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor
     *                                    module.
     * @see FingerprintCaptureListener
     */
    @Override
    public void startCapture(int index) throws FingerprintSensorException {
        // A template left in the sensor from an earlier capture is read and dropped before capture
        // starts, so the first callback sees a fresh finger. This runs before deviceLock is taken
        // because acquireTemplate takes the lock itself.
        clearLastBuffer(index);

        synchronized (super.deviceLock) {
            // Start fails for a negative index or when no listener is registered at all.
            if (index < 0 || fingerprintCaptureListeners.size() <= 0) {
                LogHelper.e("Start fingerprint capture thread failed!");
                throw FingerprintSensorException.startCaptureThreadFailed();
            }

            FingerprintCaptureThreadPool.start(this, index);
            LogHelper.d("Start fingerprint capture thread " + index + " OK");
            return;
        }
    }

    /**
     * Discards a template left over in the sensor from an earlier capture.
     */
    private void clearLastBuffer(int index) throws FingerprintSensorException
    {
        // The discarded template is read into a 2048-byte scratch buffer. Any failure is reported
        // as clearLastFPBuffer, and capture is not started.
        byte[] fpTempData = new byte[2048];
        try {
            acquireTemplate(index, fpTempData);
        } catch (FingerprintSensorException e) {
            LogHelper.e("Clear last fingerprint buffer failed");
            throw FingerprintSensorException.clearLastFPBuffer();
        }
    }

    /**
     * This is an api to stop capture thread of fingerprint,
     * when fingerprint the capture thread has been started.
     *
     * @param index Fingerprint sensor index.
     * @throws FingerprintSensorException Execution failed exception of fingerprint sensor
     *                                    module.
     * @see FingerprintCaptureListener
     */
    @Override
    public void stopCapture(int index) throws FingerprintSensorException {
        // Same precondition as startCapture. This method does not take deviceLock.
        if (index < 0 || fingerprintCaptureListeners.size() <= 0) {
            LogHelper.e("Stop fingerprint capture thread failed!");
            throw FingerprintSensorException.stopCaptureThreadFailed();
        }

        FingerprintCaptureThreadPool.cancel(this, index);
        LogHelper.d("Stop fingerprint capture thread " + index + " OK");
    }

    /**
     * Uploads a fingerprint feature template to the sensor and verifies it.
     *
     * @param index     Fingerprint sensor index.
     * @param feature A byte array holding the fingerprint feature template
     * @return 1 on match, -1 or -2 for the sensor's failure replies, 0 otherwise
     */
    @Override
    public int verifyByFeature(int index, byte[] feature) throws FingerprintSensorException {
        int result = 0;
        synchronized (super.deviceLock) {
            try {
                FingerprintData inData = new FingerprintData();
                FingerprintData outData = new FingerprintData();
                inData.setCommand(FingerprintCommand.CMD_VER_FEATURE);
                inData.setFlag((byte)113);
                // feature must be non-null. Its whole length is sent in one command-32 packet.
                inData.setBuffer(feature, feature.length);
                int nDataLen = inData.getPacketLength();
                byte[] buf = new byte[nDataLen];
                byte[] dataBuffer = new byte[16384];
                inData.packetData(buf);

                if (TransportType.SERIALPORT == transportDevice.getType()) {
                    super.transportDevice.write(index, buf, nDataLen, 500);
                } else {
                    super.transportDevice.control(index, buf, nDataLen, 500);
                }

                // The first reply only acknowledges the upload. Command 32 with flag 98 or 97
                // means the sensor accepted it.
                readData(index, dataBuffer, dataBuffer.length, 2000);
                outData.unpacketData(dataBuffer);

                if (outData.isDataValid() && outData.getCommand() == FingerprintCommand.CMD_VER_FEATURE && (outData.getFlag() == 98 || outData.getFlag() == FingerprintCommand.STATUS_ACK_SUCCESS)) {
                    FingerprintData outData1 = new FingerprintData();
                    outData1.setFlag((byte)0);
                    // The second reply carries the verify result and may take up to 10 s. Without it
                    // dataBuffer still holds the acknowledgement, which is no result.
                    int len = readData(index, dataBuffer, dataBuffer.length, 10000);
                    outData1.unpacketData(dataBuffer);

                    if (len > 0 && outData1.isDataValid() && outData1.getCommand() == FingerprintCommand.CMD_VER_FEATURE) {
                        // Flag 97 maps to 1, 108 to -1, 98 to -2, and any other valid reply to 0.
                        if (outData1.getFlag() == FingerprintCommand.STATUS_ACK_SUCCESS) {
                            result = 1;
                        } else if (outData1.getFlag() == 108) {
                            result = -1;
                        } else if (outData1.getFlag() == 98) {
                            result = -2;
                        } else {
                            result = 0;
                        }

                        return result;
                    }

                    LogHelper.e("verifyByFP " + index + " failed!" + "Reason: invalid reponse data");
                    throw FingerprintSensorException.verifyFeatureFailed(-20013);
                }

                LogHelper.e("recvData.getCommand()=" + outData.getCommand());
                LogHelper.e("recvData.getFlag()=" + outData.getFlag());
                LogHelper.e("verifyByFP " + index + " failed!" + "Reason: upload feature failed");
                // Any reply other than an accepted acknowledgement is reported as an upload
                // failure, -20019.
                throw FingerprintSensorException.verifyFeatureFailed(-20019);
            } catch (BiometricTransportException e) {
                LogHelper.e("verifyByFP " + index + " failed!" + "Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw FingerprintSensorException.verifyFeatureFailed(e.getInternalErrorCode());
            }
        }
    }

    /**
     * This is an api to destroy and release the fingerprint sensor,
     * includes the transport device and all capture threads of fingerprint
     */
    @Override
    public void destroy() {
        synchronized (super.deviceLock) {
            // Capture threads are stopped before the transport is destroyed, so no thread reads
            // from a released device.
            FingerprintCaptureThreadPool.destroy();
            super.transportDevice.destroy();
        }
    }

    /**
     * This is an api to check whether the transport device reports a connection exception.
     *
     * @return true, if the transport device reports a connection exception.
     */
    public boolean isConnectExcepted() {
        return super.transportDevice.isConnectExcepted();
    }
}
