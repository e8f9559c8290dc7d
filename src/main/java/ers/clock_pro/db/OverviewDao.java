/*
 * Declares the batch insert, the single and full deletes and the full read for stored Overview
 * rows.
 */
package ers.clock_pro.db;

import java.util.List;

public interface OverviewDao {
    void insertAll(Overview... overviews);

    void delete(Overview overview);

    void deleteAll();

    List<Overview> getAll();
}
