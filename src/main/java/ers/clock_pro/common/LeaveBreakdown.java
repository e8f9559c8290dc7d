/*
 * Plain holder for one leave breakdown row: a date string, a shift container id, from and to
 * times, a total duration and a name. Times default to "00:00", the duration to "00:00:00", the id
 * to zero and the text fields to empty strings, so unset time fields still read as well-formed
 * values.
 */
package ers.clock_pro.common;

public class LeaveBreakdown {
	private String date = "";
	private long shiftContainerId = 0;
	private String fromTime = "00:00";
	private String toTime = "00:00";
	private String shiftTotalDuration = "00:00:00";
	private String name = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getShiftContainerId() {
		return shiftContainerId;
	}

	public void setShiftContainerId(long shiftContainerId) {
		this.shiftContainerId = shiftContainerId;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getShiftTotalDuration() {
		return shiftTotalDuration;
	}

	public void setShiftTotalDuration(String shiftTotalDuration) {
		this.shiftTotalDuration = shiftTotalDuration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
