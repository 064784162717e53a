package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The app's settings, kept in the default shared preferences file. Every value has one key; the
 * callers' aliases (getPreferences/prefs/preferences, setFlag/markSeen, the three drawer getters)
 * read and write the same keys.
 */
public class AppPreferences {

    public static final String PREF_SWIPE_MENU = "pref_swipe_menu";
    public static final String PREF_MONSTER_ENABLED = "pref_monster_enabled";
    public static final String PREF_MONSTER_POSITION = "pref_monster_position";
    public static final String PREF_PRO_ENABLED = "pref_pro_enabled";
    public static final String PREF_RATING_ENABLED = "pref_rating_enabled";
    public static final String PREF_AUTO_START = "pref_auto_start";
    public static final String PREF_SHOW_TIPS = "pref_show_tips";
    public static final String PREF_DATA_COLLECTION = "pref_data_collection_enabled";

    private static AppPreferences instance;

    public final Context context;
    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** One instance per application context (a new Application, as in each test, gets its own). */
    public static synchronized AppPreferences getInstance() {
        Context appContext = Application.getAppContext();
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    public static AppPreferences preferences() {
        return getInstance();
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public SharedPreferences prefs() {
        return prefs;
    }

    public void setFlag(String key) {
        prefs.edit().putBoolean(key, true).apply();
    }

    public void markSeen(String key) {
        setFlag(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** "Swipe to open menu" (general settings): the drawer opens by swiping when true. */
    public boolean isSwipeMenuEnabled() {
        return prefs.getBoolean(PREF_SWIPE_MENU, true);
    }

    public boolean isDrawerEnabled() {
        return isSwipeMenuEnabled();
    }

    public boolean isDrawerLockEnabled() {
        return isSwipeMenuEnabled();
    }

    public boolean isMonsterEnabled() {
        return prefs.getBoolean(PREF_MONSTER_ENABLED, true);
    }

    public boolean isEnabledByPreference() {
        return isMonsterEnabled();
    }

    public void setMonsterEnabled(boolean enabled) {
        prefs.edit().putBoolean(PREF_MONSTER_ENABLED, enabled).apply();
    }

    public void setMonsterPosition(int position) {
        prefs.edit().putInt(PREF_MONSTER_POSITION, position).apply();
    }

    public boolean isProEnabled() {
        return prefs.getBoolean(PREF_PRO_ENABLED, false);
    }

    public boolean isRatingEnabled() {
        return prefs.getBoolean(PREF_RATING_ENABLED, true);
    }

    public boolean isAutoStartEnabled() {
        return prefs.getBoolean(PREF_AUTO_START, false);
    }

    /** Whether tips may still be shown automatically. */
    public boolean shouldShow() {
        return prefs.getBoolean(PREF_SHOW_TIPS, true);
    }

    public void setShouldShow(boolean show) {
        prefs.edit().putBoolean(PREF_SHOW_TIPS, show).apply();
    }

    /** Themes selectable through "pref_selected_theme". */
    public enum ThemeMode {
        NORMAL(0),
        COLOR_BLIND_RED(1);

        private final int value;

        ThemeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ThemeMode getSelectedThemeFromValue(int value) {
            for (ThemeMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return NORMAL;
        }
    }

    /** Which results the map shows, stored under "pref_map_filter". */
    public enum MapFilter {
        ALL(0),
        BEST(1),
        WORST(2);

        private final int value;

        MapFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MapFilter getSelectedFilterFromValue(int value) {
            for (MapFilter filter : values()) {
                if (filter.value == value) {
                    return filter;
                }
            }
            return ALL;
        }
    }
}
