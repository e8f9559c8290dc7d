/*
 * Lists employees with a checkbox each for multi-selection and writes the choices into a map of
 * remote id to true. The caller passes that map in and reads it back. On bind a row's checkbox is
 * derived from the map, and a click on the overlay toggles the box and updates the map in the same
 * step, so the view and the map agree. A long press opens a popup whose actions add or remove
 * every listed employee in the map and then rebind all rows. Each row also shows a label built
 * from a setting, plus an icon chosen from the last clock direction.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.ClockEmployeeItem;
import ers.clock_pro.common.CommonShared;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockEmployeeListAdapter extends RecyclerView.Adapter<ClockEmployeeListAdapter.ItemViewHolder> {

    private boolean alt = false;
    private Context context;
    private List<ClockEmployeeItem> items;
    /**
     * A present key means checked. Unchecking removes the key instead of storing false, and this
     * adapter never stores false.
     */
    private Map<Integer, Boolean> checkedEmployees;
    private Drawable greenI;
    private Drawable redI;
    private Map<View, ItemViewHolder> map = new HashMap<View, ItemViewHolder>();


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private View overlay;
        private CheckBox checkBox;
        private ImageView img;
        private TextView description;


        public ItemViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            description = itemView.findViewById(R.id.employee_description);
            overlay = itemView.findViewById(R.id.clock_employee_overlay);
            checkBox = itemView.findViewById(R.id.clock_employee_checkbox);
            img = itemView.findViewById(R.id.clock_employee_image);
        }
    }



    public ClockEmployeeListAdapter(Context context, List<ClockEmployeeItem> items, Map<Integer, Boolean> checkedEmployees) {
        this.context = context;
        this.items = items;
        this.checkedEmployees = checkedEmployees;

        // Loaded once and shared by every row, not fetched again on each bind.
        greenI = context.getResources().getDrawable(R.drawable.ic_label_black_24dp);
        redI = context.getResources().getDrawable(R.drawable.ic_label_outline_red_24dp);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_employee_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        final ClockEmployeeItem item = items.get(position);

        String employeePin = item.getEmployee().getEmployeePin();
        // Mode 1 shows the export code, mode 3 shows the PIN and export code joined by a hyphen,
        // and any other value shows the PIN. The setting is fetched from CommonShared on each
        // bind.
        if (CommonShared.getSettingNoContext().getEmployeePinOrExportCode() == 1) {
            employeePin = item.getEmployee().getEmployeeExportCode();
        } else if (CommonShared.getSettingNoContext().getEmployeePinOrExportCode() == 3) {
            employeePin = item.getEmployee().getEmployeePin() + "-" + item.getEmployee().getEmployeeExportCode();
        }
        holder.description.setText("(" + employeePin + ") " + item.getEmployee().getEmployeeFullname());

        // Direction 2 gets the red outline icon. Every other value gets the green one.
        if (item.getLastClockDirection() == 2) {
            holder.img.setImageDrawable(redI);
        } else {
            holder.img.setImageDrawable(greenI);
        }

        // Reset before the lookup because a reused holder may still show the previous employee's
        // state.
        holder.checkBox.setChecked(false);
        try {
            // throws for employees missing from the map, leaving them unchecked
            checkedEmployees.get(item.getEmployee().getRemoteId()).booleanValue();
            holder.checkBox.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled first and then read, so the map follows the state the user
                // now sees.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());

                if (holder.checkBox.isChecked()) {
                    checkedEmployees.put(item.getEmployee().getRemoteId(), true);
                } else {
                    checkedEmployees.remove(item.getEmployee().getRemoteId());
                }
            }
        });

        // A long press opens the select-all menu anchored on the checkbox. Returning true consumes
        // the event, so no click follows on release.
        holder.overlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectAllMenu(holder.checkBox);

                return true;
            }
        });
    }

    /**
     * Marks only the employees in this list; entries already in the map for other ids stay.
     * notifyDataSetChanged then rebinds each row, so every checkbox reads the updated map.
     */
    public void selectAll() {
        for (ClockEmployeeItem item: items) {
            checkedEmployees.put(item.getEmployee().getRemoteId(), true);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only this list's ids, leaving entries for employees not shown here, then rebinds so
     * every box clears.
     */
    public void unselectAll() {
        for (ClockEmployeeItem item: items) {
            checkedEmployees.remove(item.getEmployee().getRemoteId());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The popup is anchored to the view passed in, which the long-press handler sets to the row's
     * checkbox.
     */
    public void selectAllMenu(View view) {

        android.widget.PopupMenu popup = new android.widget.PopupMenu(context, view);

        // Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.clock_employee_item_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_select_all) {
                    selectAll();
                } else if (item.getItemId() == R.id.action_unselect_all) {
                    unselectAll();
                }

                // Reports the click as handled for any id, including one that matches neither
                // action.
                return true;
            }
        });

        popup.show();
    }
}
