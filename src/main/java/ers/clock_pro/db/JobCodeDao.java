/*
 * Lists the job code operations: bulk insert, single and full delete, full and filtered lists, and
 * single lookups by local id, remote id or code.
 */
package ers.clock_pro.db;

import java.util.List;

/**
 * getJobcodesSearch takes a LIKE pattern matched against jobcode and jobname.
 */
public interface JobCodeDao {
    void insertAll(JobCode... jobcodes);

    void delete(JobCode jobcode);

    void deleteAll();

    List<JobCode> getAll();

    List<JobCode> getMainJobs();

    List<JobCode> getJobcodesSearch(String search);

    List<JobCode> getJobCodesByParentJobcode(String parentJobCode);

    JobCode getByLocalId(long localId);

    JobCode getByRemoteId(long remoteId);

    JobCode getByJobCode(String jobCode);
}
