/*
 * Room DAO for `template` rows, covering inserts, lookups by employee and finger, per-employee
 * lists and counts, changing a finger by local_id, and deletes by entity, by employee-finger pair
 * or of the whole table.
 */
package ers.clock_pro.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TemplateDao {
    /**
     * ABORT makes an insert that breaks a constraint fail instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(Template... templates);

    /**
     * Returns null when no row matches; when several match, only one is returned.
     */
    @Query("SELECT * FROM template WHERE employee_id = :employeeId AND finger_id = :fingerId")
    Template getTemplateByEmployeeAndFinger( long employeeId,  int  fingerId);

    @Delete
    void delete(Template template);

    @Query("DELETE FROM template")
    void deleteAll();

    @Query("SELECT *from template")
    List<Template> getAll();

    @Query("SELECT * FROM template where employee_id = :id")
    List<Template> getEmployeeTemplates(long id);

    @Query("DELETE FROM template where employee_id = :employee_id and finger_id = :finger_id")
    void deleteEMPFing(long employee_id, long finger_id);

    /**
     * Matches on local_id alone, so it changes at most the row with that key.
     */
    @Query("UPDATE template SET finger_id = :fingerId WHERE local_id = :localId")
    void updateFingerId(int localId, int fingerId);

    @Query("SELECT COUNT(*) FROM template where employee_id = :employeeId ")
    int getEmployeeTemplateCount(long employeeId);
}
