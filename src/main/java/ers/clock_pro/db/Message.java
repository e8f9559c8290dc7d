package ers.clock_pro.db;

/**
 * A message for an employee (table message); employeeId is the server employee id.
 */
public class Message {
    private int localId = 0;

    private int employeeId = 0;

    private String message = "";

    public int getLocalId() {
        return localId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
