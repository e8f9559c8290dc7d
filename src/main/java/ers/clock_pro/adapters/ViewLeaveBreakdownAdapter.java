/*
 * Shows one row per day of a leave request, with date, weekday, shift name, start, end, total
 * hours, status and comment. When canEdit is true, the user can change the status and comment of
 * days that have leave. Edits go straight into the ViewLeaveBreakdownItem objects in the shared
 * list and then redraw the whole list with notifyDataSetChanged; nothing is saved here, so the
 * owner reads the changed items back. Times arrive as seconds and are shown as HH:MM through
 * longToTime, which uses splitToComponentTimes and normalizeTime.
 */
package ers.clock_pro.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.ViewLeaveBreakdownItem;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ViewLeaveBreakdownAdapter extends RecyclerView.Adapter<ViewLeaveBreakdownAdapter.ItemViewHolder> {
    private Context context;
    private List<ViewLeaveBreakdownItem> items;
    /**
     * When false, no row is editable, whatever its data.
     */
    private boolean canEdit;
    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * The pattern EEE gives the abbreviated weekday in the default locale, such as "Mon".
     */
    private SimpleDateFormat FORMAT_DAY_ONLY = new SimpleDateFormat("EEE");

    public ViewLeaveBreakdownAdapter(Context context, List<ViewLeaveBreakdownItem> items, boolean canEdit) {
        this.context = context;
        this.items = items;
        this.canEdit = canEdit;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_breakdown_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final ViewLeaveBreakdownItem item = items.get(position);

        //setup overlays
        holder.shiftOverlay.setClickable(false);
        holder.startOverlay.setClickable(false);
        holder.endOverlay.setClickable(false);

        // Every row hides the scheduled-shift block and shows the status block, so this adapter
        // always renders the leave-status layout.
        holder.scheduledShiftContainer.setVisibility(View.GONE);
        holder.statusContainer.setVisibility(View.VISIBLE);

        // The shift, start and end overlays are set non-clickable and tinted on every bind, which
        // marks those fields as read-only.
        holder.shiftOverlay.setBackgroundColor(context.getResources().getColor(R.color.white_opac_less));
        holder.startOverlay.setBackgroundColor(context.getResources().getColor(R.color.white_opac_less));
        holder.endOverlay.setBackgroundColor(context.getResources().getColor(R.color.white_opac_less));

        // Editing is offered only for days with leave (a non-zero shift container id) and only
        // when the adapter was created with canEdit. The listeners are rebuilt on each bind so
        // they refer to the current item.
        if (item.getShiftContainerId() != 0 && canEdit) {
            //clickable
            holder.statusOverlay.setClickable(true);
            holder.commentsOverlay.setClickable(true);

            holder.commentsOverlay.setOnClickListener(getCommentClick(item));
            holder.statusOverlay.setOnClickListener(getStatusClick(item));
        } else {
            holder.statusOverlay.setClickable(false);
            holder.commentsOverlay.setClickable(false);
        }

        // getFrom is in seconds; it is converted to milliseconds for Date, and both strings use
        // the default time zone.
        String day = FORMAT_DAY_ONLY.format(new Date(item.getFrom() * 1000L));
        String date = FORMAT.format(new Date(item.getFrom() * 1000L));
        //setup data
        holder.date.setText(date);
        holder.day.setText("(" + day + ")");
        // An empty comment is shown as "No Comment"; a null comment would throw here, so items
        // must carry a non-null string.
        holder.comment.setText(!item.getComment().equals("")
                ? item.getComment() : "No Comment");
        holder.start.setText(longToTime(item.getStartTime()));
        holder.end.setText(longToTime(item.getEndTime()));
        holder.totalHours.setText(longToTime(item.getTotalHours()));
        // Days with container id 0 have no leave, so the status shows a placeholder instead of
        // decoding the status code.
        holder.status.setText(item.getShiftContainerId() == 0 ? "-- No Leave --" : getStatusStrFromId(item.getStatus()));
        // Keeps the text set above for leave days and replaces it with the same placeholder for
        // days without leave.
        holder.comment.setText(item.getShiftContainerId() != 0 ?
                holder.comment.getText().toString() : "-- No Leave --");

        holder.shift.setText(item.getShiftName());
    }

    /**
     * Returns a listener that opens a dialog showing the item's current comment in an editable
     * field. OK copies the field back onto the item and refreshes the list; Cancel leaves the item
     * unchanged.
     */
    public View.OnClickListener getCommentClick(final ViewLeaveBreakdownItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Comment");
                builder.setMessage("Leave Comment");

                // Inflated with a null parent because the dialog supplies its own container.
                View view = inflater.inflate(R.layout.setting_item_text_view_dialog_view, null);

                final TextView input = view.findViewById(R.id.input);

                input.setText(item.getComment());

                builder.setView(view);

                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.setComment(input.getText().toString());
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };
    }

    /**
     * Returns a listener that offers the four statuses in a list. Choosing index which stores
     * which + 1, so "Pending" at index 0 becomes code 1 and "Cancelled" at index 3 becomes code 4.
     */
    public View.OnClickListener getStatusClick(final ViewLeaveBreakdownItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select a Leave Status");
                String[] types = new String[]{"Pending", "Approved", "Declined", "Cancelled"};

                builder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.setStatus(which+1);
                        notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("Cancel", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };
    }

    /**
     * Formats a seconds count as HH:MM and drops leftover seconds: 30600 splits into 8 and 30 and
     * prints "08:30", and 3725 prints "01:02".
     */
    public String longToTime(long seconds) {
        BigDecimal secondsValue = new BigDecimal(seconds);
        int[] parts = splitToComponentTimes(secondsValue);

        return normalizeTime(parts[0]) + ":" + normalizeTime(parts[1]);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Pads one-character values with a leading zero, so 5 becomes "05" and 12 stays "12"; hours of
     * 100 or more print in full.
     */
    public String normalizeTime(long value) {
        if ((value + "").length() < 2) {
            return "0" + value;
        }
        return value + "";
    }

    /**
     * Parses "H:M" text into seconds, for example "08:30" gives 8*3600 + 30*60 = 30600. Text
     * without a colon throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    private int timeToInt(String time) {
        int total = 0;
        String[] split = time.split(":");

        total = Integer.parseInt(split[0]) * 60 * 60 + Integer.parseInt(split[1]) * 60;

        return total;
    }

    /**
     * Splits a seconds value into hours, minutes and seconds by repeated division, so 3725 gives
     * {1, 2, 5}. The value is narrowed to int first, so it must fit in an int.
     */
    public static int[] splitToComponentTimes(BigDecimal seconds)
    {
        int totalSeconds = (int) seconds.longValue();

        int hours = totalSeconds / 3600;
        int remainder = totalSeconds - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return new int[] {hours, mins, secs};
    }

    /**
     * Codes 1 to 3 have their own labels; every other code, including 4 from the picker and 0,
     * reads "Cancelled".
     */
    public String getStatusStrFromId(int status) {
        if (status == 1) {
            return "Pending";
        } else if (status == 2) {
            return "Approved";
        } else if (status == 3) {
            return "Declined";
        } else {
            return "Cancelled";
        }
    }

    /**
     * Looks up every child view once per inflated row; binding then only sets text, visibility,
     * clickability and listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout allocatedShiftC;
        private TextView date, day, shift, start, end, totalHours, status, comment;
        private View shiftOverlay, startOverlay, endOverlay, commentsOverlay, startErrorOverlay, endErrorOverlay, statusOverlay;
        private ConstraintLayout scheduledShiftContainer, statusContainer;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.lb_date);
            day = itemView.findViewById(R.id.lb_day);
            shift =  itemView.findViewById(R.id.lb_shift);
            start = itemView.findViewById(R.id.lb_start);
            end = itemView.findViewById(R.id.lb_end);
            totalHours = itemView.findViewById(R.id.lb_total_hours);
            comment = itemView.findViewById(R.id.lb_comment);

            shiftOverlay = itemView.findViewById(R.id.lb_shift_overlay);
            startOverlay = itemView.findViewById(R.id.lb_start_overlay);
            endOverlay = itemView.findViewById(R.id.lb_end_overlay);
            commentsOverlay = itemView.findViewById(R.id.lb_comment_overlay);
            allocatedShiftC = itemView.findViewById(R.id.allocated_shift_container);

            startErrorOverlay = itemView.findViewById(R.id.lb_start_error_overlay);
            endErrorOverlay = itemView.findViewById(R.id.lb_end_error_overlay);
            scheduledShiftContainer = itemView.findViewById(R.id.lbi_scheduled_shift_container);
            statusContainer = itemView.findViewById(R.id.lbi_status_container);
            statusOverlay = itemView.findViewById(R.id.lbi_status_overlay);
            status = itemView.findViewById(R.id.lbi_status);
        }
    }
}
