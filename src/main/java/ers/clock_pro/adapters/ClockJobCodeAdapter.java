/*
 * Shows job codes as a list with one highlighted row, tracked by position in selectedPos. A row
 * click passes the job code to the callback and then records the row's position; the highlight
 * moves on the next bind. Row 0 takes the selection on its first bind after construction or after
 * resetFirstTime. Every bound holder is kept, so unselectAll can hide highlights without
 * rebinding.
 */
package ers.clock_pro.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.JobCodeClickCallback;
import ers.clock_pro.db.JobCode;

import java.util.ArrayList;
import java.util.List;

public class ClockJobCodeAdapter extends RecyclerView.Adapter<ClockJobCodeAdapter.ItemViewHolder> {

    private final String TAG = "ClockJobCodeAdapter";

    private boolean firstTime = true;
    private int selectedPos = 0;

    private List<JobCode> items;
    private JobCodeClickCallback jobCodeClickCallback;
    /**
     * Appended on every bind, so a reused holder can appear more than once.
     */
    private List<ItemViewHolder> holders = new ArrayList<ItemViewHolder>();

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView description;
        private ConstraintLayout selectedBackground;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            description = itemView.findViewById(R.id.description);
            selectedBackground = itemView.findViewById(R.id.selected_background);
        }
    }

    public ClockJobCodeAdapter(List<JobCode> items, JobCodeClickCallback jobCodeClickCallback) {
        this.items = items;
        this.jobCodeClickCallback = jobCodeClickCallback;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_jobcode_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        final JobCode j = items.get(position);
        // Hidden first because a reused holder may still show the highlight of an earlier row.
        holder.selectedBackground.setVisibility(View.GONE);

        // firstTime is cleared here, so only one bind of row 0 resets the selection. Later binds
        // go by selectedPos.
        if (firstTime && position == 0) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
            firstTime = false;
            selectedPos = position;
        } else if (selectedPos == position) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
        }

        // Built as description, space, code, " - ", name; for example description Paint, code 104
        // and name Walls give "Paint 104 - Walls".
        holder.description.setText(j.getJobDescription() + " " + j.getJobcode() + " - " + j.getJobName());

        if (jobCodeClickCallback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jobCodeClickCallback.onClick(holder.itemView, j);
                    // This is the position captured when the row was bound, and it is stored only
                    // after the callback has run.
                    selectedPos = position;
                }
            });
        }

        holders.add(holder);
    }

    public void resetFirstTime() {
        Log.d(TAG,"resetFirstTime()");
        firstTime = true;
    }

    /**
     * selectedPos is kept, so rows bound later still show the stored selection.
     */
    public  void unselectAll() {
        Log.d(TAG, "unselectAll()");
        for (ItemViewHolder holder: holders) {
            holder.selectedBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
