/*
 * Holds one job code row with string defaults of "" and a remote id default of 0. toString
 * provides the text shown when an instance is printed or listed.
 */
package ers.clock_pro.db;

/**
 * A job costing code (table jobcode). A parentJobCode of "0" marks a main job.
 */
public class JobCode {
    private int localId = 0;

    private int remoteId = 0;

    /**
     * The code value itself, as opposed to jobName. Both appear in toString.
     */
    private String jobcode = "";

    private String jobName = "";

    private String jobDescription = "";

    private String exportCode = "";

    /**
     * Kept as a string, so comparing it with "0" needs equals rather than ==.
     */
    private String parentJobCode = "";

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

    public String getJobcode() {
        return jobcode;
    }

    public void setJobcode(String jobcode) {
        this.jobcode = jobcode;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public String getExportCode() {
        return exportCode;
    }

    public void setExportCode(String exportCode) {
        this.exportCode = exportCode;
    }

    public String getParentJobCode() {
        return parentJobCode;
    }

    public void setParentJobCode(String parentJobCode) {
        this.parentJobCode = parentJobCode;
    }

    @Override
    public String toString() {
        // For example, jobcode "A12" and jobName "Paint" give "A12 - Paint". A null field prints
        // as "null".
        return jobcode + " - " + jobName;
    }
}
