/*
 * Shows notifications in a RecyclerView and treats every bound row as read: each bind records the
 * read state in the local database on a background thread and runs the optional read callback.
 * Each row fills its texts from the Notification, then loads an image, using
 * notificationBackground when set and otherwise downloading on a new thread and posting the result
 * through the handler. setHandler must be called before rows are bound while there is no
 * background, since the download thread posts to it. The menu icon forwards taps to the optional
 * click listener with the holder, notification and position.
 */
package ers.clock_pro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.NotificationOnClickListener;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Notification;
import ers.clock_pro.internet.ErsApi;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ItemViewHolder> {
    private final String TAG = NotificationAdapter.class.getSimpleName();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Shared by every row when set; while it is not null no image is downloaded.
     */
    private Bitmap notificationBackground;
    /**
     * Shown when a download returns null; decoded once in the constructor rather than per row.
     */
    private Bitmap defaultBitmap;

    private List<Notification> items;
    private NotificationOnClickListener notificationOnClickListener;

    /**
     * Receives the image updates posted by download threads.
     */
    private Handler handler;

    private Context context;
    /**
     * Runs once per bind, right after the read update is queued and whether or not that write has
     * finished.
     */
    private Runnable onNotificationReadListener;

    public NotificationAdapter(Context context, List<Notification> items) {
        this.context = context;
        this.items = items;
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ersbio_logo_black);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setNotificationOnClickListener(NotificationOnClickListener notificationOnClickListener) {
        this.notificationOnClickListener = notificationOnClickListener;
    }

    public void setOnNotificationReadListener(Runnable onNotificationReadListener) {
        this.onNotificationReadListener = onNotificationReadListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder()");
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder()");
        final Notification notification = items.get(position);

        // The read update runs on AsyncTask's serial executor off the main thread, once for every
        // bind, including rebinds of a notification already read.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(context).notificationDao().updateRead(notification.getLocalId());
            }
        });

        holder.title.setText(notification.getTitle());
        holder.header.setText(notification.getHeader());
        holder.body.setText(notification.getBody());
        // Every row shows the read label, matching the update queued above.
        holder.readUnread.setText(context.getString(R.string.read));
        // receiveDate is in seconds; multiplying by 1000L gives the milliseconds the format
        // expects, and the long is accepted as a Number.
        holder.date.setText(format.format(notification.getReceiveDate() * 1000L));

        if(notificationOnClickListener != null) {
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position passed on is the one captured at bind time.
                    notificationOnClickListener.onClick(holder, notification, position);
                }
            });
        }

        if(onNotificationReadListener != null)
            onNotificationReadListener.run();

        getImage(holder, notification);
    }

    private void getImage(final ItemViewHolder holder, final Notification notification) {
        Log.d(TAG, "getImage()");
        // The holder remembers which notification it shows, so a download that finishes after the
        // holder was bound to another one leaves its image alone.
        holder.notificationImg.setTag(notification);
        if(notificationBackground != null) {
            holder.notificationImg.setImageBitmap(notificationBackground);
            return;
        }
        // Clearing first stops a recycled holder from showing the previous notification's image
        // while this download runs.
        holder.notificationImg.setImageBitmap(null);
        // One new thread per bind that needs an image; the request sends the stored api key and
        // the notification's remote id as query parameters.
        Thread downloadImgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap downloadedImage = BitmapHandler.getBitmapFromURL(ErsApi.getInstance(context).MAIN_URL + "/mobile/v4_1/get_notification_image.php?api_key=" + CommonShared.getEmployeeApiKey(context).getApiKey()+"&firebase_notification_message_id="+notification.getRemoteId());

                if(downloadedImage != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(holder.notificationImg.getTag() == notification)
                                holder.notificationImg.setImageBitmap(downloadedImage);
                        }
                    });
                } else {
                    // A null download result falls back to the default bitmap, again only if the
                    // holder still shows this notification.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(holder.notificationImg.getTag() == notification)
                                holder.notificationImg.setImageBitmap(defaultBitmap);
                        }
                    });
                }
            }
        });
        downloadImgThread.start();
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount()");
        return items.size();
    }

    /**
     * The menu and image views are public, unlike the text views, so code outside the adapter that
     * is handed the holder can reach them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView header;
        private TextView body;
        private TextView readUnread;
        private TextView date;
        public ImageView menu;
        public ImageView notificationImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.header = itemView.findViewById(R.id.header);
            this.body = itemView.findViewById(R.id.body);
            this.readUnread = itemView.findViewById(R.id.read_unread);
            this.date = itemView.findViewById(R.id.date);
            this.menu = itemView.findViewById(R.id.menu);
            this.notificationImg = itemView.findViewById(R.id.notification_img);
        }
    }
}
