/*
 * Declares the LeaveType operations: list all, look up by remote or local id, batch insert, and
 * delete one or all.
 */
package ers.clock_pro.db;

import java.util.List;

public interface LeaveTypeDao {
    List<LeaveType> getAll();
    LeaveType getLeaveTypeById(long remoteId);
    LeaveType getLeaveTypeByLocalId(long localId);
    void insertAll(LeaveType... leaveTypes);
    void delete(LeaveType leaveType);
    void deleteAll();
}
