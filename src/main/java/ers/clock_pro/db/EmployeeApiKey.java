/*
 * A plain holder for the signed-in account's data, with one getter and setter pair per field and
 * no other logic.
 */
package ers.clock_pro.db;

/**
 * The signed-in account as login.php answers it (table employee_api_key).
 */
public class EmployeeApiKey {
    /**
     * Every field starts at 0 or an empty string, so a new object returns no null until a setter
     * is given one.
     */
    private int localId = 0;

    private int remoteId = 0;

    private String apiKey = "";

    private int accountId = 0;

    private int employeeId = 0;

    private String employeeFullname = "";

    private String firebaseToken = "";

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

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeFullname() {
        return employeeFullname;
    }

    public void setEmployeeFullname(String employeeFullname) {
        this.employeeFullname = employeeFullname;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
