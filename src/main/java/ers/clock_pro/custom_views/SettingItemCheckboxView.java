/*
 * Settings row that pairs a label with a checkbox, where a tap anywhere on the row flips the box.
 * initView inflates and wires the row, and it must run before setEnabled or isChecked, which use
 * its child views. Each tap sets the changed flag and then passes the new state to the optional
 * listener. The owner reads isChanged to detect edits and can clear it with setChanged(false).
 */
package ers.clock_pro.custom_views;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ers.clock_pro.R;

public class SettingItemCheckboxView {
    private final String TAG = "SettingItemCheckboxView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private TextView settingNameT;
    private CheckBox settingValueC;
    /**
     * Records the last setEnabled argument; the row's clickability is what blocks taps, not this
     * flag.
     */
    private boolean enabled = true;

    private String name = "";
    /**
     * Only the starting state: after initView the checkbox holds the live state, which isChecked
     * reads.
     */
    private boolean value;

    private SettingItemCheckboxOnChangeListener settingItemCheckboxOnChangeListener;

    private boolean changed = false;

    public SettingItemCheckboxView(LayoutInflater inflater, View viewContainer, String name, boolean value) {
        Log.d(TAG, "SettingItemCheckboxView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.name = name;
        this.value = value;
    }

    public View initView() {
        Log.d(TAG, "initView()");
        view = inflater.inflate(R.layout.setting_item_checkbox_view, (ViewGroup) viewContainer, false);

        settingNameT = view.findViewById(R.id.setting_item_name);
        settingValueC = view.findViewById(R.id.setting_item_checkbox);

        settingNameT.setText(name);
        settingValueC.setChecked(value);

        // The listener field is read at click time, so a listener set after initView still fires.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingValueC.setChecked(!settingValueC.isChecked());
                // changed is set before the listener runs, so the listener already sees isChanged
                // return true.
                changed = true;
                if (settingItemCheckboxOnChangeListener != null) {
                    settingItemCheckboxOnChangeListener.run(settingValueC,settingValueC.isChecked());
                }
            }
        });
        return view;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Both branches first uncheck the box, so enabling or disabling always clears it, and
     * jumpDrawablesToCurrentState skips the check animation. This neither sets changed nor calls
     * the listener. When disabled, the row is not clickable, so taps no longer toggle it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        settingValueC.setChecked(false);
        settingValueC.jumpDrawablesToCurrentState();
        if (enabled) {
            settingValueC.setEnabled(true);
            settingNameT.setTextColor(Color.BLACK);
            view.setClickable(true);

        } else {
            settingValueC.setEnabled(false);
            settingNameT.setTextColor(Color.GRAY);
            view.setClickable(false);
        }
    }

    public boolean isChecked() {
        return settingValueC.isChecked();
    }

    public SettingItemCheckboxOnChangeListener getSettingItemCheckboxOnChangeListener() {
        return settingItemCheckboxOnChangeListener;
    }

    public void setSettingItemCheckboxOnChangeListener(SettingItemCheckboxOnChangeListener settingItemCheckboxOnChangeListener) {
        this.settingItemCheckboxOnChangeListener = settingItemCheckboxOnChangeListener;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
