package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellAppPreferencesTest {

    @Test
    public void swipeSettingWrittenAsTheSettingsScreenDoesIsReadByTheDrawerGetters() {
        assertTrue(AppPreferences.getInstance().isDrawerEnabled());

        // SettingsGeneralActivity writes the switch this way
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_swipe_menu", false).apply();

        assertFalse(AppPreferences.getInstance().isSwipeMenuEnabled());
        assertFalse(AppPreferences.preferences().isDrawerEnabled());
        assertFalse(AppPreferences.getInstance().isDrawerLockEnabled());
    }

    @Test
    public void flagSetByOneDialogIsSeenThroughEveryAlias() {
        AppPreferences.getInstance().markSeen("pref_monster_dialog_apps");

        assertTrue(AppPreferences.getInstance().prefs().getBoolean("pref_monster_dialog_apps", false));
        AppPreferences.getInstance().remove("pref_monster_dialog_apps");
        assertFalse(AppPreferences.getInstance().prefs.getBoolean("pref_monster_dialog_apps", false));
    }

    @Test
    public void storedFilterAndThemeValuesMapBackToTheirEnums() {
        assertEquals(AppPreferences.MapFilter.WORST, AppPreferences.MapFilter.getSelectedFilterFromValue(
                AppPreferences.MapFilter.WORST.getValue()));
        assertEquals(AppPreferences.ThemeMode.NORMAL, AppPreferences.ThemeMode.getSelectedThemeFromValue(7));
    }
}
