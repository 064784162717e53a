/*
 * Runs on the UI thread with a freshly loaded result list. It replaces the adapter's items with
 * one item per result, writes a header with the result count and total data used, and switches
 * between the list and the no-results text.
 */
package speedtest2;

import android.view.View;

import java.util.List;
import java.util.Locale;

import app.common.Logger;
import meteor.test.and.grade.internet.connection.speed.R;
import model.SpeedTestResult;
import model.SpeedTestResultItem;

public class HistoryListUpdater implements Runnable {
  public final HistoryFragment fragment;
  public final List<SpeedTestResult> results;

  public HistoryListUpdater(HistoryFragment fragment, List<SpeedTestResult> results) {
    this.fragment = fragment;
    this.results = results;
  }

  @Override
  public void run() {
    fragment.adapter.submitList(fragment.adapter.items);

    if (results != null) {
      final int size = results.size();
      final int sizeBefore = fragment.adapter.items.size();
      // All old rows are reported removed before the new ones are added, then the whole new range
      // is reported inserted from position 0.
      fragment.adapter.items.clear();
      fragment.adapter.notifyItemRangeRemoved(0, sizeBefore);
      for (SpeedTestResult result : results) {
        SpeedTestResultItem item = new SpeedTestResultItem(result, true);
        fragment.adapter.items.add(item);
      }
      fragment.adapter.notifyItemRangeInserted(0, size);
    }

    String headerText;

    long dataUsage = 0;
    for (SpeedTestResult result : results) {
      dataUsage += result.downloadSize + result.uploadSize;
    }
    // Bytes to megabytes
    dataUsage = dataUsage / 1000 / 1000;
    headerText = String.format(Locale.US, "%d Results | %d MB of data used", results.size(), dataUsage);
    try {
      // The localized header replaces the US fallback; if getString throws IllegalStateException,
      // the fallback text stays.
      headerText = String.format(fragment.getString(R.string.data_used_header), results.size(), dataUsage);
    } catch (IllegalStateException e) {
      Logger.log("HistoryFragment", e);
    }

    fragment.listHeaderText.setText(headerText);

    // An empty list hides the list and header and shows the no-results text instead.
    fragment.recyclerView.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
    fragment.listHeaderText.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
    fragment.noResultsText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);

  }
}
