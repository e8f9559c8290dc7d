/*
 * Settings row that shows a name and description and opens an edit dialog when tapped. initView
 * inflates the row, wires the tap to showDialog and saves the theme text colors that setEnabled
 * and setEnabledGrey restore. showDialog pre-fills an input with the current value. OK stores the
 * typed text, notifies the listener and marks the item changed, while Cancel leaves everything as
 * it was. The owner reads getValue and isChanged, then resets changed with setChanged(false).
 */
package ers.clock_pro.custom_views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ers.clock_pro.R;
import ers.clock_pro.common.OnValuChangeListener;

public class SettingItemTextView {
    private final String TAG = "SettingItemTextView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private TextView nameT;
    private TextView descriptionT;
    private EditText input;

    private boolean enabled = true;

    private String name = "";
    private String description = "";
    /**
     * Last confirmed text; the row itself shows only the name and description, never this value.
     */
    private String value = "";

    /**
     * -1 means keep the dialog layout's input type; any other value, e.g.
     * InputType.TYPE_CLASS_NUMBER, is applied each time the dialog opens.
     */
    private int inputType = -1;

    /**
     * Saved in initView so that enabling can restore the colors after greying; initView must
     * therefore run first.
     */
    private ColorStateList normalNameTextColor, normalDescriptionTextColor;

    private OnValuChangeListener onValueChangeListener;

    private Dialog dialog;

    private boolean changed = false;

    public SettingItemTextView(LayoutInflater inflater, View viewContainer, String name, String description, String value) {
        Log.d(TAG, "SettingItemHeaderView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.name = name;
        this.description = description;
        this.value = value;
    }

    public void setOnValueChangeListener(OnValuChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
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
     * When disabled, the row is not clickable, so the dialog cannot open; the name turns gray and
     * the description light gray.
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

    /**
     * Same as setEnabled, except a disabled description turns the same gray as the name instead of
     * LTGRAY.
     */
    public void setEnabledGrey(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            view.setClickable(true);
            nameT.setTextColor(normalNameTextColor);
            descriptionT.setTextColor(normalDescriptionTextColor);
        } else {
            view.setClickable(false);
            nameT.setTextColor(Color.GRAY);
            descriptionT.setTextColor(Color.GRAY);
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(inflater.getContext());
        builder.setTitle(name);
        builder.setMessage(description);

        // Inflated without a parent because the dialog hosts it; a fresh input is made on every
        // open, so input always refers to the latest dialog.
        View customLayout = inflater.inflate(R.layout.setting_item_text_view_dialog_view, null);
        input = customLayout.findViewById(R.id.input);
        if (inputType != -1) {
            input.setInputType(inputType);
        }
        input.setText(value);
        // Puts the caret after the text, e.g. for the value "abc" the selection is at 3.
        input.setSelection(input.getText().length());
        builder.setView(customLayout);

        builder.setCancelable(true);

        builder.setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // value is updated before the listener runs, but changed is only set after
                        // it returns, so inside the listener isChanged still shows the old flag.
                        value = input.getText().toString();
                        if (onValueChangeListener != null) {
                            onValueChangeListener.onValueChanged(value);
                        }
                        changed = true;
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves value and changed untouched.
                        dialog.cancel();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    public void hideDialog() {
        // No-op if the dialog was never shown; hide keeps the dialog object instead of dismissing
        // it.
        if (dialog != null) {
            dialog.hide();
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Only updates the text pre-filled on the next open; it neither marks the item changed nor
     * notifies the listener.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public TextView getNameT() {
        return nameT;
    }

    public TextView getDescriptionT() {
        return descriptionT;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }
}
