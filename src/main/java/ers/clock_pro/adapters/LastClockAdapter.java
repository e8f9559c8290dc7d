/*
 * Shows clock records in a RecyclerView as rows of employee name, clocked time and direction. Each
 * bind maps the numeric direction to a label. It shows the left and right arrows according to the
 * row's place in the list, hiding them at the ends.
 */
package ers.clock_pro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.db.Clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LastClockAdapter extends RecyclerView.Adapter<LastClockAdapter.ItemViewHolder> {

    private List<Clock> items;
    /**
     * Uses the default locale and time zone, and shows the year, month, day and 24-hour time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public LastClockAdapter(List<Clock> items) {
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_clock_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        /* Variable Declarations */
        final Clock item = items.get(position);

        String dir = "";
        String employeeFullname = item.getEmployeeString();
        // getClocked is in seconds since the epoch and is widened to milliseconds with 1000L.
        String clocked = format.format(new Date(item.getClocked() * 1000L));
        // Direction 2 shows Out, 3 shows Tracking and 9 shows Undefined. Any other value,
        // including 0 or 1, shows as In.
        if(item.getDirection() == 2)
            dir = "Out";
        else if(item.getDirection() == 3)
            dir = "Tracking";
        else if(item.getDirection() == 9)
            dir = "Undefined";
        else
            dir = "In";

        holder.employeeFullnameT.setText(employeeFullname);
        holder.clockedT.setText(clocked);
        holder.dirT.setText(dir);

        // The first row has no left arrow and the last row no right arrow. A single row loses
        // both. A reused row shows its arrows again.
        if(position == 0)
            holder.arrowLeftT.setVisibility(View.GONE);
        else
            holder.arrowLeftT.setVisibility(View.VISIBLE);
        // items.size() is read on each bind, so the last-row check follows the list's current
        // length.
        if(position == items.size() - 1)
            holder.arrowRightT.setVisibility(View.GONE);
        else
            holder.arrowRightT.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /* Item View Holder Class */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are found once per holder, so binding only sets text and visibility.
         */
        private TextView employeeFullnameT;
        private TextView clockedT;
        private TextView dirT;
        private TextView arrowLeftT;
        private TextView arrowRightT;

        public ItemViewHolder(View itemView) {
            super(itemView);

            employeeFullnameT = itemView.findViewById(R.id.employee_fullname);
            clockedT = itemView.findViewById(R.id.clocked);
            dirT = itemView.findViewById(R.id.dir);
            arrowLeftT = itemView.findViewById(R.id.arrow_left);
            arrowRightT = itemView.findViewById(R.id.arrow_right);
        }
    }
}
