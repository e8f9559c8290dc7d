/*
 * Pairs a job code with a flag that marks it as a sub entry; the flag stays false until setSub is
 * called.
 */
package ers.clock_pro.common;

import ers.clock_pro.db.JobCode;

public class ClockJobCodeItem {

	private JobCode jobCode;
	private boolean isSub = false;

	public JobCode getJobCode() {
		return jobCode;
	}

	public void setJobCode(JobCode jobCode) {
		this.jobCode = jobCode;
	}

	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean sub) {
		isSub = sub;
	}
}
