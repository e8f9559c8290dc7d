/*
 * Declares reads, inserts and deletes for stored employee API key rows.
 */
package ers.clock_pro.db;

import java.util.List;

public interface EmployeeApiKeyDao {
    List<EmployeeApiKey> getAll();

    EmployeeApiKey getEmployeeApiKey();

    void insertAll(EmployeeApiKey... employeeApiKey);

    void delete(EmployeeApiKey employeeApiKey);

    void deleteAll();
}
