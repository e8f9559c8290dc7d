/*
 * Displays a list of Overview records, one row per employee, with the name, the day's hours and
 * minutes, and the weekly and day totals as text. Each bind also draws a new OverviewCircleView
 * whose angle is the share of a 24-hour day covered by that day's hours and minutes. The adapter
 * reads the list given to its constructor directly, so changes to that list appear only after the
 * owner notifies the adapter. All rows share the single view type VIEW_TYPE.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.custom_views.OverviewCircleView;
import ers.clock_pro.db.Overview;

import java.util.List;

public class OverviewAdapter extends RecyclerView.Adapter<OverviewAdapter.ItemViewHolder> {
    /**
     * Returned by getItemViewType for every position, so all rows use one layout and one holder
     * type.
     */
    public static final int VIEW_TYPE = 1;

    private final String TAG = "OverviewAdapter";
    private List<Overview> items;
    /**
     * Used to build each OverviewCircleView; onCreateViewHolder inflates with the parent's context
     * instead.
     */
    private Context context;

    public OverviewAdapter(Context context, List<Overview> items) {
        super();
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.overview_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int position) {
        Overview item = items.get(position);

        itemViewHolder.employeeFullnameT.setText(item.getEmployeeFullname());
        itemViewHolder.hrsT.setText(item.getDayHrs());
        itemViewHolder.minsT.setText(item.getDayMins());
        itemViewHolder.weeklyTotalT.setText(item.getWeeklyTotal());
        itemViewHolder.dayTotalT.setText(item.getDayTotal());

        // Holders are recycled, so the previous row's circle is removed first; without this,
        // circles from earlier binds would pile up in the container.
        itemViewHolder.overviewDataContainer.removeAllViews();

        // If the hours or minutes text is not a plain integer, parseInt throws and the exception
        // is only logged, so the row keeps its text but shows no circle.
        try {
            //calculate total shift length for day
            int totalShiftSeconds = Integer.parseInt(item.getDayHrs()) * 60 * 60 + Integer.parseInt(item.getDayMins()) * 60;
            int totalSeconds = 86400;

            OverviewCircleView overviewCircleView = new OverviewCircleView(context, null);
            // The angle is 360 times the fraction of the day worked: 8 hrs 30 mins gives 30600
            // seconds, 86400 / 30600 ≈ 2.82, and 360 / 2.82 ≈ 127.5, which truncates to 127. Zero
            // worked time divides by zero in double arithmetic, giving Infinity and an angle of 0
            // rather than an exception.
            overviewCircleView.setAngle((int) (360 / ((double) totalSeconds / totalShiftSeconds)));
            itemViewHolder.overviewDataContainer.addView(overviewCircleView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE;
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does no lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView employeeFullnameT, hrsT, minsT, weeklyTotalT, dayTotalT;
        private ConstraintLayout overviewDataContainer;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            employeeFullnameT = itemView.findViewById(R.id.employee_fullname);
            hrsT = itemView.findViewById(R.id.hrs);
            minsT = itemView.findViewById(R.id.mins);
            weeklyTotalT = itemView.findViewById(R.id.weekly_total);
            dayTotalT = itemView.findViewById(R.id.day_total);
            overviewDataContainer = itemView.findViewById(R.id.overview_data_container);
        }
    }
}
