package speedtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import app.db.CacheRowStore;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import swipe.SwipeCallback;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

    static final long DAY = 86_400_000L;

    static long insert(CacheRowStore dao, String name, long time, long downloadSize) {
        SpeedTestResult r = new SpeedTestResult();
        r.name = name;
        r.networkName = "Home Wi-Fi";
        r.time = time;
        r.downloadSpeed = 25_000;
        r.uploadSpeed = 5_000;
        r.latency = 20;
        r.downloadSize = downloadSize;
        r.uploadSize = 1_000_000;
        return dao.insertRow(r);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void rangesListResultsSwipeDeletesAndTapOpensDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final CacheRowStore dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        long now = System.currentTimeMillis();
        long today = insert(dao, "today", now - 1000, 2_000_000);
        insert(dao, "five days ago", now - 5 * DAY, 3_000_000);
        insert(dao, "two months ago", now - 60 * DAY, 4_000_000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        final HistoryFragment fragment = activity.historyFragment;
        View view = fragment.getView();
        TimeSlider slider = view.findViewById(R.id.timeSlider);

        // default range: three months
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        assertEquals("3 results | 12 MB used", fragment.listHeaderText.getText().toString());

        slider.steps[1].performClick();
        waitFor(() -> fragment.adapter.getItemCount() == 2);
        slider.steps[0].performClick();
        waitFor(() -> fragment.adapter.getItemCount() == 1);
        assertEquals("today", fragment.adapter.items.get(0).result.name);

        // a swipe deletes the row from the database, which leaves the day empty
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        new SwipeCallback(fragment.adapter, activity)
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        waitFor(() -> dao.findById(today) == null && fragment.noResultsText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());

        // a tap opens the details for request 4000
        slider.steps[3].performClick();
        waitFor(() -> fragment.adapter.getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4000, started.requestCode);
        assertEquals(TestDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(fragment.adapter.items.get(0).result.id, started.intent.getLongExtra("SPEEDTEST_ID", -1));
    }
}
