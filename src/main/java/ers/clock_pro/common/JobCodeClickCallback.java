/*
 * Callback fired with the clicked view and the job code it shows.
 */
package ers.clock_pro.common;

import android.view.View;

import ers.clock_pro.db.JobCode;

public interface JobCodeClickCallback {
	void onClick(View jobCodeView, JobCode jobCode);
}
