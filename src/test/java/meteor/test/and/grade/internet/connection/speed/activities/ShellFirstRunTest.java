package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.common.AgreementLinkSpan;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ShellFirstRunTest {

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(launch, WelcomeActivity.class);
    }

    @Test
    public void launcherOpensTheWelcomeScreenThroughTheApplication() {
        Activity welcome = launch();

        assertTrue(welcome.getApplication() instanceof Application);
        assertSame(welcome.getApplication(), Application.getInstance());
        // the remote configuration is ready, so "Let's go" replaces the progress
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btLetsGo).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.loadingConfigProgress).getVisibility());
    }

    @Test
    public void newUserGoesFromWelcomeThroughAgreementAndSettingsToMain() throws Exception {
        Activity welcome = launch();
        welcome.findViewById(R.id.btLetsGo).performClick();
        AgreementActivity agreement = open(shadowOf(welcome).getNextStartedActivity(), AgreementActivity.class);
        assertTrue(welcome.isFinishing());

        // the internal link of the agreement text opens the data-collection settings
        TextView description = agreement.findViewById(R.id.descriptionAgreement);
        Spanned text = (Spanned) description.getText();
        AgreementLinkSpan[] links = text.getSpans(0, text.length(), AgreementLinkSpan.class);
        AgreementLinkSpan internal = links[0].url.startsWith("internal:") ? links[0] : links[1];
        internal.onClick(description);
        Intent settingsIntent = shadowOf(agreement).getNextStartedActivityForResult().intent;
        assertTrue(settingsIntent.getBooleanExtra(SettingsDataCollectionActivity.EXTRAS_FROM_GDPR_AGREEMENT, false));
        SettingsDataCollectionActivity settings = open(settingsIntent, SettingsDataCollectionActivity.class);
        assertTrue(settings.dataCollectionSwitch.isChecked());

        // opting out there is stored, but applied only when the user agrees
        settings.dataCollectionSwitch.performClick();
        settings.dialog.findViewById(R.id.btDone).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
        assertFalse(prefs.getBoolean(AppPreferences.PREF_DATA_COLLECTION, true));
        assertFalse(prefs.contains("data_collection_consent"));

        agreement.findViewById(R.id.buttonAgree).performClick();
        Intent main = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(agreement.isFinishing());
        assertTrue(prefs.getBoolean("pref_has_user_seen_agreement_activity", false));
        for (int i = 0; i < 100 && !prefs.contains("data_collection_consent"); i++) {
            Thread.sleep(20);
        }
        assertFalse(prefs.getBoolean("data_collection_consent", true));

        // a second start goes straight on to the main screen
        Activity again = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
