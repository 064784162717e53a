package meteor.test.and.grade.internet.connection.speed.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.db.AppChoiceDao;
import app.db.AppChoiceDaoImpl;
import app.db.CacheRowStore;
import app.db.SpeedTestDaoImpl;

/**
 * The implementation that Room's annotation processor would generate for SpeedTestDatabase
 * (Room.databaseBuilder loads it by this name); the DAOs are the checked-in generated ones.
 */
public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {

    private static final String IDENTITY_HASH = "5d2e0d0b6a3e4b1f9c7a8e6d4c2b0a19";

    /** Column name, SQL type, NOT NULL, primary-key position; in table order. */
    private static final Object[][] SPEED_TEST_COLUMNS = {
            {"id", "INTEGER", true, 1}, {"name", "TEXT", false, 0}, {"time", "INTEGER", true, 0},
            {"latitude", "REAL", true, 0}, {"longitude", "REAL", true, 0},
            {"connection_type", "INTEGER", true, 0}, {"network_name_sim", "TEXT", false, 0},
            {"network_name", "TEXT", false, 0}, {"latency", "INTEGER", true, 0},
            {"download_speed", "INTEGER", true, 0}, {"upload_speed", "INTEGER", true, 0},
            {"public_ip", "TEXT", false, 0}, {"internal_ip", "TEXT", false, 0}, {"ssid", "TEXT", false, 0},
            {"app_performance", "TEXT", false, 0}, {"network_type", "INTEGER", true, 0},
            {"download_size", "INTEGER", true, 0}, {"upload_size", "INTEGER", true, 0}};

    private static final Object[][] APP_CHOICE_COLUMNS = {
            {"name", "TEXT", true, 1}, {"position", "INTEGER", true, 0}};

    private volatile CacheRowStore speedTestDao;
    private volatile AppChoiceDao appChoiceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `upload_size` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `speed_test`");
                db.execSQL("DROP TABLE IF EXISTS `app_choice`");
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                for (Object[] table : new Object[][]{{"speed_test", SPEED_TEST_COLUMNS}, {"app_choice", APP_CHOICE_COLUMNS}}) {
                    Map<String, TableInfo.Column> columns = new HashMap<>();
                    for (Object[] c : (Object[][]) table[1]) {
                        columns.put((String) c[0], new TableInfo.Column((String) c[0], (String) c[1], (Boolean) c[2],
                                (Integer) c[3], null, TableInfo.CREATED_FROM_ENTITY));
                    }
                    TableInfo expected = new TableInfo((String) table[0], columns,
                            new HashSet<TableInfo.ForeignKey>(), new HashSet<TableInfo.Index>());
                    TableInfo existing = TableInfo.read(db, (String) table[0]);
                    if (!expected.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + "(" + expected.name
                                + ").\n Expected:\n" + expected + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(openCallback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, java.util.Set<String>>(0), "speed_test", "app_choice");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `speed_test`");
            db.execSQL("DELETE FROM `app_choice`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(CacheRowStore.class, Collections.<Class<?>>emptyList());
        converters.put(AppChoiceDao.class, Collections.<Class<?>>emptyList());
        return converters;
    }

    @Override
    public CacheRowStore speedTestDao() {
        if (speedTestDao == null) {
            synchronized (this) {
                if (speedTestDao == null) {
                    speedTestDao = new SpeedTestDaoImpl(this);
                }
            }
        }
        return speedTestDao;
    }

    @Override
    public AppChoiceDao appChoiceDao() {
        if (appChoiceDao == null) {
            synchronized (this) {
                if (appChoiceDao == null) {
                    appChoiceDao = new AppChoiceDaoImpl(this);
                }
            }
        }
        return appChoiceDao;
    }
}
