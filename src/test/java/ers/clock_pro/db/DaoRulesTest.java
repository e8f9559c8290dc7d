/*
 * Checks the Room DAO queries on rows built by small factory methods, with each test body run
 * through Worker.run against AppDatabase. The tests cover filtering and ordering of clocks, job
 * codes by parent and search, notifications newest first with an unread count, templates per
 * employee and finger, and lookups that match remote ids rather than local ones. The counts
 * asserted assume each test starts without earlier tests' rows, which reset after each test is
 * relied on for.
 */
package ers.clock_pro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        Worker.reset(context);
    }

    /**
     * Sets only the fields the clock queries below filter and sort on.
     */
    private static Clock clock(long employeeId, long clocked, int direction, boolean processed) {
        Clock clock = new Clock();
        clock.setEmployeeId(employeeId);
        clock.setClocked(clocked);
        clock.setDirection(direction);
        clock.setProcessed(processed);
        return clock;
    }

    @Test
    public void clockQueries() throws Exception {
        Worker.run(() -> {
            ClockDao dao = AppDatabase.getInstance(context).clockDao();
            // Four clocks, two each for employees 7 and 8; the unprocessed ones are 8 at 200 and 7
            // at 300.
            dao.insert(clock(7, 100, 1, true));
            dao.insert(clock(8, 200, 1, false));
            long lastOf7 = dao.insert(clock(7, 300, 2, false));
            dao.insert(clock(8, 400, 2, true));

            List<Clock> unprocessed = dao.getUnprocessedClocks();
            assertEquals(2, unprocessed.size());
            for (Clock c : unprocessed) assertEquals(false, c.isProcessed());

            // Employee 7's last clock is the one at 300 with direction 2; employee 9 has none, so
            // null.
            Clock last = dao.getLastClockForEmployee(7);
            assertEquals(lastOf7, last.getLocalId());
            assertEquals(2, last.getDirection());
            assertNull(dao.getLastClockForEmployee(9));

            // Both bounds are inclusive: 100, 200 and 300 match and 400 does not. Results are
            // newest first, so 300 comes first and 100 last.
            List<Clock> between = dao.getClocksBetween(100, 300);
            assertEquals(3, between.size());
            assertEquals(300, between.get(0).getClocked());
            assertEquals(100, between.get(2).getClocked());
        });
    }

    private static JobCode job(int remoteId, String code, String name, String parent) {
        JobCode jobCode = new JobCode();
        jobCode.setRemoteId(remoteId);
        jobCode.setJobcode(code);
        jobCode.setJobName(name);
        jobCode.setParentJobCode(parent);
        return jobCode;
    }

    @Test
    public void jobCodesByParentAndSearch() throws Exception {
        Worker.run(() -> {
            JobCodeDao dao = AppDatabase.getInstance(context).jobCodeDao();
            // Main jobs are the two with parent "0"; A1 is the only child of "A".
            dao.insertAll(job(11, "A", "Assembly", "0"), job(12, "A1", "Welding", "A"),
                    job(13, "B", "Boxing", "0"), job(14, "B1", "Taping", "B"));

            assertEquals(2, dao.getMainJobs().size());
            List<JobCode> children = dao.getJobCodesByParentJobcode("A");
            assertEquals(1, children.size());
            assertEquals("A1", children.get(0).getJobcode());

            // Matched on the code or the name.
            assertEquals(2, dao.getJobcodesSearch("%1%").size());
            List<JobCode> byName = dao.getJobcodesSearch("%box%");
            assertEquals(1, byName.size());
            assertEquals(13, byName.get(0).getRemoteId());
            assertEquals("Taping", dao.getByRemoteId(14).getJobName());
        });
    }

    private static Notification notification(long receiveDate) {
        Notification notification = new Notification();
        notification.setReceiveDate(receiveDate);
        notification.setTitle("t" + receiveDate);
        return notification;
    }

    @Test
    public void notificationsNewestFirstAndUnreadCount() throws Exception {
        Worker.run(() -> {
            NotificationDao dao = AppDatabase.getInstance(context).notificationDao();
            // Inserted out of order, 200, 300, 100, so the order checked below comes from the
            // query.
            dao.insertAll(notification(200), notification(300), notification(100));

            List<Notification> all = dao.getAllDesc();
            assertEquals(300, all.get(0).getReceiveDate());
            assertEquals(100, all.get(2).getReceiveDate());
            // The count is of unread notifications: 3 at first, then 2 once the one at 200 is
            // marked read.
            assertEquals(3, dao.getNotificationCount());

            dao.updateRead(all.get(1).getLocalId());
            assertEquals(2, dao.getNotificationCount());
            assertEquals(true, dao.getAllDesc().get(1).isRead());
        });
    }

    private static Template template(long employeeId, int fingerId) {
        Template template = new Template();
        template.setEmployeeId(employeeId);
        template.setFingerId(fingerId);
        template.setBase64Template("T" + employeeId + "-" + fingerId);
        return template;
    }

    @Test
    public void templatesByEmployeeAndFinger() throws Exception {
        Worker.run(() -> {
            TemplateDao dao = AppDatabase.getInstance(context).templateDao();
            // Employee 7 has fingers 1 and 2; employee 8 has finger 1.
            dao.insertAll(template(7, 1), template(7, 2), template(8, 1));

            assertEquals(2, dao.getEmployeeTemplateCount(7));
            assertEquals(0, dao.getEmployeeTemplateCount(9));
            assertEquals("T7-2", dao.getTemplateByEmployeeAndFinger(7, 2).getBase64Template());

            // Deletes only the row for employee 7 and finger 1, leaving employee 8's finger 1 in
            // place.
            dao.deleteEMPFing(7, 1);
            assertEquals(1, dao.getEmployeeTemplateCount(7));
            assertNull(dao.getTemplateByEmployeeAndFinger(7, 1));
            assertNotNull(dao.getTemplateByEmployeeAndFinger(8, 1));
        });
    }

    @Test
    public void lookupsByRemoteId() throws Exception {
        Worker.run(() -> {
            AppDatabase db = AppDatabase.getInstance(context);
            // Remote ids differ from the local ids the rows get (1, 2, ...).
            Employee first = new Employee();
            first.setRemoteId(2);
            first.setEmployeeFullname("First");
            Employee second = new Employee();
            second.setRemoteId(501);
            second.setEmployeeFullname("Second");
            db.employeeDao().insertAll(first, second);
            // The second employee gets local id 2 but remote id 501, so getEmployeeById(2)
            // returning First shows lookups go by remote id.
            assertEquals("Second", db.employeeDao().getEmployeeById(501).getEmployeeFullname());
            assertEquals("First", db.employeeDao().getEmployeeById(2).getEmployeeFullname());

            // Renames by remote id 2 only; employee 501 keeps its name.
            db.employeeDao().updateEmployeeNameAndExportCode("Renamed", "E9", 2);
            assertEquals("Renamed", db.employeeDao().getEmployeeById(2).getEmployeeFullname());
            assertEquals("Second", db.employeeDao().getEmployeeById(501).getEmployeeFullname());

            LeaveType leaveType = new LeaveType();
            leaveType.setRemoteId(42);
            leaveType.setName("Annual");
            db.leaveTypeDao().insertAll(leaveType);
            assertEquals("Annual", db.leaveTypeDao().getLeaveTypeById(42).getName());
            // The leave type gets local id 1, but lookup by 1 finds nothing because its remote id
            // is 42; the geofence below does the same with 77.
            assertNull(db.leaveTypeDao().getLeaveTypeById(1));

            Geofence geofence = new Geofence();
            geofence.setRemoteId(77);
            geofence.setName("Yard");
            db.geofenceDao().insertAll(geofence);
            assertEquals("Yard", db.geofenceDao().getGeofence(77).getName());
            assertNull(db.geofenceDao().getGeofence(1));
        });
    }
}
