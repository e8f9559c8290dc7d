/*
 * Groups one leave request's main JSON object with a list of sub-entry objects and reads typed
 * fields from them. Each getter turns a missing key, a wrong type or a null main into 0, so a
 * returned 0 cannot be told apart from a stored zero.
 */
package ers.clock_pro.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewLeaveItem {
	private JSONObject main;
	/**
	 * Starts empty, grows only through addSub and empties through clearSubs. getSubs returns this
	 * live list, so changes made through it affect this item.
	 */
	private List<JSONObject> subs = new ArrayList<>();

	public void setMain(JSONObject json) {
		main = json;
	}

	public JSONObject getMain() {
		return main;
	}

	public void addSub(JSONObject json) {
		subs.add(json);
	}

	public List<JSONObject> getSubs() {
		return subs;
	}

	public void clearSubs() {
		subs.clear();
	}

	public long getFrom() {
		try {
			return main.getLong("from");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getTo() {
		try {
			return main.getLong("to");
		} catch (Exception e) {
			return 0;
		}
	}

	public int getLeaveShiftStatusId() {
		try {
			return main.getInt("leave_shift_status_id");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getLeaveShiftAcceptanceMainId() {
		try {
			return main.getLong("leave_shift_acceptance_main_id");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getEmployeeId() {
		try {
			return main.getLong("employee_id");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getCreated() {
		try {
			return main.getLong("created");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getModified() {
		try {
			return main.getLong("modified");
		} catch (Exception e) {
			return 0;
		}
	}

	public int getSubsSize() {
		return subs.size();
	}

	/**
	 * The index follows the order in which sub entries were added, and an index outside 0 to
	 * getSubsSize()-1 returns 0 instead of throwing.
	 */
	public int getSubStatus(int index) {
		try {
			JSONObject sub = subs.get(index);
			return sub.getInt("leave_shift_status_id");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getSubShiftContainerId(int index) {
		try {
			JSONObject sub = subs.get(index);
			return sub.getInt("shift_container_id");
		} catch (Exception e) {
			return 0;
		}
	}
}
