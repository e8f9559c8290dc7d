/*
 * Declares insert, delete, clear and read-all operations for Setting, plus getSetting returning
 * one Setting.
 */
package ers.clock_pro.db;

import java.util.List;

public interface SettingDao {
    public void insertAll(Setting... settings);

    void delete(Setting setting);

    void deleteAll();

    List<Setting> getAll();

    Setting getSetting();
}
