package app.db;

import java.util.List;

import model.SpeedTestResult;

public interface CacheRowStore {
    /**
     * Store of speed test results, keyed by a long id.
     */
    int deleteRow(SpeedTestResult row);

    SpeedTestResult findById(long id);

    SpeedTestResult findFirst();

    SpeedTestResult findLast();

    SpeedTestResult findLatest();

    List<SpeedTestResult> findAllSince(long id);

    long getLastInsertId();

    long getMaxId();

    long getMinId();

    long getCount();

    long insertRow(SpeedTestResult row);
    int updateRow(long id, String rec);
    void updateName(long id, String name);
}
