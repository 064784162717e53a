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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.common.AgreementLinkSpan;
import app.tasks.TaskAction;
import app.tasks.TaskEngine;
import app.tasks.data.ConfigRepository;
import app.trigger.core.TriggerType;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import preferences.AppPreferences;
import tasks.ConfigServer;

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

    /** Opens the data-collection settings on their own, flips the switch and taps Done. */
    private static void switchDataCollection() {
        SettingsDataCollectionActivity sheet = Robolectric.buildActivity(SettingsDataCollectionActivity.class).setup().get();
        sheet.dataCollectionSwitch.performClick();
        sheet.dialog.findViewById(R.id.btDone).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TaskAction onWifi(TaskEngine engine) {
        return engine.getTaskDecider().decideAction(engine.getTaskRepository().getTaskByName("consented"), false,
                TriggerType.WIFI_CONNECTED_STATE_TRIGGER);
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

        // the task engine reads that choice: a task that needs consent runs only while collection is on
        TaskEngine engine = TaskEngine.start(agreement);
        ConfigServer server = new ConfigServer("{\"tasks\":[{\"id\":41,\"name\":\"consented\",\"jobs\":[\"DAILY\"],"
                + "\"executeTriggers\":[\"WIFI_CONNECTED\"],\"scheduleType\":\"EVENT_BASED\",\"consentRequired\":true}]}",
                60_000);
        engine.getPreferences().edit().putString(ConfigRepository.KEY_CONFIG_ENDPOINT, server.url()).commit();
        engine.refresh();
        for (int i = 0; i < 300 && engine.getTaskRepository().getTaskByName("consented") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(TaskAction.DO_NOT_HAVE_CONSENT, onWifi(engine));
        switchDataCollection();
        ConnectivityManager cm = (ConnectivityManager) agreement.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        agreement.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 300 && engine.getJobResultsRepository().findTaskIdsByName("consented").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(engine.getJobResultsRepository().findTaskIdsByName("consented").isEmpty());
        switchDataCollection();
        assertEquals(TaskAction.DO_NOT_HAVE_CONSENT, onWifi(engine));
        server.stop();

        // a second start goes straight on to the main screen
        Activity again = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
