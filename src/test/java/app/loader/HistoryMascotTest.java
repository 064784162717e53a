package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.db.CacheRowStore;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class HistoryMascotTest {

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(MonsterView monster, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        monster.onTouch(monster.monsterButton, MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return activity;
    }

    @Test
    public void hintGotItPersistsAndTheTrashHidesTheMascotAcrossRestarts() {
        MainActivity activity = start();
        MonsterView monster = activity.monsterHelper;
        assertEquals(View.VISIBLE, monster.monsterLayout.getVisibility());

        // the main screen's welcome hint comes once the mascot is ready; "Got it" keeps it away
        idle(2000);
        assertEquals(activity.getString(R.string.monster_dialog_title_presentation), activity.infoDialog.titleView.getText().toString());
        activity.infoDialog.primaryButton.performClick();
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false));

        // a tap on the history page shows that page's hint; "Got it" stores it
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        touch(monster, MotionEvent.ACTION_DOWN, 10, 10);
        touch(monster, MotionEvent.ACTION_UP, 12, 12);
        MonsterDialog hint = activity.infoDialog;
        assertEquals(activity.getString(R.string.monster_dialog_historytab_title), hint.titleView.getText().toString());
        assertEquals(0, hint.state);
        hint.primaryButton.performClick();
        assertEquals(View.GONE, hint.rootView.getVisibility());
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_history", false));

        // drag onto the trash
        touch(monster, MotionEvent.ACTION_DOWN, 10, 10);
        touch(monster, MotionEvent.ACTION_MOVE, 300, 300);
        idle(300);
        float trashX = monster.trashIcon.getX() + monster.trashIcon.getWidth() / 2f;
        float trashY = monster.trashIcon.getY() + 1;
        touch(monster, MotionEvent.ACTION_MOVE, trashX, trashY);
        idle(300);
        touch(monster, MotionEvent.ACTION_UP, trashX, trashY);
        idle(300);
        assertFalse(AppPreferences.getInstance().isMonsterEnabled());

        MainActivity restarted = start();
        assertEquals(View.GONE, restarted.monsterHelper.monsterLayout.getVisibility());
    }

    static void storeTests(Context context) {
        CacheRowStore dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        for (int i = 0; i < 5; i++) {
            SpeedTestResult r = new SpeedTestResult();
            r.time = System.currentTimeMillis() - (4 - i) * 86_400_000L;
            r.downloadSpeed = 20_000;
            r.uploadSpeed = 5_000;
            r.latency = 30;
            dao.insertRow(r);
        }
    }

    static RatingView rateAfterTest(MainActivity activity, int stars) {
        activity.onSpeedTestFinished(new SpeedTestResult());
        idle(600);
        RatingView rating = activity.toolbarHelper;
        assertEquals(activity.getString(R.string.monster_rate_title), activity.infoDialog.titleView.getText().toString());
        assertFalse(activity.infoDialog.primaryButton.isEnabled());
        rating.starButtons[stars - 1].performClick();
        assertTrue(activity.infoDialog.primaryButton.isEnabled());
        activity.infoDialog.primaryButton.performClick();
        idle(500);
        return rating;
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerOpenTheFeedbackScreen() {
        Context context = RuntimeEnvironment.getApplication();
        storeTests(context);
        AppPreferences.getInstance().setFlag("pref_monster_dialog_pro");

        MainActivity activity = start();
        rateAfterTest(activity, 5);
        assertEquals(activity.getString(R.string.thanks), activity.infoDialog.titleView.getText().toString());
        activity.infoDialog.primaryButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));

        AppPreferences.getInstance().remove("pref_monster_dialog_rated");
        AppPreferences.getInstance().remove("pref_monster_dialog_rate_asked_time");
        MainActivity second = start();
        rateAfterTest(second, 3);
        Intent feedback = shadowOf(second).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(3, feedback.getIntExtra("RATING_VALUE", 0));

        MessageMonsterActivity message = Robolectric.buildActivity(MessageMonsterActivity.class, feedback).setup().get();
        assertEquals(3, message.ratingValue);
        message.messageText.setText("The upload test is slow");
        message.findViewById(R.id.btSendMessage).performClick();
        Intent mail = shadowOf(message).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("The upload test is slow", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDragThatComesBackNearItsStartIsStillEnded() {
        MonsterView monster = start().monsterHelper;
        touch(monster, MotionEvent.ACTION_DOWN, 10, 10);
        touch(monster, MotionEvent.ACTION_MOVE, 300, 300);
        touch(monster, MotionEvent.ACTION_MOVE, 12, 12);
        touch(monster, MotionEvent.ACTION_UP, 12, 12);
        idle(500);
        assertFalse(monster.dragStarted);
        assertEquals(monster.containerHeight, monster.trashIcon.getY(), 0.5f);
    }
}
