/*
 * Holds one leave type row. toString returns the name alone, so a displayed list shows only names.
 * remoteId is a long, while localId is an int.
 */
package ers.clock_pro.db;

/**
 * A leave type (table leave_type); remoteId is the server shift_container_id.
 */
public class LeaveType {
    private int localId = 0;

    private long remoteId = 0;

    private String name = "";

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
