package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.R;
import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ShellMainScreenTest {

    @Test
    public void mainScreenShowsFourTabsAndTheDrawerOpensGeneralSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(4, main.tabLayout.getTabCount());
        assertEquals("Speed test", main.tabLayout.getTabAt(0).getText().toString());
        assertEquals("History", main.tabLayout.getTabAt(3).getText().toString());
        main.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(2, main.currentPage);

        main.drawerLayout.openDrawer(GravityCompat.START);
        ShadowLooper.idleMainLooper();
        main.navigationView.getMenu().performIdentifierAction(R.id.navGeneralSettings, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3000, started.requestCode);
        assertEquals(SettingsGeneralActivity.class.getName(), started.intent.getComponent().getClassName());

        // turning "swipe to open menu" off locks the drawer when the user comes back
        SettingsGeneralActivity settings = Robolectric.buildActivity(SettingsGeneralActivity.class, started.intent).setup().get();
        assertTrue(settings.swipeToOpenMenuSwitch.isChecked());
        settings.findViewById(R.id.tvSwipeToOpenMenuTitle).performClick();
        assertFalse(AppPreferences.getInstance().isDrawerEnabled());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void permissionRowsShowTheRealStateAndOpenTheAppSettings() {
        SettingsGeneralActivity settings = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        TextView location = settings.findViewById(R.id.tvLocationStatus);
        assertEquals(settings.getString(R.string.location_access_is_off), location.getText().toString());
        Button locationButton = settings.findViewById(R.id.btChangeLocationPermission);
        assertEquals(settings.getString(R.string.settings_allow_permission), locationButton.getText().toString());

        locationButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:" + settings.getPackageName(), started.intent.getDataString());

        // the user grants location there; coming back (request 100) refreshes the row
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(settings.getString(R.string.location_access_is_on), location.getText().toString());
        assertEquals(settings.getString(R.string.settings_deny_permission), locationButton.getText().toString());
    }

    @Test
    public void dataCollectionChoiceFromTheDrawerIsAppliedOnDone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.navDataCollection, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsDataCollectionActivity sheet = Robolectric.buildActivity(SettingsDataCollectionActivity.class, intent).setup().get();

        assertTrue(sheet.dataCollectionSwitch.isChecked());
        sheet.dataCollectionSwitch.performClick();
        sheet.dialog.findViewById(R.id.btDone).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(sheet.isFinishing());
        assertFalse(AppPreferences.getInstance().getPreferences().getBoolean("data_collection_consent", true));
    }
}
