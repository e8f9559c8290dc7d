/*
 * Shows employees as a list with one highlighted row, tracked by position in selectedPos. Each
 * bind draws the highlight for selectedPos, except that row 0 takes the selection on its first
 * bind after construction or after resetFirstTime. A row click passes the employee to the callback
 * and then records the row's position. Every bound holder is also kept in holders, so unselectAll
 * can hide highlights on the views directly without a rebind.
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
import ers.clock_pro.common.EmployeeClickCallback;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Setting;

import java.util.ArrayList;
import java.util.List;

public class ClockEmployeeAdapter extends RecyclerView.Adapter<ClockEmployeeAdapter.ItemViewHolder> {

    private final String TAG = "ClockEmployeeAdapter";

    /**
     * True until row 0 is bound; resetFirstTime sets it again, so the next bind of row 0 moves the
     * selection back to the first row.
     */
    private boolean firstTime = true;
    private int selectedPos = 0;

    private List<Employee> items;
    private EmployeeClickCallback employeeClickCallback;
    private Setting setting;
    /**
     * Appended on every bind, so a reused holder can appear more than once; only unselectAll reads
     * it.
     */
    private List<ItemViewHolder> holders = new ArrayList<ItemViewHolder>();




    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView employeeDescriptionT;
        private ConstraintLayout selectedBackground;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            employeeDescriptionT = itemView.findViewById(R.id.employee_description);
            selectedBackground = itemView.findViewById(R.id.selected_background);
        }
    }


    public ClockEmployeeAdapter(Setting setting, List<Employee> employees, EmployeeClickCallback employeeClickCallback) {
        this.setting = setting;
        this.items = employees;
        this.employeeClickCallback = employeeClickCallback;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clock_employee_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        final Employee e = items.get(position);
        // Hidden first because holders are reused, and a view that last showed the highlighted row
        // would otherwise keep the highlight.
        holder.selectedBackground.setVisibility(View.GONE);

        if (firstTime && position == 0) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
            firstTime = false;
            selectedPos = position;
        } else if (selectedPos == position) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
        }

        String employeePin = e.getEmployeePin();
        // Mode 1 shows the export code, mode 3 joins PIN and export code, and any other value
        // shows the PIN. For PIN 12 and export code A7, mode 3 gives "(12-A7) " followed by the
        // full name.
        if (setting.getEmployeePinOrExportCode() == 1) {
            employeePin = e.getEmployeeExportCode();
        } else if (setting.getEmployeePinOrExportCode() == 3) {
            employeePin = e.getEmployeePin() + "-" + e.getEmployeeExportCode();
        }
        holder.employeeDescriptionT.setText("(" + employeePin + ") " + e.getEmployeeFullname());
        if (employeeClickCallback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    employeeClickCallback.onClick(holder.itemView, e);
                    // Only the position captured at bind time is stored, after the callback has
                    // run. No notify call is made, so the highlight moves only when rows are next
                    // bound.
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
     * Hides the highlight on every recorded view but leaves selectedPos unchanged, so a later
     * rebind shows that row highlighted again.
     */
    public  void unselectAll() {
        Log.d(TAG, "setSelected");
        for (ItemViewHolder holder: holders) {
            holder.selectedBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
