/*
 * Holder that inflates one report cell from a layout, fills in its text and can make it bold.
 * Construct it, then call initView and add the returned view yourself. setText only changes the
 * stored string, so after initView the displayed cell keeps its old text.
 */
package ers.clock_pro.custom_views;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ers.clock_pro.R;

public class ReportColumnView {
    private final String TAG = "ReportColumnView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private TextView textView;

    private String text;
    private boolean bold = false;

    public ReportColumnView(LayoutInflater inflater, View viewContainer, String text, boolean bold) {
        Log.d(TAG, "SettingItemButtonView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.text = text;
        this.bold = bold;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View initView() {
        Log.d(TAG, "initView()");
        // attachToRoot false means the container only supplies layout params and the cell is not
        // added to it.
        view = inflater.inflate(R.layout.report_block, (ViewGroup) viewContainer, false);

        textView = view.findViewById(R.id.text);
        textView.setText(text);
        if (bold) {
            // A null typeface with BOLD keeps the default family and only applies the bold style.
            textView.setTypeface(null, Typeface.BOLD);
        }
        return view;
    }
}
