/*
 * Shows one row per TemplateItem, labelled by finger number, with an icon telling whether a
 * template is present. Click behaviour comes only from each item's own listener, which the adapter
 * attaches during binding.
 */
package ers.clock_pro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.TemplateItem;

import java.util.List;

/**
 * An adapter for the Manage Template Activity
 */
public class TemplateItemAdapter extends RecyclerView.Adapter<TemplateItemAdapter.ItemViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private List<TemplateItem> items;

    public TemplateItemAdapter(List<TemplateItem> items) {
        super();

        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        TemplateItem item = items.get(position);

        // A null template shows the highlight-off icon; any non-null template shows the check
        // icon.
        if (item.getTemplate() == null) {
            holder.mainImg.setImageResource(R.drawable.baseline_highlight_off_24);
        } else {
            holder.mainImg.setImageResource(R.drawable.baseline_check_circle_24);
        }

        // The listener is cleared explicitly when the item has none, because a recycled holder
        // would otherwise keep the listener of the row it showed before.
        if (item.getOnClickListener() != null) {
            holder.itemView.setOnClickListener(item.getOnClickListener());
        } else {
            holder.itemView.setOnClickListener(null);
        }

        // Numbers come from the list position, not from item data: position 0 reads "Finger 1", so
        // reordering the list renumbers the fingers.
        holder.fingerT.setText("Finger " + (position+1));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView fingerT;
        private ImageView mainImg;
        /**
         * Keeps its own reference to the row root, which binding uses to attach the item's click
         * listener.
         */
        private View itemView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            fingerT = itemView.findViewById(R.id.finger_text);
            mainImg = itemView.findViewById(R.id.main_img);
        }
    }
}
