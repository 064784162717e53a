/*
 * Starts or resumes a speed test from the fragment. It logs the active network type, asks the view
 * model to start, and scales the ping, download and upload gauges from the loaded requirement
 * thresholds. It then resets the UI and either begins with the ping phase or restores the phase of
 * a task still running. requirementMap has to be filled, as ApplyTierRunnable does, before the
 * gauges are scaled. A failed start shows an error and returns to the intro without touching the
 * gauges.
 */
package speedtest2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.material.snackbar.Snackbar;

import app.common.AnalyticsTracker;
import app.common.AppUtils;
import app.common.Logger;
import app.performance.PerformanceRating;
import meteor.test.and.grade.internet.connection.speed.R;
import model.SpeedTestResult;
import speedtest.SpeedTestResultParcel;
import testphase.TestPhaseResult;

public class StartSpeedtestRunnable implements Runnable {

  public final SpeedTestFragment fragment;

  public StartSpeedtestRunnable(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Flag as not running the test.
    fragment.runningFlag.set(false);

    // Find the type of the active network for the analytics event
    String networkName;
    // The network name is empty when there is no connectivity service, and NONE when there is no
    // active network or the lookup hits a null, such as a missing context.
    try {
      ConnectivityManager connectivityManager =
              (ConnectivityManager) fragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null) {
        networkName = "";
      } else {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
          networkName = activeNetworkInfo.getTypeName();
        } else {
          networkName = "NONE";
        }
      }
    } catch (NullPointerException e) {
      Logger.log("SpeedtestFragment", e);
      networkName = "NONE";
    }
    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment",
            "run_speedtest", networkName);

    // When the view model cannot start the test, an error is shown and the intro is restored.
    if (!fragment.getViewModel().start()) {
      // The error snackbar is attached to the fragment's root view.
      Snackbar.make(
              fragment.getView(),
              R.string.speed_test_error_message,
              Snackbar.LENGTH_LONG)
              .show();
      fragment.resetToIntro();
      return;
    }

    // The navigation listener is optional and is told only after a successful start.
    if (fragment.navigationListener != null) {
      fragment.navigationListener.onTestStarted();
    }

    if (AppUtils.isFragmentActive(fragment)) {
      // The ping gauge spans from the awesome latency limit to the poor one, e.g. poor 300 and
      // awesome 20 give a maximum of 280 with the awesome mark at 20; int casts truncate.
      fragment.largestPingTimeAllowed = (int) fragment.requirementMap
              .getRequirement(PerformanceRating.POOR)
              .maxLatency;
      fragment.minimumAwesomePingTime = (int) fragment.requirementMap
              .getRequirement(PerformanceRating.AWESOME)
              .maxLatency;
      fragment.pingCircle.setMaxValue(fragment.largestPingTimeAllowed - fragment.minimumAwesomePingTime);
      fragment.pingCircle.setMaxAwesomePingValue(fragment.minimumAwesomePingTime);

      // Download and upload maxima are the awesome minimums divided by 1000 and truncated, e.g.
      // 50,500 becomes 50.
      fragment.downloadMaxValue = (int)
              (fragment.requirementMap
                      .getRequirement(PerformanceRating.AWESOME)
                      .minDownload / 1000);
      fragment.downloadCircle.setMaxValue(fragment.downloadMaxValue);

      fragment.uploadMaxValue = (int)
              (fragment.requirementMap
                      .getRequirement(PerformanceRating.AWESOME)
                      .minUpload / 1000);
      fragment.uploadCircle.setMaxValue(fragment.uploadMaxValue);
    }

    // Prepare the UI
    fragment.resetUi();

    // Resume a stored test or start with the ping test
    if (fragment.runningTaskChecker.hasRunningTasks()) {
      // Only a TestPhaseResult state is resumed; any other state starts a fresh ping phase.
      SpeedTestResultParcel result = fragment.runningTaskChecker.getTaskState();
      if (result instanceof TestPhaseResult) {
        fragment.testResult = new SpeedTestResult(result);

        final TestPhaseResult.TestPhase currentPhase;
        // The phase is inferred from stored latencies: a maximum above 0 is read as upload, a
        // minimum above 0 alone as download, and neither as ping.
        if (result.getLatencyMax() > 0L) {
          currentPhase = TestPhaseResult.TestPhase.UPLOAD;
        } else if (result.getLatencyMin() > 0L) {
          currentPhase = TestPhaseResult.TestPhase.DOWNLOAD;
        } else {
          // Assume ping
          currentPhase = TestPhaseResult.TestPhase.PING;
        }

        // Show the relevant meteor
        fragment.pingMeteor.setAlpha(0);
        // Only the meteor of the current phase is shown; the others stay transparent.
        fragment.downloadMeteor.setAlpha(0);
        fragment.uploadMeteor.setAlpha(0);

        if (currentPhase == TestPhaseResult.TestPhase.PING) {
          fragment.pingMeteor.setAlpha(1);
        } else if (currentPhase == TestPhaseResult.TestPhase.DOWNLOAD) {
          fragment.downloadMeteor.setAlpha(1);
        } else {
          // Assume upload.
          fragment.uploadMeteor.setAlpha(1);
        }

        // Ping progress and its gauge are restored for every resumed phase.
        fragment.updateLatencyProgress();
        fragment.pingCircle.setAlpha(1);
        fragment.pingLabel.setAlpha(1);

        // Download and upload both retry the test; upload also calls moveDownloadCircle and shows
        // the upload gauge with its progress.
        if (currentPhase == TestPhaseResult.TestPhase.DOWNLOAD) {
          fragment.retryTest();
        } else if (currentPhase == TestPhaseResult.TestPhase.UPLOAD) {
          fragment.retryTest();
          fragment.moveDownloadCircle();
          fragment.updateUploadProgress();
          fragment.uploadCircle.setAlpha(1);
          fragment.uploadLabel.setAlpha(1);
        }

        // Progress updates resume after a 1034 ms delay through the fragment's handler.
        fragment.handler.postDelayed(fragment.progressRunnable, 1034);
      } else {
        fragment.startPingPhase();
      }
    } else {
      fragment.startPingPhase();
    }
    // The progress bar is shown in the poor colour, reset to 0, switched to indeterminate, then
    // set to 2000.
    fragment.progressBar.setAlpha(1);
    fragment.progressBar.setColor(fragment.poorColor);
    fragment.progressBar.setProgress(0);
    fragment.progressBar.setIndeterminate(true);
    fragment.progressBar.setProgress(2000);
  }
}
