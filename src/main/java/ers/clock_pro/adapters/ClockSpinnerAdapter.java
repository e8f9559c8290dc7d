/*
 * Supplies employees to a spinner, showing each one by its toString text. Both the closed view and
 * the dropdown rows are new TextViews built on every call. The closed view is centred with an icon
 * at its end, while dropdown rows are vertically centred, use larger text and have no icon.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ers.clock_pro.R;
import ers.clock_pro.db.Employee;

import java.util.List;

public class ClockSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private List<Employee> items;

    public ClockSpinnerAdapter(Context context, List<Employee> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Padding is in pixels, while setTextSize takes scaled pixels, so only the text follows
        // the user's font scale.
        textView.setPadding(16, 16, 16, 16);
        textView.setTextSize(16);
        // Places the camera drawable at the end, to the right of the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_menu_camera,0);
        textView.setText(items.get(position).toString());
        textView.setTextColor(Color.parseColor("#000000"));

        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setPadding(16, 16, 16, 16);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(items.get(position).toString());
        textView.setTextColor(Color.parseColor("#000000"));

        return textView;
    }
}
