/*
 * Callback for a tapped notification, giving the adapter's view holder, the notification and its
 * position in the list.
 */
package ers.clock_pro.common;

import ers.clock_pro.adapters.NotificationAdapter;
import ers.clock_pro.db.Notification;

public interface NotificationOnClickListener {
	void onClick(NotificationAdapter.ItemViewHolder holder, Notification notification, int position);
}
