/*
 * A process-wide lazy cache of the setting row and the employee API key row. Each getter loads its
 * row from the database on first use and returns the cached object on later calls. resetSetting or
 * clearAll make the next call query the database again.
 */
package ers.clock_pro.common;

import android.content.Context;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.EmployeeApiKey;
import ers.clock_pro.db.Setting;

public class CommonShared {
	private static boolean reload = false;
	private static Setting setting = null;
	private static EmployeeApiKey employeeApiKey = null;

	public static Setting getSetting(Context context) {
		AppDatabase db = AppDatabase.getInstance(context);
		// A null result from the DAO is not cached, so the next call queries again.
		if(setting == null) {
			setting = db.settingDao().getSetting();
		}
		return setting;
	}

	/**
	 * Returns only what is already cached. This is null before getSetting has loaded a row, and
	 * again after a reset.
	 */
	public static Setting getSettingNoContext() {
		return setting;
	}

	public static EmployeeApiKey getEmployeeApiKey(Context context) {
		AppDatabase db = AppDatabase.getInstance(context);
		if(employeeApiKey == null) {
			employeeApiKey = db.employeeApiKeyDao().getEmployeeApiKey();
		}
		return employeeApiKey;
	}

	public static void resetSetting() {
		setting = null;
	}
	public static void setReload(boolean bool) {
		reload = bool;
	}

	public static boolean isReload() {
		return reload;
	}

	public static void clearAll() {
		reload = false;
		setting = null;
		employeeApiKey = null;
	}
}
