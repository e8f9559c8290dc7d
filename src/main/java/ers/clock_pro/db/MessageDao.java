/*
 * Allows only a bulk insert or a full clear of messages.
 */
package ers.clock_pro.db;

public interface MessageDao {
    void insertAll(Message... messages);

    void deleteAll();
}
