/*
 * Declares employee queries: listing, search, lookups by id, first row, batch insert, deletes, and
 * updating name and export code for a remote id.
 */
package ers.clock_pro.db;

import java.util.List;

public interface EmployeeDao {
    List<Employee> getAll();

    void insertAll(Employee... employee);

    void delete(Employee employee);

    void deleteAll();

    List<Employee> getEmployeesSearch(String search);

    Employee getFirstEmployee();

    void updateEmployeeNameAndExportCode(String employeeFullname, String employeeExportCode, int remoteId);

    Employee getByLocalId(long localId);

    Employee getEmployeeById(long employeeId);
}
