/*
 * Editable per-day leave entry holding a date, a leave type, a comment, start and end times, total
 * hours and two change flags. It serialises itself to a JSON string.
 */
package ers.clock_pro.common;

import ers.clock_pro.db.LeaveType;

import org.json.JSONObject;

public class LeaveBreakdownItem {
	private long date = 0;
	private LeaveType leaveType;
	private String comment = "";
	private String startTime = "00:00";
	private String endTime = "00:00";
	/**
	 * changed and shiftChanged exist only on this object, because toJSONString does not write
	 * either of them.
	 */
	private boolean changed = false;
	private String totalHours = "00:00";
	private boolean shiftChanged = false;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public LeaveType getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(LeaveType leaveType) {
		this.leaveType = leaveType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public String getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(String totalHours) {
		this.totalHours = totalHours;
	}

	public boolean isShiftChanged() {
		return shiftChanged;
	}

	public void setShiftChanged(boolean shiftChanged) {
		this.shiftChanged = shiftChanged;
	}

	/**
	 * Builds the JSON with keys start, end, total_hours, shift_container_id, comment and date, and
	 * returns "" if any step throws.
	 */
	public String toJSONString() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("start", getStartTime());
			jsonObject.put("end", getEndTime());
			jsonObject.put("total_hours", getTotalHours());
			// shift_container_id takes the leave type's remote id, so a leave type must be set
			// first. Without one, getLeaveType() is null, the exception is caught and the method
			// returns "".
			jsonObject.put("shift_container_id", getLeaveType().getRemoteId());
			jsonObject.put("comment", getComment());

			// date is written as the raw long it holds, with no formatting.
			jsonObject.put("date", getDate());

			return jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}
	}
}
