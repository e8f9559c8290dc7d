/*
 * Shows a read-only list of recorded clock events. Each row gives the employee text, the time
 * clocked, a direction word and the job code. There are no clicks or selection; each bind only
 * turns the record's fields into text.
 */
package ers.clock_pro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.db.Clock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClockLastClockAdapter extends RecyclerView.Adapter<ClockLastClockAdapter.ItemViewHolder> {

    private final String TAG = "ClockLastClockAdapter";

    private List<Clock> items;
    /**
     * Renders year/month/day with a 24-hour time to the minute, in the device's default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private List<ClockJobCodeAdapter.ItemViewHolder> holders = new ArrayList<ClockJobCodeAdapter.ItemViewHolder>();

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView employeeFullnameL;
        private TextView clockedL;
        private TextView directionL;
        private TextView jobCodeL;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            employeeFullnameL = itemView.findViewById(R.id.employee_fullname);
            clockedL = itemView.findViewById(R.id.clocked_label);
            directionL = itemView.findViewById(R.id.direction_label);
            jobCodeL = itemView.findViewById(R.id.jobcode_label);

        }
    }

    public ClockLastClockAdapter(List<Clock> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_last_clock_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        final Clock clock = items.get(position);

        holder.employeeFullnameL.setText(clock.getEmployeeString());
        // clocked is in seconds, while Date takes milliseconds. The L suffix keeps the
        // multiplication in long, so an int seconds value above 2,147,483 cannot overflow.
        holder.clockedL.setText(format.format(new Date(clock.getClocked() * 1000L)));
        // Direction 2 reads Out, 3 reads Tracking and 9 reads Undefined. Any other value,
        // including 1, falls back to In.
        String direction = "In";
        if (clock.getDirection() == 2) {
            direction = "Out";
        } else if (clock.getDirection() == 3) {
            direction = "Tracking";
        } else if (clock.getDirection() == 9) {
            direction = "Undefined";
        }
        holder.directionL.setText(direction);
        // The job code text is set as stored, with no formatting.
        holder.jobCodeL.setText(clock.getJobcode());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
