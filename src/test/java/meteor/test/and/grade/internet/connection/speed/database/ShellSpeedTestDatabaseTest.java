package meteor.test.and.grade.internet.connection.speed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.AppChoiceDatabaseHelper;
import app.db.CacheRowStore;
import model.SpeedTestResult;

@RunWith(RobolectricTestRunner.class)
public class ShellSpeedTestDatabaseTest {

    private static SpeedTestResult result(long time, long down, long up, int connectionType) {
        SpeedTestResult r = new SpeedTestResult();
        r.time = time;
        r.downloadSpeed = down;
        r.uploadSpeed = up;
        r.connectionType = connectionType;
        r.networkName = "net";
        return r;
    }

    @Test
    public void resultIsStoredFoundAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        CacheRowStore dao = SpeedTestDatabase.getInstance(context).speedTestDao();

        long first = dao.insertRow(result(1000L, 5000, 1000, 0));
        long second = dao.insertRow(result(2000L, 20000, 4000, 1));

        assertEquals("net", dao.findById(first).networkName);
        assertEquals(second, dao.findLast().id);
        assertEquals(second, dao.findBest().id);
        assertEquals(first, dao.findWorst().id);
        assertEquals(1L, dao.countMobileTests());
        assertEquals(1, dao.findAllSince(1500L).size());

        assertEquals(1, dao.deleteRow(dao.findById(first)));
        assertNull(dao.findById(first));
        assertEquals(1L, dao.getCount());
    }

    @Test
    public void newDatabaseIsSeededWithTheDefaultApps() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());

        assertEquals(1, db.appChoiceDao().findByName("Chrome").position);
    }

    @Test
    public void version1IsMigratedWithTheOldAppChoiceCache() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase(SpeedTestDatabase.NAME, 0, null);
        old.execSQL("CREATE TABLE `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `upload_size` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO speed_test (time, latitude, longitude, connection_type, latency, download_speed, upload_speed, network_type, download_size, upload_size) VALUES (7, 0, 0, 1, 20, 100, 50, 0, 0, 0)");
        old.setVersion(1);
        old.close();
        SQLiteDatabase cache = new AppChoiceDatabaseHelper(context).getWritableDatabase();
        cache.execSQL("INSERT INTO app_choice_cache VALUES ('Netflix', 5), ('Spotify', 2)");
        cache.close();

        SpeedTestDatabase db = SpeedTestDatabase.getInstance(context);

        assertEquals(1L, db.speedTestDao().getCount());
        assertEquals(0, db.appChoiceDao().findByName("Spotify").position);
        assertEquals(1, db.appChoiceDao().findByName("Netflix").position);
        assertEquals(false, context.getDatabasePath("app_choice_cache").exists());
    }
}
