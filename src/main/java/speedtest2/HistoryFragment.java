/*
 * Lists stored speed test results from a time window picked with a time slider. Each slider change
 * stores the index in timeRange and calls loadHistory, which cancels any pending LoadResultsTask
 * and starts a new one on the thread pool. The task turns the index into a start time and queries
 * the database in the background. It then hands the list to a HistoryListUpdater on the UI thread,
 * which rebuilds the adapter's items. Rows can be swiped through the attached SwipeCallback, and
 * onPause clears every item's callback.
 */
package speedtest2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapters.HistoryAdapter;
import app.common.AppUtils;
import app.common.TimeUtils;
import app.db.CacheRowStore;
import listeners.FragmentHost;
import listeners.FragmentListener;
import listeners.PermissionListener;
import listeners.TimeSliderListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import model.SpeedTestResultItem;
import swipe.SwipeCallback;

/**
 * This is the fragment to manage history view.
 */
public class HistoryFragment extends Fragment implements TimeSliderListener {

  public static final int DEFAULT_POSITION = 0;

  /**
   * Slider index of the time window: 0 is today since local midnight, 1 a week, 2 a month, and any
   * other value three months; it starts at 3.
   */
  public int timeRange = 3;

  public RecyclerView recyclerView;
  public HistoryAdapter adapter;
  public TextView listHeaderText;
  public TextView noResultsText;

  /**
   * Handed to the adapter when the view is created, so it has to be assigned before onCreateView
   * to reach the adapter.
   */
  public PermissionListener resultListener;

  /**
   * Latest load, kept so a newer request can cancel it.
   */
  private LoadResultsTask loadTask;

  public HistoryFragment() {
  }

  public void loadHistory() {
    // Nothing is loaded while the fragment is not active.
    if (!AppUtils.isFragmentActive(this)) {
      return;
    }
    if (loadTask != null) {
      // Cancelling without interrupt lets the query finish, but a cancelled AsyncTask skips
      // onPostExecute, so stale results never reach the list.
      loadTask.cancel(false);
    }
    loadTask = new LoadResultsTask(this);
    // The thread pool executor lets the query run alongside other AsyncTasks instead of waiting in
    // the default serial queue.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeRange);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view
        = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_history, container, false);

    noResultsText = view.findViewById(R.id.tvNoResults);

    // Attach this fragment to its host
    ((FragmentHost) getContext()).onFragmentAttached(this);

    recyclerView = view.findViewById(R.id.recyclerViewHistory);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    TimeSlider timeSlider = view.findViewById(R.id.timeSlider);
    timeSlider.setOnTimeSliderValueChange(this);
    // Shows the current timeRange on the slider.
    timeSlider.setValue(this.timeRange);

    listHeaderText = view.findViewById(R.id.tvHistoryListHeader);

    // The activity is cast to FragmentListener, so the host activity has to implement it.
    adapter = new HistoryAdapter(resultListener, (FragmentListener) getActivity());
    recyclerView.setAdapter(adapter);
    ItemTouchHelper.Callback callback =
        new SwipeCallback(adapter, getActivity());
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
    // Swipe gestures on rows are routed through SwipeCallback to the adapter.
    itemTouchHelper.attachToRecyclerView(recyclerView);

    loadHistory();

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Callbacks are cleared on pause and the same list is resubmitted, so items hold no callback
    // while the fragment is paused.
    if (this.adapter != null) {
      if (this.adapter.items != null) {
        for (SpeedTestResultItem item : this.adapter.items) {
          item.callback = null;
        }
        this.adapter.submitList(this.adapter.items);
      }
    }
  }

  @Override
  public void onTimeSliderValueChanged(int value) {
    timeRange = value;
    loadHistory();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Static and holding only a WeakReference, so a running query does not keep the fragment
   * reachable; a collected fragment yields an empty list and no update.
   */
  public static class LoadResultsTask extends AsyncTask<Integer, Void, List<SpeedTestResult>> {

    public WeakReference<HistoryFragment> fragmentRef;

    public LoadResultsTask(HistoryFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public List<SpeedTestResult> doInBackground(Integer[] timeRanges) {
      Integer timeRange = timeRanges[0];
      HistoryFragment fragment = fragmentRef.get();
      if (fragment != null) {
        // Convert the index to a time range
        final TimeUtils.TimeRange range;
        switch (timeRange) {
          case 0:
            range = TimeUtils.TimeRange.DAY;
            break;
          case 1:
            range = TimeUtils.TimeRange.WEEK;
            break;
          case 2:
            range = TimeUtils.TimeRange.MONTH;
            break;
          default:
            range = TimeUtils.TimeRange.THREE_MONTHS;
            break;
        }

        // Read from the database
        CacheRowStore cacheRowStore =
            SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();

        long currentTime = System.currentTimeMillis();
        long length;
        // Today starts at local midnight. Adding the zone and DST offset to now and flooring to
        // whole days gives midnight on the local clock, and subtracting the offset converts it
        // back. For example, 22:30 UTC at +2 h is 00:30 local, floored to 00:00 local, so the
        // query starts at 22:00 UTC.
        if (range == TimeUtils.TimeRange.DAY) {
          // Reset to the start of the day from midnight
          Calendar calendar = Calendar.getInstance();
          long timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
          length = timezoneOffset;
          currentTime = (currentTime + timezoneOffset) / 86400000L * 86400000L;
        } else {
          // Other windows reach back a fixed length from the current moment.
          length = range.getLengthMillis();
        }

        // Return the results
        return cacheRowStore.findAllSince(currentTime - length);
      } else {
        return new ArrayList<>();
      }
    }

    @Override
    public void onPostExecute(List<SpeedTestResult> results) {
      super.onPostExecute(results);
      HistoryFragment fragment = fragmentRef.get();
      if (fragment != null
          && fragment.getActivity() != null) {
        // onPostExecute already runs on the main thread, so runOnUiThread runs the updater right
        // away; the checks skip the update once the fragment or its activity is gone.
        fragment.getActivity()
            .runOnUiThread(new HistoryListUpdater(fragment, results));
      }
    }
  }
}
