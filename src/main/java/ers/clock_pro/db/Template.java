package ers.clock_pro.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "template")
public class Template {
    /**
     * With autoGenerate and a default of 0, a Template inserted without setting localId has its
     * key assigned by SQLite.
     */
    @PrimaryKey (autoGenerate = true)
    @ColumnInfo(name = "local_id")
    private int localId = 0;

    @ColumnInfo(name = "remote_id")
    private int remoteId = 0;

    @ColumnInfo(name = "base64_template")
    private String base64Template = "";

    /**
     * employeeId is a long while the other ids are ints, matching the long parameters in
     * TemplateDao's employee queries.
     */
    @ColumnInfo(name = "employee_id")
    private long employeeId = 0;

    @ColumnInfo(name = "finger_id")
    private int fingerId = 0;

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

    public String getBase64Template() {
        return base64Template;
    }

    public void setBase64Template(String base64Template) {
        this.base64Template = base64Template;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public int getFingerId() {
        return fingerId;
    }

    public void setFingerId(int fingerId) {
        this.fingerId = fingerId;
    }
}
