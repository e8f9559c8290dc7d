/*
 * Callback for a click on an employee's view, passing both the view and the employee it shows.
 */
package ers.clock_pro.common;

import android.view.View;

import ers.clock_pro.db.Employee;

public interface EmployeeClickCallback {
	void onClick(View v, Employee employee);
}
