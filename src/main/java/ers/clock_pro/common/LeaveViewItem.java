/*
 * Display model for a leave request. It holds the date range as strings, the leave type name, the
 * request comment, the response text, a status label and status id, and remote, shift container
 * and employee ids. The text fields start with placeholder values, so an unfilled item shows
 * sample text instead of blanks.
 */
package ers.clock_pro.common;

public class LeaveViewItem {
	/**
	 * Dates are kept as preformatted strings in year/month/day order, and nothing in this class
	 * parses them.
	 */
	private String from = "2018/10/15";
	private String to = "2018/10/15";
	private String type = "Leave Type";
	private String leaveRequestComment = "No Comment";
	private String leaveApplicationResponse = "No Comment";
	/**
	 * status holds the label text and statusId holds the numeric code. The setters do not keep the
	 * two in step, so callers must set both.
	 */
	private String status = "Pending";
	private int statusId = 0;
	private int remoteId = 0;
	private int shiftContainerId = 0;
	/**
	 * employeeId is a long, while the other ids are int.
	 */
	private long employeeId = 0;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLeaveRequestComment() {
		return leaveRequestComment;
	}

	public void setLeaveRequestComment(String leaveRequestComment) {
		this.leaveRequestComment = leaveRequestComment;
	}

	public String getLeaveApplicationResponse() {
		return leaveApplicationResponse;
	}

	public void setLeaveApplicationResponse(String leaveApplicationResponse) {
		this.leaveApplicationResponse = leaveApplicationResponse;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public int getShiftContainerId() {
		return shiftContainerId;
	}

	public void setShiftContainerId(int shiftContainerId) {
		this.shiftContainerId = shiftContainerId;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public long getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(long employeeId) {
		this.employeeId = employeeId;
	}
}
