/*
 * Shows one editable row per day of a leave request in a RecyclerView, where each row holds a
 * LeaveBreakdownItem that the adapter changes in place as the user picks a leave type, start and
 * end times, a comment or an allocated shift. The two list setters must be called before binding,
 * since onBindViewHolder iterates both lists; the two day strings default to empty. Each bind
 * works out the row from its item: ignored weekend or public holiday rows may get the first leave
 * type, unedited rows take their times from the matching saved breakdown, and allocated shifts for
 * the date become tappable entries. Every edit updates the item and calls notifyDataSetChanged, so
 * the next bind shows the new values.
 */
package ers.clock_pro.adapters;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.LeaveBreakdown;
import ers.clock_pro.common.LeaveBreakdownItem;
import ers.clock_pro.db.LeaveType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LeaveBreakdownAdapter extends RecyclerView.Adapter<LeaveBreakdownAdapter.ItemViewHolder> {
    /**
     * Formats dates as yyyy/MM/dd; the same text is shown on the row, compared with breakdown and
     * allocated shift dates, and searched for in publicHolidayDays.
     */
    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * "EEE" gives the short English day name whatever the device's language, since the weekend
     * checks compare it with "Sat" and "Sun".
     */
    private SimpleDateFormat FORMAT_DAY_ONLY = new SimpleDateFormat("EEE", Locale.ENGLISH);

    /**
     * Read only with contains, so a value such as "13" ignores both Saturdays and public holidays.
     */
    private String leaveIgnoreDays = "";
    /**
     * Searched with contains for the row's yyyy/MM/dd text, so any separator between holiday dates
     * works as long as each date appears in full.
     */
    private String publicHolidayDays = "";
    /**
     * One item per row in display order; edits change these objects in place, so whoever passed
     * the list sees the user's changes.
     */
    private List<LeaveBreakdownItem> items;
    /**
     * Choices for the shift dialog in list order; the element at index 0 is also the type set on
     * ignored days.
     */
    private List<LeaveType> leaveTypes;

    private Context context;
    /**
     * Saved breakdowns that fill the times of unedited rows, matched by date text and by the leave
     * type's remote id against the shift container id.
     */
    private List<LeaveBreakdown> leaveBreakdowns;
    /**
     * Shifts listed under each row whose date text equals the row's; tapping one copies its times
     * into the item.
     */
    private List<LeaveBreakdown> allocatedShifts;

    public LeaveBreakdownAdapter(Context context,
                                 List<LeaveType> leaveTypes,
                                 List<LeaveBreakdownItem> items) {
        this.context = context;
        this.leaveTypes = leaveTypes;
        this.items = items;
    }

    public void setLeaveBreakdowns(List<LeaveBreakdown> leaveBreakdowns) {
        this.leaveBreakdowns = leaveBreakdowns;
    }

    public void setLeaveIgnoreDays(String leaveIgnoreDays) {
        this.leaveIgnoreDays = leaveIgnoreDays;
    }

    public void setPublicHolidayDays(String publicHolidayDays) {
        this.publicHolidayDays = publicHolidayDays;
    }

    public void setAllocatedShifts(List<LeaveBreakdown> allocatedShifts) {
        this.allocatedShifts = allocatedShifts;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_breakdown_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LeaveBreakdownItem item = items.get(position);

        // Item dates are epoch milliseconds, turned into both the English day name and the
        // yyyy/MM/dd text used for the matching below.
        String dayName = FORMAT_DAY_ONLY.format(new Date(item.getDate()));
        String dateText = FORMAT.format(new Date(item.getDate()));

        holder.date.setText(dateText);
        holder.day.setText("(" + dayName + ")");
        // getComment must not return null, since equals is called on it; an empty comment shows a
        // placeholder.
        holder.comment.setText(item.getComment().equals("") ? "No Comment" : item.getComment());

        // Listeners are rebuilt on every bind because each captures this position's item, and the
        // start and end listeners also capture the times as they are at bind time.
        holder.shiftOverlay.setOnClickListener(getShiftClick(item));
        holder.startOverlay.setOnClickListener(getStartClick(item));
        holder.endOverlay.setOnClickListener(getEndClick(item));
        holder.commentsOverlay.setOnClickListener(getCommentClick(item));

        // Ignore days: "1" = Saturday, "2" = Sunday, "3" = public holidays
        if(dayName.equals("Sat") && leaveIgnoreDays.contains("1") ||
                dayName.equals("Sun") && leaveIgnoreDays.contains("2")) {
            holder.day.setTextColor(context.getResources().getColor(R.color.clock_in));
            holder.day.setText(holder.day.getText() + " (ID)");
            // On an ignored day only a leave type the user picked survives; otherwise the first
            // leave type replaces the item's type each time the row is bound.
            if(!item.isShiftChanged())
                item.setLeaveType(leaveTypes.get(0));
        } else if(leaveIgnoreDays.contains("3") && publicHolidayDays.contains(dateText)) {
            holder.day.setTextColor(context.getResources().getColor(R.color.clock_in));
            holder.day.setText(holder.day.getText() + " (PH)");
            if(!item.isShiftChanged())
                item.setLeaveType(leaveTypes.get(0));
        } else {
            // Holders are recycled, so the colour is reset here or a row could keep the highlight
            // from an earlier ignored day.
            holder.day.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.shift.setText(item.getLeaveType().getName());

        // Rows the user has not edited take their times from saved breakdowns; every time edit
        // sets changed, so this step stops overwriting them.
        if(!item.isChanged()) {
            for (LeaveBreakdown leaveBreakdown : leaveBreakdowns) {
                // FORMAT.format gets the long millisecond date, which SimpleDateFormat accepts as
                // a Number.
                if (leaveBreakdown.getDate().equals(FORMAT.format(item.getDate()))
                        && item.getLeaveType().getRemoteId() == leaveBreakdown.getShiftContainerId()) {
                    // Saved times are cut to HH:mm, for example 08:30:00 becomes 08:30; break ends
                    // the loop before the zeroing below can run for the match.
                    item.setStartTime(leaveBreakdown.getFromTime().substring(0, 5));
                    item.setEndTime(leaveBreakdown.getToTime().substring(0, 5));
                    item.setTotalHours(leaveBreakdown.getShiftTotalDuration().substring(0, 5));
                    break;
                }
                // Each non-matching breakdown sets the times to zero, so they end as zeros when
                // nothing matches; with an empty list the item keeps the times it already had.
                item.setStartTime("00:00");
                item.setEndTime("00:00");
                item.setTotalHours("00:00");
            }
        }

        // Stored times may be HH:mm or HH:mm:ss and both show as HH:mm; each must have at least
        // five characters.
        holder.start.setText(item.getStartTime().substring(0, 5));
        holder.end.setText(item.getEndTime().substring(0, 5));
        holder.totalHours.setText(item.getTotalHours().substring(0, 5));

        // Both error overlays show when the leave type's local id is not 0 and start and end are
        // both midnight in either format.
        if(item.getLeaveType().getLocalId() != 0
                && (item.getStartTime().equals("00:00") || item.getStartTime().equals("00:00:00"))
                && (item.getEndTime().equals("00:00") || item.getEndTime().equals("00:00:00"))) {
            holder.startErrorOverlay.setVisibility(View.VISIBLE);
            holder.endErrorOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.startErrorOverlay.setVisibility(View.GONE);
            holder.endErrorOverlay.setVisibility(View.GONE);
        }

        // Holders are recycled, so the allocated shift section is cleared before this row's header
        // and entries are added.
        holder.allocatedShiftC.removeAllViews();

        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.setText("Allocated Shifts");
        holder.allocatedShiftC.addView(textView);
        boolean hasShift = false;
        // Every allocated shift whose date text equals the row's gets its own tappable line, so
        // several shifts on one date all appear.
        for(LeaveBreakdown allocatedShift : allocatedShifts) {
            if (allocatedShift.getDate().equals(dateText)) {
                TextView shiftText = new TextView(context);
                shiftText.setText(allocatedShift.getName() + " (Click to Use)");
                shiftText.setClickable(true);
                shiftText.setOnClickListener(getShiftTextClick(item, allocatedShift));
                holder.allocatedShiftC.addView(shiftText);
                hasShift = true;
            }
        }

        if(!hasShift) {
            TextView shiftText = new TextView(context);
            shiftText.setText("No Allocated Shifts");
            holder.allocatedShiftC.addView(shiftText);
        }
    }

    /**
     * Builds the tap handler for an allocated shift: it copies the shift's from and to times as
     * they are, marks the item as changed so later binds keep them, works out the total with
     * getTotalHours and rebinds every row. The leave type is left as it was.
     */
    public View.OnClickListener getShiftTextClick(final LeaveBreakdownItem item, final LeaveBreakdown allocatedShift) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setStartTime(allocatedShift.getFromTime());
                item.setEndTime(allocatedShift.getToTime());
                item.setChanged(true);
                item.setTotalHours(getTotalHours(item.getStartTime(), item.getEndTime()));
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens a list dialog of leave type names built in list order, so the tapped index maps
     * straight back into leaveTypes. Choosing one clears changed so the next bind refills the
     * times from the breakdown for the new type, and sets shiftChanged so ignored-day binding
     * keeps the choice; Cancel only closes the dialog.
     */
    public View.OnClickListener getShiftClick(final LeaveBreakdownItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select a Leave Shift");

                String[] names = new String[leaveTypes.size()];
                int c = 0;
                for(LeaveType leaveType : leaveTypes) {
                    names[c] = leaveType.getName();
                    c++;
                }

                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        item.setLeaveType(leaveTypes.get(i));
                        item.setChanged(false);
                        item.setShiftChanged(true);

                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("Cancel", null);

                builder.create().show();
            }
        };
    }

    /**
     * Splits the start time when the listener is built at bind time, so the picker opens on that
     * hour and minute in 24-hour mode. A start later than the end moves the end up to it: start
     * 18:00 with end 17:00 makes both 18:00 and the total 00:00.
     */
    public View.OnClickListener getStartClick(final LeaveBreakdownItem item) {
        String[] startTime = item.getStartTime().split(":");
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute
                    ) {
                        item.setStartTime(normalizeTime(hour) + ":" + normalizeTime(minute));

                        if(timeToInt(item.getStartTime()) > timeToInt(item.getEndTime()))
                            item.setEndTime(item.getStartTime());

                        item.setChanged(true);
                        item.setTotalHours(getTotalHours(item.getStartTime(), item.getEndTime()));
                        notifyDataSetChanged();
                    }
                }, Integer.parseInt(startTime[0]), Integer.parseInt(startTime[1]), true).show();
            }
        };
    }

    /**
     * Works like the start handler, but an end earlier than the start pulls the start back to it,
     * so the stored pair stays in order.
     */
    public View.OnClickListener getEndClick(final LeaveBreakdownItem item) {
        String[] endTime = item.getEndTime().split(":");
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute
                    ) {
                        item.setEndTime(normalizeTime(hour) + ":" + normalizeTime(minute));

                        if(timeToInt(item.getStartTime()) > timeToInt(item.getEndTime()))
                            item.setStartTime(item.getEndTime());

                        item.setChanged(true);
                        item.setTotalHours(getTotalHours(item.getStartTime(), item.getEndTime()));
                        notifyDataSetChanged();
                    }
                }, Integer.parseInt(endTime[0]), Integer.parseInt(endTime[1]), true).show();
            }
        };
    }

    /**
     * Shows a text field prefilled with the item's comment; OK stores the text, even when empty,
     * and rebinds, while Cancel or a back press leaves the comment as it was.
     */
    public View.OnClickListener getCommentClick(final LeaveBreakdownItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Comment");
                builder.setMessage("Leave Comment");

                View v = inflater.inflate(R.layout.setting_item_text_view_dialog_view, null);

                final TextView input = v.findViewById(R.id.input);
                input.setText(item.getComment());
                builder.setView(v);

                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        item.setComment(input.getText().toString());
                        dialogInterface.dismiss();

                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                builder.create().show();
            }
        };
    }

    /**
     * Pads a one-character number with a leading zero, so 5 gives "05" and 12 gives "12"; longer
     * values pass through unchanged.
     */
    public String normalizeTime(long val) {
        if((""+val).length() < 2)
            return "0"+val;
        else
            return ""+val;
    }

    /**
     * Returns seconds since midnight for an HH:mm or HH:mm:ss string, ignoring any seconds field;
     * "08:30" gives 30600.
     */
    private int timeToInt(String timeString) {
        String[] time  = timeString.split(":");

        return (Integer.parseInt(time[0])*60*60) + (Integer.parseInt(time[1]) * 60);
    }

    /**
     * Turns the gap between two times into HH:mm by way of milliseconds: 08:30 to 17:15 is 62100
     * minus 30600 = 31500 seconds, or 31500000 ms, which gives 8 hours and a remaining 2700000 ms,
     * or 45 minutes, so "08:45".
     */
    private String getTotalHours(String start, String end) {
        long difference = timeToInt(end) - timeToInt(start);
        long hoursInMilli = difference * 1000;
        long hours = TimeUnit.MILLISECONDS.toHours(hoursInMilli);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(hoursInMilli - TimeUnit.HOURS.toMillis(hours));

        return normalizeTime(hours) + ":" + normalizeTime(minutes);
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets text, colour,
     * visibility and listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View shiftOverlay;
        private View startOverlay;
        private View endOverlay;
        private View commentsOverlay;

        private TextView date;
        private TextView day;
        private TextView shift;
        private TextView start;
        private TextView end;
        private TextView totalHours;
        private TextView comment;
        private LinearLayout allocatedShiftC;
        private View startErrorOverlay;
        private View endErrorOverlay;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.date = itemView.findViewById(R.id.lb_date);
            this.day = itemView.findViewById(R.id.lb_day);
            this.shift = itemView.findViewById(R.id.lb_shift);
            this.start = itemView.findViewById(R.id.lb_start);
            this.end = itemView.findViewById(R.id.lb_end);
            this.totalHours = itemView.findViewById(R.id.lb_total_hours);
            this.comment = itemView.findViewById(R.id.lb_comment);
            this.shiftOverlay = itemView.findViewById(R.id.lb_shift_overlay);
            this.startOverlay = itemView.findViewById(R.id.lb_start_overlay);
            this.endOverlay = itemView.findViewById(R.id.lb_end_overlay);
            this.commentsOverlay = itemView.findViewById(R.id.lb_comment_overlay);
            this.allocatedShiftC = itemView.findViewById(R.id.allocated_shift_container);
            this.startErrorOverlay = itemView.findViewById(R.id.lb_start_error_overlay);
            this.endErrorOverlay = itemView.findViewById(R.id.lb_end_error_overlay);
        }
    }
}
