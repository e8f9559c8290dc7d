package ers.clock_pro.db;

public interface FBTokenDao {
    void insertAll(FBToken... fbTokens);

    void deleteAll();

    /**
     * Returns the stored token row, or null when the table is empty.
     */
    FBToken getFBToken();
}
