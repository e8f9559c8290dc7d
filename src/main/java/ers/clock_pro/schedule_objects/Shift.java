/*
 * Mutable bean for one shift: its own id and name, the id and name of the container it belongs to,
 * a type code, a date string, and start and end times. Fields default to zero, the empty string
 * and FIXED. Setters store values without checking them.
 */
package ers.clock_pro.schedule_objects;

public class Shift {
    /**
     * Type codes held in shiftType. setShiftType accepts any int, so a value outside 1 to 3 is
     * stored as given.
     */
    public final static int FIXED = 1;
    public final static int FLEXI = 2;
    public final static int LEAVE = 3;

    private long shiftId = 0;
    private long shiftContainerId = 0;
    private String name = "";
    private String shiftContainerName = "";
    private int shiftType = FIXED;
    /**
     * The date is kept as text while the start and end times are longs, and this class does
     * nothing to relate them.
     */
    private String date = "";
    private long startTime = 0;
    private long endTime = 0;

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long id) {
        shiftId = id;
    }

    public long getShiftContainerId() {
        return shiftContainerId;
    }

    public void setShiftContainerId(long shiftContainerId) {
        this.shiftContainerId = shiftContainerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShiftContainerName() {
        return shiftContainerName;
    }

    public void setShiftContainerName(String shiftContainerName) {
        this.shiftContainerName = shiftContainerName;
    }

    public int getShiftType() {
        return shiftType;
    }

    public void setShiftType(int shiftType) {
        this.shiftType = shiftType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
