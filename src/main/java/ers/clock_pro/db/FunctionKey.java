/*
 * Holds one function_key row: local and remote ids, the key number, a description and a direction
 * code, with zero or empty defaults.
 */
package ers.clock_pro.db;

/**
 * A clock function key (table function_key). directionId: 1 in, 2 out, 3 tracking, 9 undefined.
 */
public class FunctionKey {
    /**
     * Unlike FaceSet, localId has a setter. Any non-zero value set here is inserted as given,
     * while 0 becomes NULL in the DAO's insert.
     */
    private int localId = 0;

    private int remoteId = 0;

    private int functionKey = 0;

    private String description = "";

    private int directionId = 0;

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

    public int getFunctionKey() {
        return functionKey;
    }

    public void setFunctionKey(int functionKey) {
        this.functionKey = functionKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }
}
