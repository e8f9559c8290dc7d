/*
 * Callback that passes a changed value as a plain Object, so the receiver must cast it to the
 * expected type.
 */
package ers.clock_pro.common;

public interface OnValuChangeListener {
	void onValueChanged(Object value);
}
