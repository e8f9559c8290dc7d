/*
 * Lists leave requests with their start and end dates and a short summary of the statuses of their
 * sub-entries. Tapping a row's overlay opens ViewLeaveBreakdownActivity and passes the request's
 * leave_shift_acceptance_main_id and employee_id as extras. Status codes are read as 1 pending, 2
 * approved, 3 declined and anything else cancelled, the same mapping ViewLeaveBreakdownAdapter
 * uses.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.ViewLeaveBreakdownActivity;
import ers.clock_pro.common.ViewLeaveItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class ViewLeaveAdapter extends RecyclerView.Adapter<ViewLeaveAdapter.ItemViewHolder> {
    /**
     * Held for the adapter's lifetime and used to build the intent and start the breakdown
     * activity on click.
     */
    private Context context;
    private List<ViewLeaveItem> items;
    /**
     * Formats dates as year/month/day in the device's default time zone and locale.
     */
    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    public ViewLeaveAdapter(Context context, List<ViewLeaveItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_leave_item, parent ,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ViewLeaveItem item = items.get(position);

        // Item dates are in seconds; multiplying by 1000L converts them to milliseconds in long
        // arithmetic before formatting.
        holder.from.setText(FORMAT.format(item.getFrom()*1000L));
        holder.to.setText(FORMAT.format(item.getTo()*1000L));
        holder.status.setText(getStatusStrFromSubs(item));
        holder.overlay.setOnClickListener(getOverlayClick(item));
    }

    /**
     * Builds a summary such as "P(2) A(1) " from an item's sub-entries. Only non-zero categories
     * appear, in the order pending, approved, declined, cancelled, each followed by a space. The
     * result therefore ends with a space, and it is empty when no sub-entry is counted.
     */
    public String getStatusStrFromSubs(ViewLeaveItem item) {
        String summary = "";
        //count pending, approved, declined, cancelled
        int pending = 0;
        int approved = 0;
        int declined = 0;
        int cancelled = 0;

        // Sub-entries whose shift container id is 0 are skipped, so they count in no category.
        for (int i = 0; i < item.getSubsSize(); i++) {
            //check if the shift is allocated
            if (item.getSubShiftContainerId(i) == 0) {
                continue;
            }

            // Codes 1, 2 and 3 map to pending, approved and declined; any other value, including 0
            // or an unknown code, is counted as cancelled.
            if (item.getSubStatus(i) == 1) {
                pending++;
            } else if (item.getSubStatus(i) == 2) {
                approved++;
            } else if (item.getSubStatus(i) == 3) {
                declined++;
            } else {
                cancelled++;
            }
        }

        if (pending > 0) {
            summary += "P(" + pending + ") ";
        }

        if (approved > 0) {
            summary += "A(" + approved + ") ";
        }

        if (declined > 0) {
            summary += "D(" + declined + ") ";
        }

        if (cancelled > 0) {
            summary += "C(" + cancelled + ") ";
        }

        return summary;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnClickListener getOverlayClick(final ViewLeaveItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                // Opens the breakdown screen for this request; the two extras identify the request
                // and the employee it loads.
                Intent intent = new Intent(context, ViewLeaveBreakdownActivity.class);
                intent.putExtra("leave_shift_acceptance_main_id", item.getLeaveShiftAcceptanceMainId());
                intent.putExtra("employee_id", item.getEmployeeId());

                context.startActivity(intent);
            }
        };
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View overlay;
        private TextView from, to, status;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.from = itemView.findViewById(R.id.vli_from);
            this.to = itemView.findViewById(R.id.vli_to);
            this.status = itemView.findViewById(R.id.vlid_status);
            this.overlay = itemView.findViewById(R.id.vli_overlay);
        }
    }


}
