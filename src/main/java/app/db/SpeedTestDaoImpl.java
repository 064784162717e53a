/*
 * Reads and writes rows of the speed_test table through Room, synchronously on the calling thread,
 * and maps each row to and from a SpeedTestResult. The constructor builds four reusable helpers
 * over one shared RoomDatabase: an insertion adapter, an id-keyed deletion adapter, and two
 * single-column updates by id. Writes run inside their own transaction and release any shared
 * statement in a finally block. Reads acquire a pooled RoomSQLiteQuery, open a cursor, copy
 * columns found by name, then close the cursor before releasing the query. Counters fall back to 0
 * on a cursor with no row, and single-row lookups return null when nothing is found.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import model.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method overrides CacheRowStore, and each of the thirteen that touch the database
 * calls assertNotSuspendingTransaction before doing any work.
 */
public final class SpeedTestDaoImpl implements CacheRowStore {
    /**
     * The single database handle behind every query, transaction and statement below; all helpers
     * built in the constructor are bound to this same instance, so their transactions nest with
     * the ones begun here.
     */
    public final RoomDatabase __db;

    /**
     * Writes a whole SpeedTestResult into all 18 columns of speed_test; insertRow is its only
     * user.
     */
    public final EntityInsertionAdapter<SpeedTestResult> __insertionAdapterOfSpeedTestResult;

    /**
     * Deletes by id alone; deleteRow is its only user, so the other fields of the passed object
     * never affect which row is removed.
     */
    public final EntityDeletionOrUpdateAdapter<SpeedTestResult> __deletionAdapterOfSpeedTestResult;

    /**
     * Compiled UPDATE of the name column, shared across calls; updateRow must pair every acquire
     * with a release so the statement can be handed out again.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateName;

    /**
     * Same shared-statement pattern for the app_performance column, driven only by
     * updateAppPerformance.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdatePerformance;

    /**
     * Only builds the helpers and supplies their SQL through createQuery; no statement runs
     * against the database during construction.
     */
    public SpeedTestDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSpeedTestResult = new EntityInsertionAdapter<SpeedTestResult>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL so the database assigns the key,
                // which insertAndReturnId then reports; any other id is stored as given, and OR
                // ABORT makes a clash with an existing key fail the insert instead of replacing
                // that row.
                return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`,`network_type`,`download_size`,`upload_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SpeedTestResult value) {
                // Bind indexes are 1-based and must follow the column list in createQuery exactly;
                // reordering either side without the other puts values in the wrong columns.
                // Example: a new result with id 0 binds 0 here and is stored under a freshly
                // assigned key.
                stmt.bindLong(1, value.id);
                // Android's statement binding does not accept a null string, so each nullable text
                // field is bound with bindNull instead; primitive fields are bound directly and so
                // are never written as NULL.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                // This time value is what findAllSince compares against lastSync and what
                // getFirstTestTime returns.
                stmt.bindLong(3, value.time);
                // Coordinates are stored as REAL. countLocations later groups rows by these values.
                stmt.bindDouble(4, value.latitude);
                stmt.bindDouble(5, value.longitude);
                // The int fields connection_type and network_type are widened to long for binding;
                // countMobileTests later filters on connection_type = 0.
                stmt.bindLong(6, value.connectionType);
                if (value.networkNameSim == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.networkNameSim);
                }
                if (value.networkName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.networkName);
                }
                // latency and both speeds are plain longs; findBest and findWorst rank rows by the
                // sum of download_speed and upload_speed written here.
                stmt.bindLong(9, value.latency);
                stmt.bindLong(10, value.downloadSpeed);
                stmt.bindLong(11, value.uploadSpeed);
                // public_ip, internal_ip and ssid are optional text and follow the same null rule
                // as name.
                if (value.publicIp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.publicIp);
                }
                if (value.internalIp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.internalIp);
                }
                if (value.ssid == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.ssid);
                }
                // app_performance and name can also be changed after insertion, by
                // updateAppPerformance and updateRow, without reinserting the row.
                if (value.appPerformance == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.appPerformance);
                }
                stmt.bindLong(16, value.networkType);
                // The two sizes occupy the last two slots, 17 and 18, matching the end of the
                // column list.
                stmt.bindLong(17, value.downloadSize);
                stmt.bindLong(18, value.uploadSize);
            }
        };
        // Room's deletion adapter: handle binds the id of the given object and returns how many
        // rows the DELETE removed.
        this.__deletionAdapterOfSpeedTestResult = new EntityDeletionOrUpdateAdapter<SpeedTestResult>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `speed_test` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SpeedTestResult value) {
                // Only the key is bound; an object whose id is not in the table deletes nothing
                // and yields 0.
                stmt.bindLong(1, value.id);
            }
        };
        // Compiled once and reused; parameter 1 is the new name and parameter 2 the id of the
        // target row.
        this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE speed_test SET name= ? WHERE id= ?";
                return _query;
            }
        };
        // Same shape as the name update, for app_performance: parameter 1 is the new value,
        // parameter 2 the id.
        this.__preparedStmtOfUpdatePerformance = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE speed_test SET app_performance= ? WHERE id= ?";
                return _query;
            }
        };
    }

    /**
     * Returns how many grid cells hold at least one test, not how many tests there are.
     */
    @Override
    public long countLocations() {
        // Counts distinct locations, rounded to a 1/50-degree grid.
        final String _sql = "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)";
        // Pooled query object with zero bind slots; it must be released after use, which the
        // finally block does once the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room check made before any database access; it fails fast when called from inside a
        // suspending transaction.
        __db.assertNotSuspendingTransaction();
        // The false flag asks Room not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // An outer count(*) always yields one row, even for an empty table where it gives 0,
            // so the else branch only covers a cursor that returns no row at all.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on the normal return and
            // when an exception escapes.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getFirstTestTime() {
        // Returns the time of the single row LIMIT 1 yields; the query has no ORDER BY, so that is
        // whichever row SQLite produces first, and an empty table gives 0, which looks the same as
        // a stored time of 0.
        final String _sql = "SELECT time FROM speed_test LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SpeedTestResult findBest() {
        // In an aggregate query with max(), SQLite takes the bare columns from the row that
        // reached the maximum, so * describes the row with the largest download_speed +
        // upload_speed; when rows tie at the top, one of them is returned.
        final String _sql = "SELECT *, max(download_speed + upload_speed) FROM speed_test";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name, so the extra max() column in the result is
            // ignored; a renamed or missing column throws here at runtime instead of silently
            // mapping the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // An aggregate without GROUP BY returns one row even for an empty table, so this
            // branch runs in that case too, and the isNull checks then leave every text field
            // null.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                // Text columns are copied only when not NULL, while numeric columns below are read
                // directly with no NULL check.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                // latency and both speeds are read back as longs, matching the bindLong calls of
                // the insertion adapter.
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                // Reached only if the cursor holds no row at all.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long countMobileTests() {
        // Counts the rows whose connection_type is exactly 0; every other value is left out, and
        // an empty table gives 0.
        final String _sql = "SELECT count(*) FROM speed_test WHERE connection_type=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Writes res, which may be null, into app_performance of the row with this id; an unknown id
     * changes nothing, and unlike updateRow the affected-row count is discarded.
     */
    @Override
    public void updateAppPerformance(long id, String res) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePerformance.acquire();
        // Arguments are bound on the shared statement before the transaction starts; index 1 takes
        // the new value and index 2 the id, as in the SQL built in the constructor.
        int _argIndex = 1;
        if (res == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, res);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the change back, leaving the row as it was.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing hands the shared statement back for reuse; it runs after the transaction
            // ends, including on failure.
            __preparedStmtOfUpdatePerformance.release(_stmt);
        }
    }

    /**
     * Inserts data in its own transaction and returns the row id from insertAndReturnId; when
     * data.id is 0 this is the newly assigned key, so callers should keep the return value to
     * address the row later.
     */
    @Override
    public long insertRow(final SpeedTestResult data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A failing insert, such as a duplicate id rejected by OR ABORT, skips
            // setTransactionSuccessful, so endTransaction rolls back before the exception reaches
            // the caller.
            long _result = __insertionAdapterOfSpeedTestResult.insertAndReturnId(data);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets the name column to res for the row with this id and returns how many rows changed, 0
     * when no row has that id.
     */
    @Override
    public int updateRow(long id, String res) {
        __db.assertNotSuspendingTransaction();
        // The same shared statement is used by every call, so acquire and the release in finally
        // must stay paired.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
        int _argIndex = 1;
        if (res == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, res);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the affected-row count, which is returned only after the
            // transaction is marked successful.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateName.release(_stmt);
        }
    }

    /**
     * Total number of rows in speed_test, with the same one-row count(*) handling as the other
     * counters.
     */
    @Override
    public long getCount() {
        final String _sql = "SELECT count(*) FROM speed_test";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SpeedTestResult findById(long id) {
        // IN (?) with one bound value matches the same rows as id = ?; an unknown id leaves the
        // cursor empty and the method returns null.
        final String _sql = "SELECT * FROM speed_test WHERE id IN (?)";
        // One bind slot; the id is bound at index 1 before the query is run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // Only the first matching row is read and mapped; the mapping is the same
            // field-by-field copy as in findBest.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                // An empty cursor means no row had this id, so callers must handle null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes the row whose id equals data.id inside a transaction and returns how many rows were
     * deleted, 0 when no row has that id.
     */
    @Override
    public int deleteRow(final SpeedTestResult data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // _total accumulates the adapter's count; with a single object it equals that one
            // result.
            _total += __deletionAdapterOfSpeedTestResult.handle(data);
            // Marking success before returning means endTransaction commits; an exception from
            // handle skips this, and the delete is rolled back.
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SpeedTestResult> findAllSince(long lastSync) {
        // Returns every row with time strictly greater than lastSync, largest id first. Example:
        // lastSync 1000 leaves out a row with time 1000 and includes one with time 1001.
        final String _sql = "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // lastSync travels as a bound integer parameter rather than as text spliced into the SQL.
        _statement.bindLong(_argIndex, lastSync);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            // Sized from the cursor's row count so the list does not grow while filling; with no
            // matches it stays empty and is returned as an empty list, never null.
            final List<SpeedTestResult> _result = new ArrayList<SpeedTestResult>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once;
            // each pass builds a fresh SpeedTestResult, so no two list entries share an object.
            while(_cursor.moveToNext()) {
                final SpeedTestResult _item;
                _item = new SpeedTestResult();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _item.networkNameSim = null;
                } else {
                    _item.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _item.networkName = null;
                } else {
                    _item.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _item.latency = _cursor.getLong(_cursorIndexOfLatency);
                _item.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _item.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _item.publicIp = null;
                } else {
                    _item.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _item.internalIp = null;
                } else {
                    _item.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item.ssid = null;
                } else {
                    _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _item.appPerformance = null;
                } else {
                    _item.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _item.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _item.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _item.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
                // Rows are appended in cursor order, so the list keeps the id DESC order from the
                // SQL.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SpeedTestResult findWorst() {
        // This is the min() counterpart of findBest. The bare columns come from the row holding
        // the minimum, and on an empty table they come from a single all-NULL row.
        final String _sql = "SELECT *, min(download_speed + upload_speed) FROM speed_test";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Mapping is identical to findBest; columns are again found by name, so the extra
            // min() column is never read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // On the single aggregate row moveToFirst succeeds, so the null result below covers
            // only a cursor with no rows.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public SpeedTestResult findLast() {
        // Picks the row holding the largest id. On an empty table max(id) is NULL and id = NULL
        // matches nothing, so the cursor is empty and the method returns null, unlike findBest and
        // findWorst, which still get one row.
        final String _sql = "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // Only one row can match the single max(id) value, and it is copied field by field as
            // in findById.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                // Reached when the table is empty, as traced at the query above.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
