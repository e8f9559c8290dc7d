package ers.clock_pro.db;

import java.util.List;

public interface NotificationDao {
    void insertAll(Notification... notifications);

    void delete(Notification notification);

    void deleteAll();

    /**
     * All notifications, newest receive date first.
     */
    List<Notification> getAllDesc();

    /**
     * The number of unread notifications.
     */
    int getNotificationCount();

    void updateRead(int localId);
}
