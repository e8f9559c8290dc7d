package ers.clock_pro.db;

import java.util.List;

public interface GeofenceDao {
    void insertAll(Geofence... geofences);

    void deleteAll();

    List<Geofence> getAll();

    /**
     * Looks the geofence up by its server id; null when there is none.
     */
    Geofence getGeofence(int remoteId);
}
