/*
 * Holds one set of options as public fields with starting values, each also reachable through a
 * getter and setter pair that reads or writes the same field with no checks. A new Setting starts
 * with every boolean false except displayLastClock, manualGeofenceClocking and
 * facialRecognitionAccess, which start true. The ints start at 0 apart from settingsType and
 * employeePinOrExportCode at 1 and trackingInterval at 300. toString lists the public fields by
 * reflection, one name = value line per field.
 */
package ers.clock_pro.db;

import java.lang.reflect.Field;

public class Setting {

    /**
     * Starts at 0, as does remoteId; the setters accept any int, including negatives.
     */
    public int localId = 0;

    public int remoteId = 0;

    /**
     * Starts as an empty String rather than null, so toString can print it; a null set later is
     * left out of toString.
     */
    public String description = "";

    public boolean locationSensor = false;

    public boolean jobcodeSupport = false;

    public boolean jobcodeFreehand = false;

    public boolean multipleEmployees = false;

    public boolean fingerprintSensor = false;

    /**
     * Starts at 1 rather than the int default of 0.
     */
    public int settingsType = 1;

    public boolean remoteSupport = false;

    public boolean cameraSupport = false;

    public boolean onlineVerification = false;

    public boolean mobileTracking = false;

    /**
     * 5 * 60 evaluates to 300; setTrackingInterval stores any int without a range check.
     */
    public int trackingInterval = 5 * 60;

    public boolean clockComment = false;

    public int defaultJobcostingId = 0;

    public boolean employeeEnroll = false;

    /**
     * trackingFrom and trackingTo are plain text, defaulting to 00:00 and 23:59; nothing in this
     * class parses or checks later values.
     */
    public String trackingFrom = "00:00";

    public String trackingTo = "23:59";

    public boolean geofencing = false;

    public boolean facialRecognition = false;

    public boolean bluetoothSensor = false;

    public boolean displayLastClock = true;

    public int faceSetId = 0;

    /**
     * Kept as text and empty by default, not as a number.
     */
    public String trackingDistance = "";

    public boolean leave = false;

    /**
     * Like settingsType, this starts at 1 rather than 0.
     */
    public int employeePinOrExportCode = 1;

    public boolean manualGeofenceClocking = true;

    public boolean jobCostingAccess = false;

    public boolean facialRecognitionAccess = true;

    public boolean commentsRequired = false;

    /**
     * The accessors from here on mirror the public fields one to one, so a caller may use either
     * form and both touch the same storage.
     */
    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLocationSensor() {
        return locationSensor;
    }

    public void setLocationSensor(boolean locationSensor) {
        this.locationSensor = locationSensor;
    }

    public boolean isJobcodeSupport() {
        return jobcodeSupport;
    }

    public void setJobcodeSupport(boolean jobcodeSupport) {
        this.jobcodeSupport = jobcodeSupport;
    }

    public boolean isJobcodeFreehand() {
        return jobcodeFreehand;
    }

    public void setJobcodeFreehand(boolean jobcodeFreehand) {
        this.jobcodeFreehand = jobcodeFreehand;
    }

    public boolean isMultipleEmployees() {
        return multipleEmployees;
    }

    public void setMultipleEmployees(boolean multipleEmployees) {
        this.multipleEmployees = multipleEmployees;
    }

    public boolean isFingerprintSensor() {
        return fingerprintSensor;
    }

    public void setFingerprintSensor(boolean fingerprintSensor) {
        this.fingerprintSensor = fingerprintSensor;
    }

    public int getSettingsType() {
        return settingsType;
    }

    public void setSettingsType(int settingsType) {
        this.settingsType = settingsType;
    }

    public boolean isRemoteSupport() {
        return remoteSupport;
    }

    public void setRemoteSupport(boolean remoteSupport) {
        this.remoteSupport = remoteSupport;
    }

    public boolean isCameraSupport() {
        return cameraSupport;
    }

    public void setCameraSupport(boolean cameraSupport) {
        this.cameraSupport = cameraSupport;
    }

    public boolean isOnlineVerification() {
        return onlineVerification;
    }

    public void setOnlineVerification(boolean onlineVerification) {
        this.onlineVerification = onlineVerification;
    }

    public boolean isMobileTracking() {
        return mobileTracking;
    }

    public void setMobileTracking(boolean mobileTracking) {
        this.mobileTracking = mobileTracking;
    }

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public boolean isClockComment() {
        return clockComment;
    }

    public void setClockComment(boolean clockComment) {
        this.clockComment = clockComment;
    }

    public int getDefaultJobcostingId() {
        return defaultJobcostingId;
    }

    public void setDefaultJobcostingId(int defaultJobcostingId) {
        this.defaultJobcostingId = defaultJobcostingId;
    }

    public boolean isEmployeeEnroll() {
        return employeeEnroll;
    }

    public void setEmployeeEnroll(boolean employeeEnroll) {
        this.employeeEnroll = employeeEnroll;
    }

    public String getTrackingFrom() {
        return trackingFrom;
    }

    /**
     * Accepts any String, including null, which toString then skips.
     */
    public void setTrackingFrom(String trackingFrom) {
        this.trackingFrom = trackingFrom;
    }

    public String getTrackingTo() {
        return trackingTo;
    }

    public void setTrackingTo(String trackingTo) {
        this.trackingTo = trackingTo;
    }

    public boolean isGeofencing() {
        return geofencing;
    }

    public void setGeofencing(boolean geofencing) {
        this.geofencing = geofencing;
    }

    public boolean isFacialRecognition() {
        return facialRecognition;
    }

    public void setFacialRecognition(boolean facialRecognition) {
        this.facialRecognition = facialRecognition;
    }

    public boolean isBluetoothSensor() {
        return bluetoothSensor;
    }

    public void setBluetoothSensor(boolean bluetoothSensor) {
        this.bluetoothSensor = bluetoothSensor;
    }

    public boolean isDisplayLastClock() {
        return displayLastClock;
    }

    public void setDisplayLastClock(boolean displayLastClock) {
        this.displayLastClock = displayLastClock;
    }

    public int getFaceSetId() {
        return faceSetId;
    }

    public void setFaceSetId(int faceSetId) {
        this.faceSetId = faceSetId;
    }

    public String getTrackingDistance() {
        return trackingDistance;
    }

    public void setTrackingDistance(String trackingDistance) {
        this.trackingDistance = trackingDistance;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public int getEmployeePinOrExportCode() {
        return employeePinOrExportCode;
    }

    public void setEmployeePinOrExportCode(int employeePinOrExportCode) {
        this.employeePinOrExportCode = employeePinOrExportCode;
    }

    public boolean isManualGeofenceClocking() {
        return manualGeofenceClocking;
    }

    public void setManualGeofenceClocking(boolean manualGeofenceClocking) {
        this.manualGeofenceClocking = manualGeofenceClocking;
    }

    public boolean isJobCostingAccess() {
        return jobCostingAccess;
    }

    public void setJobCostingAccess(boolean jobCostingAccess) {
        this.jobCostingAccess = jobCostingAccess;
    }

    public boolean isFacialRecognitionAccess() {
        return facialRecognitionAccess;
    }

    public void setFacialRecognitionAccess(boolean facialRecognitionAccess) {
        this.facialRecognitionAccess = facialRecognitionAccess;
    }

    public boolean isCommentsRequired() {
        return commentsRequired;
    }

    public void setCommentsRequired(boolean commentsRequired) {
        this.commentsRequired = commentsRequired;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // getFields returns public fields, including inherited public ones, in no guaranteed
        // order, so the line order of the output may vary; primitive values come back boxed from
        // field.get.
        for (Field field : this.getClass().getFields()) {
            try {
                // A null field makes toString() throw NullPointerException here; the catch prints
                // the stack trace and the loop moves on, so that field is simply missing from the
                // result.
                sb.append(field.getName() + " = " + field.get(this).toString() + " \n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each entry ends with a space and a newline, as in leave = false followed by a line
        // break; a class with no public fields would yield an empty string.
        return sb.toString();
    }
}
