package ers.clock_pro.db;

/**
 * The server address the app talks to (table database_url); sign-out keeps it.
 */
public class DatabaseUrl {
    private int localId = 0;

    private String url = "";

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
