/*
 * Callback that receives the toggled checkbox and its new checked state.
 */
package ers.clock_pro.custom_views;

import android.widget.CheckBox;

public interface SettingItemCheckboxOnChangeListener {

    void run(CheckBox checkBox, boolean val);
}
