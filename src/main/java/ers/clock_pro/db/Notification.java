/*
 * Holds one notification row with defaults of 0, "" and false. The read flag starts false, so a
 * new instance is unread until setRead(true) is called.
 */
package ers.clock_pro.db;

/**
 * A received push notification (table notification). receiveDate is in epoch seconds.
 */
public class Notification {
    private int localId = 0;

    private int remoteId = 0;

    private String title = "";

    private String header = "";

    private String body = "";

    /**
     * Stored in seconds. It must be multiplied by 1000 before passing it to APIs that take
     * milliseconds.
     */
    private long receiveDate = 0;

    /**
     * The unread count in NotificationDao counts rows where this flag is false.
     */
    private boolean read = false;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(long receiveDate) {
        this.receiveDate = receiveDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
