/*
 * Declares reads and writes over stored SpeedTestResult rows: lookups by id and for the best,
 * worst and last row, a list read from an id on, counts, the first test time, and row inserts,
 * deletes and updates.
 */
package app.db;

import java.util.List;

import model.SpeedTestResult;

public interface CacheRowStore {
    int deleteRow(SpeedTestResult row);

    SpeedTestResult findById(long id);

    SpeedTestResult findWorst();

    SpeedTestResult findLast();

    SpeedTestResult findBest();

    List<SpeedTestResult> findAllSince(long id);

    long countMobileTests();

    long getFirstTestTime();

    long countLocations();

    long getCount();

    long insertRow(SpeedTestResult row);
    int updateRow(long id, String rec);
    void updateAppPerformance(long id, String appPerformance);
}
