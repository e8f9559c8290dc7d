/*
 * Holds one clock event for an employee id: the clocked time, direction, job code, function key,
 * position, an image string and a comment, plus flags for processed, tracking and geofence origin
 * with a geofence id. It is a plain bean of getters and setters with defaults, and toString
 * renders most fields as labelled lines.
 */
package ers.clock_pro.db;

public class Clock {
    /**
     * Defaults are set on every field, so a new Clock has zeros, false flags, empty strings and a
     * job code of "0"; no field starts as null.
     */
    private int localId = 0;

    private long clocked = 0;

    private long employeeId = 0;

    private int direction = 0;

    private String jobcode = "0";

    private int functionKey = 0;

    private double lng = 0;

    private double lat = 0;

    private boolean processed = false;

    private String clockImage = "";

    private String clockComment = "";

    /**
     * trackingClock and geofenceClock are separate flags; nothing here stops both from being true.
     */
    private boolean trackingClock = false;

    private boolean geofenceClock = false;

    private long geofenceId = 0;

    private String employeeString = "";

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public long getClocked() {
        return clocked;
    }

    public void setClocked(long clocked) {
        this.clocked = clocked;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getJobcode() {
        return jobcode;
    }

    public void setJobcode(String jobcode) {
        this.jobcode = jobcode;
    }

    public int getFunctionKey() {
        return functionKey;
    }

    public void setFunctionKey(int functionKey) {
        this.functionKey = functionKey;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getClockImage() {
        return clockImage;
    }

    public void setClockImage(String clockImage) {
        this.clockImage = clockImage;
    }

    public String getClockComment() {
        return clockComment;
    }

    public void setClockComment(String clockComment) {
        this.clockComment = clockComment;
    }

    public boolean isTrackingClock() {
        return trackingClock;
    }

    public void setTrackingClock(boolean trackingClock) {
        this.trackingClock = trackingClock;
    }

    public boolean isGeofenceClock() {
        return geofenceClock;
    }

    public void setGeofenceClock(boolean geofenceClock) {
        this.geofenceClock = geofenceClock;
    }

    public long getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(long geofenceId) {
        this.geofenceId = geofenceId;
    }

    public String getEmployeeString() {
        return employeeString;
    }

    public void setEmployeeString(String employeeString) {
        this.employeeString = employeeString;
    }

    /**
     * Prints one label:value pair per line, each ending in a newline. The image string is never
     * printed; a fixed placeholder stands in for it. clocked and employeeString are left out.
     * Example: localId 5 and employeeId 12 give text starting "localId:5\nemployeeId:12\n".
     */
    @Override
    public String toString() {
        return "localId:" + localId + "\n" +
                "employeeId:" + employeeId + "\n" +
                "direction:" + direction + "\n" +
                "jobcode:" + jobcode + "\n" +
                "functionKey:" + functionKey + "\n" +
                "lng:" + lng + "\n" +
                "lat:" + lat + "\n" +
                "processed:" + processed + "\n" +
                "clockImage:" + "IMAGE TOO LONG TO DISPLAY" + "\n" +
                "clockComment:" + clockComment + "\n" +
                "trackingClock:" + trackingClock + "\n" +
                "geofenceClock:" + geofenceClock + "\n" +
                "geofenceId:" + geofenceId + "\n";
    }
}
