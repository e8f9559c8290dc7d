/*
 * Settings row holding an hour and a minute, parsed from "H:M" text, that opens a 24-hour time
 * picker when tapped. It reuses the text row layout and the same enable and greying scheme. A
 * confirmed pick stores the hour and minute and marks the item changed, and getValue turns them
 * back into text.
 */
package ers.clock_pro.custom_views;

import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import ers.clock_pro.R;

public class SettingItemTimePicker {
    private final String TAG = "SettingItemTextView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private TextView nameT;
    private TextView descriptionT;

    private boolean enabled = true;

    private String name = "";
    private String description = "";

    /**
     * The 0:0 default also stands in for any part that fails to parse.
     */
    private int hour = 0, min = 0;

    private ColorStateList normalNameTextColor, normalDescriptionTextColor;

    private TimePickerDialog dialog;

    private boolean changed = false;

    public SettingItemTimePicker(LayoutInflater inflater, View viewContainer, String name, String description, String timeStr) {
        Log.d(TAG, "SettingItemHeaderView()");
        // A null timeStr throws here, outside the try blocks. After the split, each part falls
        // back to 0 on its own, e.g. "7" gives 7:0 because parts[1] is missing, and "ab:15" gives
        // 0:15.
        String[] parts = timeStr.split(":");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.name = name;
        this.description = description;
        //set time value
        try {
            this.hour = Integer.parseInt(parts[0]);
        } catch (Exception e) {
            hour = 0;
        }
        try {
            this.min = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            min = 0;
        }
    }

    public View initView() {
        Log.d(TAG, "initView()");
        view = inflater.inflate(R.layout.setting_item_text_view, (ViewGroup) viewContainer, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        nameT = view.findViewById(R.id.name);
        descriptionT = view.findViewById(R.id.description);
        nameT.setText(name);
        descriptionT.setText(description);

        normalNameTextColor = nameT.getTextColors();
        normalDescriptionTextColor = descriptionT.getTextColors();
        return view;
    }

    /**
     * When disabled, the row is not clickable, so the picker cannot open.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            view.setClickable(true);
            nameT.setTextColor(normalNameTextColor);
            descriptionT.setTextColor(normalDescriptionTextColor);
        } else {
            view.setClickable(false);
            nameT.setTextColor(Color.GRAY);
            descriptionT.setTextColor(Color.LTGRAY);
        }
    }

    public void showDialog() {
        // A new dialog is built on each open, starting from the current hour and min; the final
        // true selects 24-hour mode.
        dialog = new TimePickerDialog(
                inflater.getContext(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.d(TAG, "onTimeSet()");
                        // Runs only when the user confirms; dismissing the picker leaves hour, min
                        // and changed as they were.
                        hour = hourOfDay;
                        min = minute;
                        changed = true;
                    }
                },
                hour,
                min,
                true
        );
        dialog.show();
    }

    public void hideDialog() {
        // No-op before the first open; hide keeps the dialog object.
        if (dialog != null) {
            dialog.hide();
        }
    }

    public String getValue() {
        // No zero padding is added, e.g. hour 9 and min 5 give "9:5", which the constructor and
        // setValue parse back.
        return hour + ":" + min;
    }

    public void setValue(String value) {
        // Unlike the constructor, there is no fallback: a non-numeric part throws
        // NumberFormatException and a missing minute throws ArrayIndexOutOfBoundsException. This
        // does not set changed.
        String[] parts = value.split(":");
        this.hour = Integer.parseInt(parts[0]);
        this.min = Integer.parseInt(parts[1]);

    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
