/*
 * Declares batch insert, single delete, delete-all and read-all operations for Report objects.
 */
package ers.clock_pro.db;

import java.util.List;

public interface ReportDao {
    public void insertAll(Report... reports);

    public void delete(Report report);

    public void deleteAll();

    public List<Report> getAll();
}
