package ers.clock_pro.common;

import ers.clock_pro.db.Employee;

/**
 * An employee row on the multi-employee clock list with the direction of the employee's last
 * clock (0 when there is none).
 */
public class ClockEmployeeItem {

	private Employee employee;
	private int lastClockDirection = 0;

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public int getLastClockDirection() {
		return lastClockDirection;
	}

	public void setLastClockDirection(int lastClockDirection) {
		this.lastClockDirection = lastClockDirection;
	}
}
