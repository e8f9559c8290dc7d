/*
 * Top-level header row that follows the same flow as the section header but inflates a different
 * layout, while still looking up the text by setting_item_header. Construct it, call initView, and
 * add the returned view to the container yourself.
 */
package ers.clock_pro.custom_views;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ers.clock_pro.R;

public class SettingItemMainHeaderView {
    private final String TAG = "SIMHV";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private TextView settingItemHeader;

    private String header = "";

    // main header
    public SettingItemMainHeaderView(LayoutInflater inflater, View viewContainer, String header) {
        Log.d(TAG, "SettingItemMainHeaderView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.header = header;
    }

    public View initView() {
        Log.d(TAG, "initView()");
        // attachToRoot false means the container only provides layout params here.
        view = inflater.inflate(R.layout.setting_item_main_header_view, (ViewGroup) viewContainer, false);
        settingItemHeader = view.findViewById(R.id.setting_item_header);
        settingItemHeader.setText(header);
        return view;
    }
}
