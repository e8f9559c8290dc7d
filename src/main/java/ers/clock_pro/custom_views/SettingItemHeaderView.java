/*
 * Section header row for the settings list: initView inflates the header layout, shows the given
 * text and returns the unattached view for the caller to add. setVisibility acts on that inflated
 * view, so it requires initView first.
 */
package ers.clock_pro.custom_views;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ers.clock_pro.R;

public class SettingItemHeaderView {
    private final String TAG = "SettingItemHeaderView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private TextView settingItemHeader;

    private String header = "";

    public SettingItemHeaderView(LayoutInflater inflater, View viewContainer, String header) {
        Log.d(TAG, "SettingItemHeaderView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.header = header;
    }

    public View initView() {
        Log.d(TAG, "initView()");
        view = inflater.inflate(R.layout.setting_item_header_view, (ViewGroup) viewContainer, false);
        settingItemHeader = view.findViewById(R.id.setting_item_header);
        settingItemHeader.setText(header);
        return view;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also gives up the header's space in the layout.
     */
    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
