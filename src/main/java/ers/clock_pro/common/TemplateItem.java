/*
 * Holds a template together with a finger id, an employee id and a click listener. The ids default
 * to 0, and the template and listener stay null until they are set.
 */
package ers.clock_pro.common;

import android.view.View;

import ers.clock_pro.db.Template;

public class TemplateItem {

	private Template template;
	private int fingerId = 0;
	private long employeeId = 0;
	private View.OnClickListener onClickListener;

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public int getFingerId() {
		return fingerId;
	}

	public void setFingerId(int fingerId) {
		this.fingerId = fingerId;
	}

	public long getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(long employeeId) {
		this.employeeId = employeeId;
	}


	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
