/*
 * Declares the writes for the face_set table: bulk insert and full clear.
 */
package ers.clock_pro.db;

public interface FaceSetDao {
    void insertAll(FaceSet... faceSets);

    void deleteAll();
}
