package ers.clock_pro.db;

import java.util.List;

public interface FunctionKeyDao {
    void insertAll(FunctionKey... functionKeys);

    void deleteAll();

    List<FunctionKey> getAll();

    /**
     * All keys, highest function_key first, so the last item is the lowest key.
     */
    List<FunctionKey> getAllDesc();

    FunctionKey getByDirectionId(int directionId);

    FunctionKey getByLocalId(long localId);
}
