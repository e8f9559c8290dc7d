/*
 * Holds a single FunctionKey, which is given at construction and can be replaced later through its
 * setter.
 */
package ers.clock_pro.common;

import ers.clock_pro.db.FunctionKey;

public class FunctionKeyItem {

	private FunctionKey functionKey;

	public FunctionKeyItem(FunctionKey functionKey) {
		this.functionKey = functionKey;
	}

	public FunctionKey getFunctionKey() {
		return functionKey;
	}

	public void setFunctionKey(FunctionKey functionKey) {
		this.functionKey = functionKey;
	}
}
