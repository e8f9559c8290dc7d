/*
 * Declares reads, inserts and deletes for stored database URL rows.
 */
package ers.clock_pro.db;

import java.util.List;

public interface DatabaseUrlDao {
    List<DatabaseUrl> getAll();

    DatabaseUrl getDatabaseUrl();

    void insertAll(DatabaseUrl... url);

    void delete(DatabaseUrl url);

    void deleteAll();
}
