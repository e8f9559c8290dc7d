/*
 * Settings row with a button that can be swapped for a progress spinner. Set the listener before
 * calling initView, because the listener is only applied during inflation, then add the returned
 * view to the container. showLoading and hideLoading use the button and loader found in initView,
 * so they require initView to have run.
 */
package ers.clock_pro.custom_views;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import ers.clock_pro.R;

public class SettingItemButtonView {
    private final String TAG = "SettingItemButtonView";
    private LayoutInflater inflater;
    private View viewContainer;
    private View view;
    private Button button;
    private ProgressBar loader;
    private String buttonText = "";
    private View.OnClickListener onClickListener;

    public SettingItemButtonView(LayoutInflater inflater, View viewContainer, String buttonText) {
        Log.d(TAG, "SettingItemButtonView()");
        this.inflater = inflater;
        this.viewContainer = viewContainer;
        this.buttonText = buttonText;
    }

    /**
     * The listener is only read in initView, so one set afterwards never reaches the button.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View initView() {
        Log.d(TAG, "initView()");
        view = inflater.inflate(R.layout.setting_item_button, (ViewGroup) viewContainer, false);

        button = view.findViewById(R.id.setting_item_button);
        loader = view.findViewById(R.id.setting_item_loader);

        button.setText(buttonText);
        // With no listener set, the button is left without a click handler.
        if (onClickListener != null) {
            button.setOnClickListener(onClickListener);
        }
        return view;
    }

    /**
     * While the button is GONE it takes no clicks and takes no layout space, so the loader shows
     * in its place.
     */
    public void showLoading() {
        Log.d(TAG, "showLoading()");
        button.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        Log.d(TAG, "showLoading()");
        button.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }
}
