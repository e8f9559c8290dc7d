/*
 * Plain holder for one report's name and link, with its local and remote ids. The ids start at 0
 * and the texts at an empty string, so a new Report has no null field until a setter stores one.
 */
package ers.clock_pro.db;

/**
 * A report link from the server (table report, remote id in the column remoter_id).
 */
public class Report {
    private int localId = 0;

    private int remoteId = 0;

    private String reportName = "";

    private String reportUrl = "";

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

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
