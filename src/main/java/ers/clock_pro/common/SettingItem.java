/*
 * Model for one settings row: a label, a value of any type, a row type code and the view bound to
 * that row. The constructor is private, so instances come only from the factories. getCheckBoxItem
 * stores a boolean value, and getHeaderItem stores false as a placeholder value.
 */
package ers.clock_pro.common;

import android.view.View;

public class SettingItem {

	/**
	 * Row type codes returned by getSettingType. The field default 0 is always replaced by the
	 * constructor.
	 */
	public static final int ST_CHECKBOX = 1;
	public static final int ST_EDITTEXT = 2;
	public static final int ST_HEADER = 3;

	private String settingName = "";
	private Object settingValue = false;
	private int settingType = 0;
	/**
	 * Stays null until setView binds a view to this item.
	 */
	private View view = null;

	private SettingItem(String name, Object value, int type) {
		this.settingName = name;
		this.settingValue = value;
		this.settingType = type;
	}

	public String getSettingName() {
		return settingName;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public Object getSettingValue() {
		return settingValue;
	}

	public void setSettingValue(Object settingValue) {
		this.settingValue = settingValue;
	}

	public int getSettingType() {
		return settingType;
	}

	public void setSettingType(int settingType) {
		this.settingType = settingType;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static SettingItem getCheckBoxItem(String label, boolean value) {
		return new SettingItem(label, value, ST_CHECKBOX);
	}

	public static SettingItem getHeaderItem(String label) {
		return new SettingItem(label, false, ST_HEADER);
	}
}
