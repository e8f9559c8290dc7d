/*
 * Plain settings row with a name and description whose tap action the caller supplies; it has no
 * dialog or stored value. setOnClickListener must come before initView, since the listener is only
 * attached there. setEnabled and setVisible use the inflated views, so they need initView first.
 */
package ers.clock_pro.custom_views;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ers.clock_pro.R;

public class SettingItemView {
    private final String TAG = "SettingItemTextView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private View.OnClickListener onClickListener;
    private TextView nameT;
    private TextView descriptionT;

    private boolean enabled = true;

    private String name = "";
    private String description = "";

    /**
     * Saved in initView so that setEnabled(true) can restore the theme colors after the row has
     * been greyed.
     */
    private ColorStateList normalNameTextColor,normalDescriptionTextColor;

    public SettingItemView(LayoutInflater inflater, View viewContainer, String name, String description) {
        Log.d(TAG, "SettingItemHeaderView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.name = name;
        this.description = description;
    }

    public View initView() {
        Log.d(TAG, "initView()");
        view = inflater.inflate(R.layout.setting_item_text_view, (ViewGroup) viewContainer, false);
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        nameT = view.findViewById(R.id.name);
        descriptionT = view.findViewById(R.id.description);
        nameT.setText(name);
        descriptionT.setText(description);

        normalNameTextColor = nameT.getTextColors();
        normalDescriptionTextColor = descriptionT.getTextColors();

        return view;
    }

    /**
     * Disabling makes the row not clickable, so the supplied listener stops firing until the row
     * is re-enabled.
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
     * Takes View.VISIBLE, INVISIBLE or GONE for the whole row.
     */
    public void setVisible(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * The listener is only stored here, and one set after initView is never attached to the row.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
