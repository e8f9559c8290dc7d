/*
 * Drives a fingerprint sensor reached over USB or Bluetooth, as the setting chooses, plus the
 * matching library that identifies, verifies and merges templates. init() builds and opens the
 * sensor and attaches the capture listener, which must be set beforehand. start() runs a
 * background loop that once a second retries init() while the sensor is not ready, then loads the
 * stored templates and starts capture. The volatile flags isInit and isRunning are shared between
 * the caller's thread and that loop; stop() ends the loop, which then calls unInit().
 */
package ers.clock_pro.zk;

import android.content.Context;
import android.util.Log;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.FingerprintFactory;
import com.quanetia.android.biometric.module.fingerprint.FingerprintSensor;
import com.quanetia.zkfinger.FingerprintService;

import ers.clock_pro.common.Common;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZK {
    private final String TAG = this.getClass().getSimpleName();

    private final int FINGERPRINT_SENSOR_ID = 0;
    private final int THREAD_SLEEP = 1000;

    private static int VID = 6997;
    private static int PID = 289;

    private AppDatabase db;
    private Setting setting;
    private Context context;
    private List<Template> templates;
    private FingerprintSensor fingerprintSensor;
    private FingerprintCaptureListener fingerprintCaptureListener;

    /**
     * isInit gates identify(), verify() and merge(), which return 0, false or null while it is
     * false.
     */
    private volatile boolean isInit = false;
    private volatile boolean isRunning = false;

    private Runnable onInitCallback;
    private Runnable onUnInitCallback;

    public ZK(Context context, AppDatabase db, Setting setting) {
        this.db = db;
        this.setting = setting;
        this.context = context;
    }

    public void setFingerprintCaptureListener(FingerprintCaptureListener fingerprintCaptureListener) {
        this.fingerprintCaptureListener = fingerprintCaptureListener;
    }

    public boolean init() {
        Log.d(TAG, "init()");

        try {
            // Repeat calls after a success do nothing and report true.
            if(isInit) return true;

            if(!this.setting.isFingerprintSensor()) return false;

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("param.key.vid", VID);
            params.put("param.key.pid", PID);

            // Bluetooth needs a supported adapter and a paired unit whose address is passed along
            // with VID and PID; USB passes only VID and PID.
            if(this.setting.isBluetoothSensor()) {
                BluetoothHandler bluetoothHandler = new BluetoothHandler(this.context);

                if (!bluetoothHandler.isBluetoothSupportedByDevice()) {
                    Log.d(TAG, "Bluetooth is not supported by device");
                    return false;
                }

                String deviceMac = bluetoothHandler.findMacOfSlk20RBluetoothUnit();

                if(deviceMac == null) {
                    Log.d(TAG, "Bluetooth device is not paired");
                    return false;
                }

                params.put("param.key.BHT.mac", deviceMac);

                this.fingerprintSensor = FingerprintFactory.createFingerprintSensor(this.context, TransportType.BLUETOOTH, params);

                this.fingerprintSensor.setFingerprintCaptureMode(FINGERPRINT_SENSOR_ID, FingerprintCaptureListener.MODE_CAPTURE_TEMPLATE);
            } else {
                this.fingerprintSensor = FingerprintFactory.createFingerprintSensor(this.context, TransportType.USB, params);

                this.fingerprintSensor.setFingerprintCaptureMode(FINGERPRINT_SENSOR_ID, FingerprintCaptureListener.MODE_CAPTURE_TEMPLATE);
            }

            try {
                // A nonzero return from the library's init counts as failure, as does any
                // exception.
                if(FingerprintService.init(new int[1]) != 0) {
                    Log.d(TAG, "Fingerprint init failed");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Fingerprint init failed");
                return false;
            }

            try {
                // Any session left open is closed first; a failure here is only logged, so open()
                // still runs.
                this.fingerprintSensor.close(FINGERPRINT_SENSOR_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.fingerprintSensor.open(FINGERPRINT_SENSOR_ID);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Failed to open fingerprint sensor");
                return false;
            }

            // The sensor is already open when this check fails, yet init() reports false and
            // isInit stays false.
            if(this.fingerprintCaptureListener == null) {
                Log.d(TAG, "Fingerprint capture listener should be set");
                return false;
            }

            this.fingerprintSensor.setFingerprintCaptureListener(FINGERPRINT_SENSOR_ID, fingerprintCaptureListener);

            isInit = true;

            // The callback runs on whichever thread called init(), which is the loop thread when
            // start() drives it.
            if(onInitCallback != null) onInitCallback.run();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void unInit() {
        Log.d(TAG, "unInit()");

        try {
            // If no sensor has been built yet the field is null; the resulting exception is caught
            // and logged, so isInit is left unchanged and onUnInitCallback does not run.
            this.fingerprintSensor.stopCapture(FINGERPRINT_SENSOR_ID);
            this.fingerprintSensor.close(FINGERPRINT_SENSOR_ID);
            this.fingerprintSensor.destroy();

            isInit = false;

            if(onUnInitCallback != null) onUnInitCallback.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public void start() {
        Log.d(TAG, "start()");

        // A second start() while the flag is set is ignored.
        if (isRunning) {
            Log.d(TAG, "Already running");
            return;
        }

        isRunning = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Loop starting");

                while(isRunning) {
                    if (!isInit) {
                        Log.d(TAG, "...WAITING FOR DEVICE...");

                        // Tears down any earlier sensor before building a fresh one, so a lost
                        // device is reopened from scratch.
                        unInit();

                        if (init()) {
                            try {
                                // Templates are loaded before capture begins, so identify() can
                                // match the first captured finger against them.
                                loadTemplatesIntoBuffer();
                                fingerprintSensor.startCapture(FINGERPRINT_SENSOR_ID);
                                // For Bluetooth the capture mode is set again after
                                // startCapture(), in addition to the call made in init().
                                if(setting.isBluetoothSensor()) {
                                    fingerprintSensor.setFingerprintCaptureMode(FINGERPRINT_SENSOR_ID, FingerprintCaptureListener.MODE_CAPTURE_TEMPLATE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Capture never started, so the next pass builds the sensor again.
                                isInit = false;
                            }
                        }
                    } else {
                        Log.d(TAG, "...NO MORE WAITING...");
                    }

                    try {
                        Thread.sleep(THREAD_SLEEP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs once the loop sees isRunning false after its current pass, so stop() itself
                // returns before the sensor is released.
                unInit();
            }
        }).start();
    }

    /**
     * Saves each template into the library under the key employeeId_fingerId, the form identify()
     * later splits. A null list loads nothing, so setTemplates() must be called before the loop
     * reaches init().
     */
    private void loadTemplatesIntoBuffer() {
        Log.d(TAG, "loadTemplatesIntoBuffer()");

        if(this.templates == null) {
            Log.d(TAG, "Templates are null");
            return;
        }

        for(Template template: this.templates) {
            try {
                byte[] templateBytes = Common.templateToBytes(template.getBase64Template());

                // Templates longer than 2048 bytes are skipped, matching the 2048-byte buffer
                // merge() produces; a decoding failure skips only that template.
                if(templateBytes.length > 2048) {
                    Log.d(TAG, "Invalid template received... Just filtering out unusable templates");
                } else {
                    FingerprintService.save(templateBytes, template.getEmployeeId() + "_" + template.getFingerId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the employee id of the match, or 0 when not initialized or nothing matched.
     */
    public int identify(byte[] templateBuffer) {
        Log.d(TAG, "identify()");

        byte[] result = new byte[256];

        if(isInit) {
            int fid = FingerprintService.identify(templateBuffer, result, 55, 1);

            if (fid > 0) {
                // The result bytes are read as text; for a stored key 12_3 followed by a tab,
                // fields[0] is 12_3 and the method returns 12.
                String[] fields = new String(result).split("\t");
                return Integer.parseInt(fields[0].split("_")[0]);
            }
        }

        return 0;
    }

    public boolean verify(byte[] template1, byte[] template2) {
        Log.d(TAG, "verify()");

        // The library's score must exceed 23, so 24 passes and 23 fails; nothing is compared while
        // not initialized.
        return isInit && (FingerprintService.verify(template1, template2) > 23);
    }

    public byte[] merge(byte[] template1, byte[] template2, byte[] template3) {
        Log.d(TAG, "merge()");

        byte[] resultBytes = new byte[2048];

        if(isInit) {
            int ret = FingerprintService.merge(template1, template2, template3, resultBytes);

            // The whole 2048-byte buffer is returned when the library's result is positive;
            // otherwise, or while not initialized, null.
            if(ret > 0) {
                return resultBytes;
            }
        }

        return null;
    }

    public void stop() {
        Log.d(TAG, "stop()");
        // Only clears the flag; the loop thread notices on its next pass and then calls unInit().
        isRunning = false;
    }

    /**
     * The list is read only when the loop loads templates after a successful init(), so later
     * changes take effect at the next reinitialization.
     */
    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }

    public void setOnInitCallback(Runnable onInitCallback) {
        this.onInitCallback = onInitCallback;
    }

    public void setOnUnInitCallback(Runnable onUnInitCallback) {
        this.onUnInitCallback = onUnInitCallback;
    }
}
