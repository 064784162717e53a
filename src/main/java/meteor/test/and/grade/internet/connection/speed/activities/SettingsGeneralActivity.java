/*
 * A settings screen with a swipe-to-open-menu switch and status rows for the location and
 * phone-state permissions. onCreate wires the toolbar and binds the switch to the stored
 * preference. It also hooks each permission button to the system app-details screen.
 * refreshPermissionStatus draws the status rows when the screen is created, and onActivityResult
 * runs it again after the user comes back from that screen. Below Marshmallow the permission rows
 * are hidden and never refreshed.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.chooser.BaseActivity;

import app.common.AnalyticsTracker;
import app.common.AppUtils;
import app.common.Logger;
import app.common.ThemeColors;

import preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;

public class SettingsGeneralActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; openAppSettings reads the package name through it, so that
     * method must not run before onCreate.
     */
    public Activity hostActivity;
    public SwitchCompat swipeToOpenMenuSwitch;
    public TextView locationStatusText;
    public TextView phoneStateStatusText;
    public Button locationPermissionButton;
    public Button phoneStatePermissionButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // uses it.
        AppUtils.applyTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_general);

        hostActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbarGeneralSettingsActivity);
        toolbar.setTitle(getString(R.string.general_settings));
        getDelegate().setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Logger.logError("SettingsGeneralActivity", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeToOpenMenuSwitch = findViewById(R.id.swSwipeToOpenMenu);
        // The switch's first state comes from the stored preference; the listener is attached
        // after setChecked, so this initial value is not written back.
        swipeToOpenMenuSwitch.setChecked(AppPreferences.getInstance().isSwipeMenuEnabled());
        swipeToOpenMenuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is written straight to the shared preferences; apply() stores it
                // asynchronously without blocking the UI thread.
                SharedPreferences.Editor editor = AppPreferences.getInstance().getPreferences().edit();
                editor.putBoolean("pref_swipe_menu", isChecked);
                editor.apply();
            }
        });

        TextView swipeToOpenMenuTitleText = findViewById(R.id.tvSwipeToOpenMenuTitle);
        swipeToOpenMenuTitleText.setClickable(true);
        swipeToOpenMenuTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() fires the checked-change listener above, so tapping the title also
                // saves the new value.
                swipeToOpenMenuSwitch.toggle();
            }
        });

        locationStatusText = findViewById(R.id.tvLocationStatus);
        phoneStateStatusText = findViewById(R.id.tvPhoneStateStatus);
        locationPermissionButton = findViewById(R.id.btChangeLocationPermission);
        phoneStatePermissionButton = findViewById(R.id.btChangePhoneStatePermission);

        // Both permission buttons only log an analytics event and open the app's system settings
        // page, where the user changes the permission; the rows are refreshed on return. The event
        // label records the state at tap time: if granted it logs deny_permission, if not it logs
        // allow_permission. Location counts as granted when either fine or coarse access is held,
        // the same rule refreshPermissionStatus uses.
        locationPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If on, then now deny the permission.
                if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                        SettingsGeneralActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.INSTANCE.trackEvent("settings_general_activity", "location_permission", "deny_permission");
                }
                // If off, then now allow the permission.
                else {
                    AnalyticsTracker.INSTANCE.trackEvent("settings_general_activity", "location_permission", "allow_permission");
                }

                openAppSettings(SettingsGeneralActivity.this);
            }
        });
        // The same flow for the phone-state permission, where only one permission is checked.
        phoneStatePermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If on, then now deny the permission.
                if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsTracker.INSTANCE.trackEvent("settings_general_activity", "read_phone_permission", "deny_permission");
                }
                // If off, then now allow the permission.
                else {
                    AnalyticsTracker.INSTANCE.trackEvent("settings_general_activity", "read_phone_permission", "allow_permission");
                }

                openAppSettings(SettingsGeneralActivity.this);
            }
        });

        // Android prior to Marshmallow doesn't need runtime permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.permissionGroup).setVisibility(View.GONE);
        } else {
            refreshPermissionStatus();
        }
    }


    /**
     * Opens the system app-details page for this package through a package: URI, started with
     * request code 100 so that onActivityResult refreshes the status rows when the user returns.
     */
    public static void openAppSettings(SettingsGeneralActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.hostActivity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Recomputes both permission states and redraws their rows. Each row gets its status text and
     * a themed color from the granted or denied attribute. Its button gets a label naming the
     * opposite action: deny when granted, allow when not. Because fine or coarse access both count
     * for location, coarse access alone shows location as on.
     */
    public final void refreshPermissionStatus() {
        boolean locationPermissionIsGranted =
                // Check if GPS permission is granted in Android OS.
                ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!locationPermissionIsGranted) {
            locationStatusText.setText(R.string.location_access_is_off);
            locationStatusText.setTextColor(
                    ThemeColors.INSTANCE.getAttrColor(SettingsGeneralActivity.this,
                            R.attr.settings_text_permission_denied));
            locationPermissionButton.setText(R.string.settings_allow_permission);
        } else {
            locationStatusText.setText(R.string.location_access_is_on);
            locationStatusText.setTextColor(
                    ThemeColors.INSTANCE.getAttrColor(SettingsGeneralActivity.this,
                            R.attr.settings_text_permission_granted));
            locationPermissionButton.setText(R.string.settings_deny_permission);
        }

        boolean readPhoneStatePermissionIsGranted =
                ContextCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (readPhoneStatePermissionIsGranted) {
            phoneStateStatusText.setText(R.string.phone_status_reading_is_on);
            phoneStateStatusText.setTextColor(
                    ThemeColors.INSTANCE.getAttrColor(SettingsGeneralActivity.this,
                            R.attr.settings_text_permission_granted));
            phoneStatePermissionButton.setText(R.string.settings_deny_permission);
        } else {
            phoneStateStatusText.setText(R.string.phone_status_reading_is_off);
            phoneStateStatusText.setTextColor(
                    ThemeColors.INSTANCE.getAttrColor(SettingsGeneralActivity.this,
                            R.attr.settings_text_permission_denied));
            phoneStatePermissionButton.setText(R.string.settings_allow_permission);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 and 200 both trigger a refresh, because the user may have changed
        // permissions while away; other codes leave the rows as they are.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 || requestCode == 200) {
            refreshPermissionStatus();
        }
    }

}
