package ers.clock_pro.common;

import org.json.JSONObject;

/**
 * One day of a leave request as get_leave_main.php lists it. from and to are epoch seconds; the
 * times and the total are seconds. status is the leave_shift_status_id (1 pending, 2 approved,
 * 3 declined, 4 cancelled).
 */
public class ViewLeaveBreakdownItem {
	private long from = 0;
	private long to = 0;
	private long startTime = 0;
	private long endTime = 0;
	private long totalHours = 0;
	private int status = 0;
	private String comment = "";
	private long shiftContainerId = 0;
	private String shiftName = "";
	private long leaveShiftAcceptanceId = 0;

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(long totalHours) {
		this.totalHours = totalHours;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getShiftContainerId() {
		return shiftContainerId;
	}

	public void setShiftContainerId(long shiftContainerId) {
		this.shiftContainerId = shiftContainerId;
	}

	public String getShiftName() {
		return shiftName;
	}

	public void setShiftName(String shiftName) {
		this.shiftName = shiftName;
	}

	public void setLeaveShiftAcceptanceId(long leaveShiftAcceptanceId) {
		this.leaveShiftAcceptanceId = leaveShiftAcceptanceId;
	}

	/**
	 * Builds the status update that update_leave_status.php takes for this day; "" on failure.
	 */
	public String toJSONString() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("leave_shift_acceptance_id", leaveShiftAcceptanceId);
			jsonObject.put("leave_shift_status_id", status);
			jsonObject.put("approve_decline_comment", comment);

			return jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}
	}
}
