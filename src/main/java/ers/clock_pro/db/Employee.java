/*
 * Holds one employee's local and remote ids, full name, PIN, export code and last remote clock
 * direction. toString builds a display label whose code part depends on the shared setting read
 * through CommonShared.
 */
package ers.clock_pro.db;

import ers.clock_pro.common.CommonShared;

public class Employee {
    private int localId = 0;

    private int remoteId = 0;

    private String employeeFullname = "";

    private String employeePin = "";

    private String employeeExportCode = "";

    /**
     * Starts at -1, unlike the other numeric fields, which start at 0.
     */
    private int lastRemoteClockDirection = -1;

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

    public String getEmployeeFullname() {
        return employeeFullname;
    }

    public void setEmployeeFullname(String employeeFullname) {
        this.employeeFullname = employeeFullname;
    }

    public String getEmployeePin() {
        return employeePin;
    }

    public void setEmployeePin(String employeePin) {
        this.employeePin = employeePin;
    }

    public String getEmployeeExportCode() {
        return employeeExportCode;
    }

    public void setEmployeeExportCode(String employeeExportCode) {
        this.employeeExportCode = employeeExportCode;
    }

    public int getLastRemoteClockDirection() {
        return lastRemoteClockDirection;
    }

    public void setLastRemoteClockDirection(int lastRemoteClockDirection) {
        this.lastRemoteClockDirection = lastRemoteClockDirection;
    }

    @Override
    public String toString() {
        // The label shows the PIN, the export code (1) or both (3), depending on the setting
        String labelPin = employeePin;
        // If reading the setting throws, the stack trace is printed and the label stays the PIN; a
        // null setting or any mode other than 1 or 3 also keeps the PIN. Example: PIN 1234, export
        // code E7 and mode 3 give "(1234-E7) " followed by the full name.
        try {
            Setting setting = CommonShared.getSettingNoContext();
            if(setting != null) {
                if(setting.getEmployeePinOrExportCode() == 1) {
                    labelPin = employeeExportCode;
                } else if(setting.getEmployeePinOrExportCode() == 3) {
                    labelPin = employeePin + "-" + employeeExportCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "(" + labelPin + ") " + employeeFullname;
    }
}
