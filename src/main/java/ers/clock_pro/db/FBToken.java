/*
 * Holds one fb_token row: an integer local id whose default 0 the DAO's insert turns into NULL,
 * and the token text, which starts empty.
 */
package ers.clock_pro.db;

/**
 * The latest Firebase token (table fb_token); sign-out keeps it.
 */
public class FBToken {
    private int localId = 0;

    private String firebaseToken = "";

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
