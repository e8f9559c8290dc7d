/*
 * Holds one geofence row as plain fields, each starting at 0, 0.0 or an empty string.
 * GeofenceDao_Impl binds these fields into an insert and fills them back from query rows. The
 * setters store values without checks, so null strings and out-of-range numbers pass through as
 * given.
 */
package ers.clock_pro.db;

/**
 * A geofence (table geofence). start and end are seconds after local midnight; activeDays lists day numbers, e.g. "0,4".
 */
public class Geofence {
    /**
     * A value of 0 is sent to the database as NULL through the nullif(?, 0) in GeofenceDao_Impl's
     * insert, so a fresh instance does not fix its own local_id.
     */
    private int localId = 0;

    /**
     * Stored in remote_id, which getGeofence matches against. A row read back with a NULL
     * remote_id yields 0 here.
     */
    private int remoteId = 0;

    /**
     * The "" default holds only until a read replaces it. A NULL column read back by the DAO sets
     * this to null.
     */
    private String name = "";

    private String description = "";

    private double lng = 0;

    private double lat = 0;

    /**
     * Stored and read back as an integer, so any fractional radius would have to be rounded before
     * calling the setter.
     */
    private int radius = 0;

    /**
     * For example, 8:30 in the morning is 8 * 3600 + 30 * 60 = 30600.
     */
    private int start = 0;

    private int end = 0;

    /**
     * A comma-separated string stored as text, not parsed by this class. A NULL column read back
     * becomes null rather than "".
     */
    private String activeDays = "";

    private int exitDir = 0;

    private int enterDir = 0;

    /**
     * Written and read as a plain integer. The DAO does not change it on insert.
     */
    private int modified = 0;

    /**
     * Held as free text. Like the other strings, it becomes null when read from a NULL column.
     */
    private String jobCode = "";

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getActiveDays() {
        return activeDays;
    }

    public void setActiveDays(String activeDays) {
        this.activeDays = activeDays;
    }

    public int getExitDir() {
        return exitDir;
    }

    public void setExitDir(int exitDir) {
        this.exitDir = exitDir;
    }

    public int getEnterDir() {
        return enterDir;
    }

    public void setEnterDir(int enterDir) {
        this.enterDir = enterDir;
    }

    public int getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }
}
