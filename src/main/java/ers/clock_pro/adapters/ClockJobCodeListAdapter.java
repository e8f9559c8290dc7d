/*
 * Shows job codes, some flagged as sub-items, as a single-choice radio list. The selection is the
 * chosen job code's remote id, held in a shared ReferenceObject. Each holder's click writes the
 * tapped row's id, remembers that row's position for getScrollPosition and asks for a full rebind.
 * Binding checks the radio of the row whose id matches and unchecks every other row. A stored 0
 * lets the first row bound become the selection. Top-level rows and sub-item rows differ in label
 * prefix and background.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.ClockJobCodeItem;
import ers.clock_pro.common.ReferenceObject;

import java.util.List;

public class ClockJobCodeListAdapter extends RecyclerView.Adapter<ClockJobCodeListAdapter.ItemViewHolder> {

    private boolean animate = false;
    /**
     * Position of the last tapped row, 0 until the first click; callers read it through
     * getScrollPosition.
     */
    private int scrollPosition = 0;

    private Context context;
    private List<ClockJobCodeItem> items;
    /**
     * Holds an Integer remote id that is cast and unboxed on each bind; 0 means no job code has
     * been chosen yet.
     */
    private ReferenceObject selectedJobCodeRef;
    private int subBackground;


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private RadioButton radio;
        private TextView description;
        private View overlay;

        public ItemViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            radio = itemView.findViewById(R.id.cjci_radio);
            description = itemView.findViewById(R.id.cjci_description);
            overlay = itemView.findViewById(R.id.cjci_overlay);

            // The row is read from getLayoutPosition() at click time, since this holder is reused
            // across positions. It is the row as shown, which stays known until the relayout that
            // notifyDataSetChanged asks for.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedJobCodeRef.setValue(items.get(getLayoutPosition()).getJobCode().getRemoteId());
                    notifyDataSetChanged();
                    animate = true;
                    // Records the tapped row, for example 5 when the sixth row is tapped, and
                    // keeps it until the next click.
                    scrollPosition = getLayoutPosition();
                }
            });
        }
    }

    public ClockJobCodeListAdapter(Context context, List<ClockJobCodeItem> items, ReferenceObject selectedJobCodeRef) {
        this.context = context;
        this.items = items;
        this.selectedJobCodeRef = selectedJobCodeRef;
        this.subBackground = (context.getResources().getColor(R.color.white_opac_less));
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_job_code_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        ClockJobCodeItem item = items.get(position);
        try
        {
            // While nothing is chosen, the row being bound stores its own id, so the comparison
            // below checks it.
            if ((Integer) selectedJobCodeRef.getValue() == 0) {
                selectedJobCodeRef.setValue(item.getJobCode().getRemoteId());
            }

            holder.description.setText(item.getJobCode().getJobcode() + " - " + item.getJobCode().getJobName());

            if ((Integer) selectedJobCodeRef.getValue() == item.getJobCode().getRemoteId()) {
                // After a click, the check is posted to the radio's message queue, so it runs
                // after this bind returns. Otherwise the check is set at once.
                if (animate) {
                    holder.radio.post(new Runnable() {
                        @Override
                        public void run() {
                            (holder.radio).setChecked(true);
                        }
                    });
                } else {
                    (holder.radio).setChecked(true);
                }
                // Cleared on the first matching row, so each click leads to at most one posted
                // check.
                animate = false;
            } else {
                (holder.radio).setChecked(false);
            }
            // Rows that are not sub-items get the translucent background. Sub-items get a leading
            // "* " and a transparent background.
            if (!item.isSub()) {
                holder.view.setBackgroundColor(subBackground);

            } else {
                // Replaces the label set above, adding the "* " prefix.
                holder.description.setText("* " + item.getJobCode().getJobcode() + " - " + item.getJobCode().getJobName());
                holder.view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        catch(Exception e){
            Log.d("ERROR", "THIS IS THE ERROR");
            e.printStackTrace();
            System.exit(-1);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
