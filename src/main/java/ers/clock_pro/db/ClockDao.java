/*
 * Declares the clock-table operations: insert, delete, lookups by id, employee or time range,
 * unprocessed listing and marking processed; AppDatabase.clockDao() returns its implementation.
 */
package ers.clock_pro.db;

import java.util.List;

public interface ClockDao {
    List<Clock> getAll();

    long insert(Clock clock);

    void insertAll(Clock... clock);

    void delete(Clock clock);

    void deleteAll();

    void deleteAllProcessed();

    Clock getClockByLocalId(long localId);

    Clock getLastClockForEmployee(long employeeId);

    List<Clock> getUnprocessedClocks();

    List<Clock> getLastClocksOnDevice();

    void updateProcessed(long localId);

    List<Clock> getClocksBetween(long fromTimestamp, long toTimestamp);
}
