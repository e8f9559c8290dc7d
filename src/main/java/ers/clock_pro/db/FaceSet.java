/*
 * Holds one face_set row copied from the server: remote and local ids, names, a description,
 * modified and created values, and a company id, all with zero or empty defaults.
 */
package ers.clock_pro.db;

/**
 * A face set from the server (table face_set).
 */
public class FaceSet {
    /**
     * There is no setter, so localId stays 0 on every FaceSet built in code, and the DAO's nullif
     * binds NULL for local_id on each insert.
     */
    private int localId = 0;

    private int remoteId = 0;

    /**
     * Text fields start empty, but their setters accept null, which the DAO stores as SQL NULL.
     */
    private String name = "";

    private String description = "";

    private String remoteFaceSetId = "";

    private String remoteFaceSetName = "";

    private int modified = 0;

    private int created = 0;

    private int companyId = 0;

    public int getLocalId() {
        return localId;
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

    public String getRemoteFaceSetId() {
        return remoteFaceSetId;
    }

    public void setRemoteFaceSetId(String remoteFaceSetId) {
        this.remoteFaceSetId = remoteFaceSetId;
    }

    public String getRemoteFaceSetName() {
        return remoteFaceSetName;
    }

    public void setRemoteFaceSetName(String remoteFaceSetName) {
        this.remoteFaceSetName = remoteFaceSetName;
    }

    public int getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }
}
