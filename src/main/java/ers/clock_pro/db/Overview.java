/*
 * Holds one employee's attendance figures as strings: the day's hours, minutes, seconds and total,
 * and the week's total, next to the employee id and full name. Every field starts at 0 or an empty
 * string, so an object that was never filled has no null fields.
 */
package ers.clock_pro.db;

/**
 * One employee's attendance summary (table overview). The fields are public because
 * OverviewDao_Impl reads and writes them directly.
 */
public class Overview {
    public int localId = 0;

    public int employeeId = 0;

    public String dayHrs = "";

    public String dayMins = "";

    public String daySecs = "";

    public String dayTotal = "";

    public String weeklyTotal = "";

    public String employeeFullname = "";

    /**
     * employeeId and daySecs have setters but no getters, so their values are read from the public
     * fields.
     */
    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getDayHrs() {
        return dayHrs;
    }

    public void setDayHrs(String dayHrs) {
        this.dayHrs = dayHrs;
    }

    public String getDayMins() {
        return dayMins;
    }

    public void setDayMins(String dayMins) {
        this.dayMins = dayMins;
    }

    public void setDaySecs(String daySecs) {
        this.daySecs = daySecs;
    }

    public String getDayTotal() {
        return dayTotal;
    }

    public void setDayTotal(String dayTotal) {
        this.dayTotal = dayTotal;
    }

    public String getWeeklyTotal() {
        return weeklyTotal;
    }

    public void setWeeklyTotal(String weeklyTotal) {
        this.weeklyTotal = weeklyTotal;
    }

    public String getEmployeeFullname() {
        return employeeFullname;
    }

    public void setEmployeeFullname(String employeeFullname) {
        this.employeeFullname = employeeFullname;
    }
}
