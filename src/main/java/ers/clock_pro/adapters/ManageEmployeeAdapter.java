/*
 * Lists employees in a RecyclerView, each row showing an identifier in brackets and then the full
 * name, with the identifier chosen by the shared Setting. Taps on a row go to the optional
 * callback with the row view and its employee.
 */
package ers.clock_pro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.EmployeeClickCallback;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Setting;

import java.util.List;

public class ManageEmployeeAdapter extends RecyclerView.Adapter<ManageEmployeeAdapter.ItemViewHolder> {
    private final String TAG = ManageEmployeeAdapter.class.getSimpleName();
    private List<Employee> items;
    private Setting setting;
    private EmployeeClickCallback employeeClickCallback;

    public ManageEmployeeAdapter(Setting setting,
                                 List<Employee> items,
                                 EmployeeClickCallback employeeClickCallback) {
        this.setting = setting;
        this.items = items;
        this.employeeClickCallback = employeeClickCallback;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_employee_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final Employee employee = items.get(position);
        // The pin is the default label, kept for any setting value other than 1 or 3.
        String pinOrCode = employee.getEmployeePin();

        // 1 = export code only, 3 = pin and export code
        if(setting.getEmployeePinOrExportCode() == 1) {
            pinOrCode = employee.getEmployeeExportCode();
        }

        if(setting.getEmployeePinOrExportCode() == 3) {
            // Value 3 joins both codes with a dash, so the row reads the pin, a dash and the
            // export code in brackets, then the name.
            pinOrCode = employee.getEmployeePin() + "-" + employee.getEmployeeExportCode();
        }

        holder.employeeDescriptionT.setText("(" + pinOrCode +  ") " + employee.getEmployeeFullname());

        // With no callback no listener is ever set, so rows stay untappable; the listener captures
        // the holder and employee of this bind.
        if(employeeClickCallback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    employeeClickCallback.onClick(holder.itemView, employee);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps its own itemView reference beside the ViewHolder's and finds the description text once
     * when the row is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView employeeDescriptionT;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.employeeDescriptionT = itemView.findViewById(R.id.employee_description);
        }
    }
}
