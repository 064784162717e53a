package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.db.AppChoiceCacheMigration;
import app.db.AppChoiceDao;
import app.db.AppChoiceDatabaseHelper;
import app.db.AppChoiceSeeder;
import app.db.CacheRowStore;
import entity.AppSlotEntry;
import model.SpeedTestResult;

/**
 * The app's Room database: stored speed tests (speed_test) and the chosen apps (app_choice).
 * Version 2 added app_choice, copied from the older app_choice_cache database. Screens query it on
 * the main thread, so main-thread queries are allowed.
 */
@Database(entities = {SpeedTestResult.class, AppSlotEntry.class}, version = SpeedTestDatabase.VERSION)
public abstract class SpeedTestDatabase extends RoomDatabase {

    public static final int VERSION = 2;
    public static final String NAME = "speedtest_database";

    private static SpeedTestDatabase instance;

    public abstract CacheRowStore speedTestDao();

    public abstract AppChoiceDao appChoiceDao();

    public static synchronized SpeedTestDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = Room.databaseBuilder(appContext, SpeedTestDatabase.class, NAME)
                    .allowMainThreadQueries()
                    .addCallback(new AppChoiceSeeder())
                    .addMigrations(new AppChoiceCacheMigration(appContext, VERSION - 1, VERSION,
                            new AppChoiceDatabaseHelper(appContext)))
                    .build();
            instance.context = appContext;
        }
        return instance;
    }

    private Context context;
}
