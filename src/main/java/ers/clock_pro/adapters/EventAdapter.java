/*
 * Shows a mixed list of shifts, public holidays, events and job cards in a RecyclerView. Each row
 * shows a date, a start time, an end time and a description. Each row is filled by checking the
 * item's runtime type. openEvent makes the same type check to pick which screen to open when the
 * row's overlay is tapped, and passes the item's fields as intent extras. Times held in seconds
 * are turned into milliseconds and shown with the shared formats.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.EventActivity;
import ers.clock_pro.JobCardActivity;
import ers.clock_pro.PublicHolidayActivity;
import ers.clock_pro.R;
import ers.clock_pro.ShiftActivity;
import ers.clock_pro.schedule_objects.Event;
import ers.clock_pro.schedule_objects.Holiday;
import ers.clock_pro.schedule_objects.JobCard;
import ers.clock_pro.schedule_objects.Shift;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ItemViewHolder> {

    /* Init: Log Tag */
    private final String TAG = "EventAdapter";

    /* Init: Private Variables */
    private Context context;
    /**
     * Holds objects of any type, but only Shift, Holiday, Event and JobCard instances get their
     * fields shown or open a screen. The list is kept by reference, not copied.
     */
    private List<Object> items;
    /**
     * These formats use the device's default locale and time zone. dayFormat shows the weekday,
     * short month and day without a year. dateFormat also parses the date strings of shifts and
     * holidays.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, MMM d");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * openEvent later uses this context to start activities, so it must be one that can start
     * them, such as an Activity.
     */
    public EventAdapter(Context ctx, List<Object> items) {
        this.items = items;
        this.context = ctx;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        /* Variable Declarations */
        final Object item = items.get(position);

        // Show the To Time by Default
        holder.toTimeL.setVisibility(View.VISIBLE);

        // Shift Objects
        if(item instanceof Shift)
        {
            Shift s = (Shift)item;
            holder.dateL.setText(s.getDate());
            holder.eventDescriptionL.setText(s.getShiftContainerName() + ": " + s.getName() + " (Shift)");

            // Flexi and leave shifts show no clock times, so the start shows a placeholder and the
            // end is hidden.
            if(s.getShiftType() == Shift.FLEXI || s.getShiftType() == Shift.LEAVE) {
                holder.fromTimeL.setText("--:--");
                holder.toTimeL.setVisibility(View.INVISIBLE);
            }
            else {
                try {
                    // Parsing the date gives local midnight in milliseconds, and the start and end
                    // seconds after midnight are added to it. For example, a startTime of 30600
                    // adds 30,600,000 ms and shows as 08:30.
                    long shiftDateMillis = dateFormat.parse(s.getDate()).getTime();
                    long startTime = shiftDateMillis + (s.getStartTime() * 1000L);
                    String formattedStart = timeFormat.format(startTime);
                    long endTime = dateFormat.parse(s.getDate()).getTime() + (s.getEndTime() * 1000L);
                    String formattedEnd = timeFormat.format(endTime);

                    holder.fromTimeL.setText(formattedStart);
                    holder.toTimeL.setText("to " + formattedEnd);
                }
                catch(Exception ex) {
                    // If parsing fails, the time texts keep whatever the recycled row showed
                    // before.
                    ex.printStackTrace();
                }
            }
        }

        // Holiday Object
        if(item instanceof Holiday)
        {
            Holiday h = (Holiday)item;
            holder.toTimeL.setVisibility(View.INVISIBLE);
            holder.fromTimeL.setText("--:--");
            holder.eventDescriptionL.setText(h.getDescription() + " (Public Holiday)");

            try
            {
                // Month and day need no zero padding, because parsing accepts "3" as well as "03".
                String date = h.getYear() + "-" + h.getMonth() + "-" + h.getDay();
                long dateMilliSeconds = dateFormat.parse(date).getTime();
                String formattedDate = dayFormat.format(dateMilliSeconds);
                holder.dateL.setText(formattedDate);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if(item instanceof Event)
        {
            String end = "";
            Event event = (Event)item;
            // Event start and end are seconds since the epoch, widened to milliseconds with 1000L
            // before formatting.
            String formattedDate = dayFormat.format(event.getEventStart() * 1000L);
            holder.dateL.setText(formattedDate);

            String formattedStart = this.timeFormat.format(event.getEventStart() * 1000L);
            holder.fromTimeL.setText(formattedStart);

            end = this.timeFormat.format(event.getEventEnd() * 1000L);
            holder.toTimeL.setText("to " + end);

            String desc = event.getEventName();
            // The description follows the name after a colon only when it is non-empty.
            if(!event.getEventDescription().equalsIgnoreCase(""))
                desc += ": " + event.getEventDescription();
            desc += " (Event)";
            holder.eventDescriptionL.setText(desc);
        }

        if(item instanceof JobCard)
        {
            JobCard jobCard = (JobCard)item;
            String formattedDate = this.dayFormat.format(jobCard.getScheduledDateTime() * 1000L);
            holder.dateL.setText(formattedDate);

            String formattedStart = this.timeFormat.format(jobCard.getScheduledDateTime() * 1000L);
            holder.fromTimeL.setText(formattedStart);

            // The duration is in minutes. For example, 90 becomes 5,400,000 ms, so a 09:00 start
            // shows as "to 10:30".
            String formattedEnd = this.timeFormat.format((jobCard.getScheduledDateTime() * 1000L) +
                    (jobCard.getScheduledDuration() * 60 * 1000));
            holder.toTimeL.setText("to " + formattedEnd);
            holder.eventDescriptionL.setText(jobCard.getJobcardReference() + ": " + jobCard.getJobDescription() + " (Job Card)");
        }

        // A new listener is set on each bind and captures this position's item, so a recycled row
        // opens the item it currently shows.
        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEvent(item);
            }
        });
    }

    /**
     * Checks the item's type and starts the matching activity with the item's fields as extras.
     * The first three branches return after starting, and an item of no known type opens nothing.
     */
    public void openEvent(Object item)
    {
        Log.d(TAG, "openEvent()");
        // Holiday Object
        if(item instanceof Holiday)
        {
            Holiday h = (Holiday)item;
            Intent i = new Intent(context, PublicHolidayActivity.class);
            i.putExtra("description", h.getDescription());
            // Month and day are passed unpadded, as the row parses them.
            i.putExtra("date", h.getYear() + "-" + h.getMonth() + "-" + h.getDay());
            context.startActivity(i);
            return;
        }

        // Shift Object
        if(item instanceof Shift) {
            Shift s = (Shift) item;
            Intent i = new Intent(context, ShiftActivity.class);

            i.putExtra("shift_container_name", s.getShiftContainerName());
            i.putExtra("shift_rule_name", s.getName());

            // Only type 1 passes times; every other type sends "--" for both. Times are seconds
            // after midnight, so a startTime of 28800 shows as 08:00.
            if(s.getShiftType() == Shift.FIXED) {
                // %02d pads hours and minutes to two digits, giving the date plus HH:mm, the same
                // shape as the job card and event extras.
                i.putExtra("start", s.getDate() + " " + String.format("%02d:%02d", s.getStartTime() / 3600, s.getStartTime() % 3600 / 60));
                i.putExtra("end", s.getDate() + " " + String.format("%02d:%02d", s.getEndTime() / 3600, s.getEndTime() % 3600 / 60));
            }
            else {
                i.putExtra("start", "--");
                i.putExtra("end", "--");
            }

            context.startActivity(i);
            return;
        }

        // Job Card Object
        if(item instanceof JobCard) {
            JobCard jobCard = (JobCard) item;
            Intent i = new Intent(context, JobCardActivity.class);
            i.putExtra("ticket_jobcard_id", jobCard.getTicketJobCardId());
            i.putExtra("job_reference", "Job Card " + jobCard.getJobcardReference());
            i.putExtra("job_description", jobCard.getJobDescription());

            // Start and end are sent as yyyy-MM-dd HH:mm text. The end is the start plus the
            // duration in minutes, computed as in the row.
            i.putExtra("start", this.dateTimeFormat.format((jobCard.getScheduledDateTime() * 1000L)));
            i.putExtra("end", this.dateTimeFormat.format((jobCard.getScheduledDateTime() * 1000L) +
                    (jobCard.getScheduledDuration() * 60 * 1000)));
            i.putExtra("company_name", jobCard.getCompanyName());
            i.putExtra("company_address", jobCard.getCompanyAddress());

            i.putExtra("google_file_id", jobCard.getGoogleFileId());
            i.putExtra("google_drive_id", jobCard.getGoogleDriveId());

            i.putExtra("ticket_ref_number", jobCard.getTicketRefNumber());

            context.startActivity(i);
            return;
        }

        // Event Object
        if(item instanceof Event) {
            Event event = (Event) item;
            Intent i = new Intent(context, EventActivity.class);
            i.putExtra("event_name", event.getEventName());
            i.putExtra("event_description", event.getEventDescription());
            // Epoch seconds are widened to milliseconds and sent in the same date-time text form
            // as the job card times.
            i.putExtra("event_start", this.dateTimeFormat.format((event.getEventStart() * 1000L)));
            i.putExtra("event_end", this.dateTimeFormat.format((event.getEventEnd() * 1000L)));
            context.startActivity(i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /* Item View Holder Class */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are looked up once per holder, so each bind only sets text and visibility.
         */
        private TextView dateL;
        private TextView fromTimeL;
        private TextView toTimeL;
        private TextView eventDescriptionL;
        /**
         * The overlay is the tappable layer that onBindViewHolder wires to openEvent.
         */
        private ConstraintLayout overlay;

        public ItemViewHolder(View itemView) {
            super(itemView);

            dateL = itemView.findViewById(R.id.date_l);
            fromTimeL = itemView.findViewById(R.id.from_time_l);
            toTimeL = itemView.findViewById(R.id.to_time_l);
            eventDescriptionL = itemView.findViewById(R.id.job_description_l);
            overlay = itemView.findViewById(R.id.overlay);
        }
    }
}
