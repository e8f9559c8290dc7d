/*
 * Shows function keys as a radio list whose single selection lives in a shared ReferenceObject
 * holding the chosen key's local id. The caller reads the choice back from that object. Each
 * holder's click handler writes the tapped key's id and asks for a full rebind. Binding then
 * checks the radio of the row whose id matches and unchecks every other row. A stored 0 means
 * nothing is chosen yet, and the first row bound then claims the selection. Row backgrounds are
 * coloured by the key's direction.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.FunctionKeyItem;
import ers.clock_pro.common.ReferenceObject;

import java.util.List;

public class ClockFunctionKeyAdapter extends RecyclerView.Adapter<ClockFunctionKeyAdapter.ItemViewHolder> {

    /**
     * Set after a click and cleared when a row matching the stored id is next bound.
     */
    private boolean animate = false;

    private Context context;
    private List<FunctionKeyItem> items;
    /**
     * Must hold an Integer, because it is cast and unboxed on every bind; a null value would
     * throw.
     */
    private ReferenceObject functionKeyRef;


    private int fabDarkRed;
    private int fabDarkGreen;
    private int clockInC;
    private int clockOutC;
    private int undefinedC;


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView description;
        private ConstraintLayout functionKeyItem;
        private View overlay;
        private ImageView image;
        private RadioButton radio;

        public ItemViewHolder(View itemView) {
            super(itemView);

            description = itemView.findViewById(R.id.function_key_description);
            functionKeyItem = itemView.findViewById(R.id.function_key_item);
            overlay = itemView.findViewById(R.id.function_key_overlay);
            image = itemView.findViewById(R.id.function_key_image);
            radio = itemView.findViewById(R.id.fk_radio);

            // The listener is attached once per holder. getLayoutPosition() looks up the row as
            // shown at click time, because the holder is reused for other positions; it stays
            // known until the relayout that notifyDataSetChanged asks for.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionKeyRef.setValue(items.get(getLayoutPosition()).getFunctionKey().getLocalId());
                    // notifyDataSetChanged only schedules the rebind, so animate is already true
                    // when the rows are bound again.
                    notifyDataSetChanged();
                    animate = true;
                }
            });
        }
    }

    public ClockFunctionKeyAdapter(Context context, List<FunctionKeyItem> items, ReferenceObject functionKeyRef) {
        this.context = context;
        this.items = items;
        this.functionKeyRef = functionKeyRef;

        this.fabDarkRed = (context.getResources().getColor(R.color.fab_dark_red));
        this.fabDarkGreen = (context.getResources().getColor(R.color.fab_dark_green));
        this.clockInC = (context.getResources().getColor(R.color.clock_in));
        this.clockOutC = (context.getResources().getColor(R.color.clock_out));
        this.undefinedC = (context.getResources().getColor(R.color.clock_undefined));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.function_key_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        FunctionKeyItem item = items.get(position);


        // With no choice yet, this row's id is stored, so the check below marks this row; that is
        // the first row bound, usually row 0.
        if ((Integer) functionKeyRef.getValue() == 0) {
            functionKeyRef.setValue(item.getFunctionKey().getLocalId());
        }

        holder.description.setText(item.getFunctionKey().getDescription());
        // Direction 2 uses the clock-out colour, 9 uses the undefined colour, and every other
        // value uses the clock-in colour.
        if (item.getFunctionKey().getDirectionId() == 2) {
            holder.functionKeyItem.setBackgroundColor(clockOutC);
        } else if (item.getFunctionKey().getDirectionId() == 9) {
            holder.functionKeyItem.setBackgroundColor(undefinedC);

        } else {
            holder.functionKeyItem.setBackgroundColor(clockInC);
        }

        // Every row is compared with the stored id, so only rows whose key carries that id show as
        // checked.
        if ((Integer) functionKeyRef.getValue() == item.getFunctionKey().getLocalId()) {
            if (animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                (holder.radio).setChecked(true);
            } else {
                (holder.radio).setChecked(true);
            }

            animate = false;
        } else {
            (holder.radio).setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
