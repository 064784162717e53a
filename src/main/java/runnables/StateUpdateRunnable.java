package runnables;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.common.AppUtils;
import app.network.NetworkUiState;
import app.speedtest.task.SpeedTestResultTask;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import speedtest.SpeedTestResultParcel;
import speedtest.SpeedTestState;
import speedtest2.SpeedTestFragment;
import speedtest2.SpeedtestCompletionCallback;
import speedtest2.SpeedtestEventListener;

/**
 * Applies one state change of the speed test on the UI thread: keeps the results so far, moves the
 * gauges from phase to phase and, once the test completes, shows and stores the result.
 */
public class StateUpdateRunnable implements Runnable {
  public final SpeedtestCompletionCallback callback;
  public final SpeedTestResultParcel result;
  public final Activity activity;
  public final SpeedTestState state;

  public StateUpdateRunnable(SpeedtestCompletionCallback callback, SpeedTestResultParcel result,
                             Activity activity, SpeedTestState state) {
    this.callback = callback;
    this.result = result;
    this.activity = activity;
    this.state = state;
  }

  @Override
  public void run() {
    SpeedTestFragment fragment = callback.fragment;
    if (!AppUtils.isFragmentActive(fragment)) {
      return;
    }
    fragment.testResult = new SpeedTestResult(result);
    fragment.testState = state;
    if (state.getHasError()) {
      // the service stopped the test: back to the start button
      state.setError(false);
      Snackbar.make(fragment.requireView(), R.string.speed_test_error_message, Snackbar.LENGTH_LONG).show();
      fragment.resetToIntro();
      return;
    }
    switch (state) {
      case DOWNLOAD_PREPARING:
        // ping is done: its gauge keeps the measured value, the download gauge takes over
        fragment.updateLatencyProgress();
        fragment.animateAlpha(fragment.pingMeteor, 0f, 300, 0);
        fragment.pingMeteor.stop();
        fragment.animateAlpha(fragment.pingCircle, 0f, 300, 0);
        fragment.animateAlpha(fragment.pingLabel, 0f, 300, 0);
        fragment.setActionBarTitle(fragment.getString(R.string.testing_download));
        fragment.downloadCircle.setAlpha(1f);
        fragment.downloadLabel.setAlpha(1f);
        fragment.downloadMeteor.start();
        fragment.animateAlpha(fragment.downloadMeteor, 1f, 300, 0);
        fragment.progressBar.setIndeterminate(false);
        fragment.progressBar.setProgress(0);
        fragment.startProgressAnimation(8000);
        break;
      case UPLOAD_PREPARING:
        fragment.updateDownloadProgress();
        fragment.moveDownloadCircle();
        fragment.animateAlpha(fragment.downloadMeteor, 0f, 300, 0);
        fragment.downloadMeteor.stop();
        fragment.setActionBarTitle(fragment.getString(R.string.testing_upload));
        fragment.uploadCircle.setAlpha(1f);
        fragment.uploadLabel.setAlpha(1f);
        fragment.uploadMeteor.start();
        fragment.animateAlpha(fragment.uploadMeteor, 1f, 300, 0);
        fragment.progressBar.setProgress(0);
        fragment.startProgressAnimation(8000);
        break;
      case UPLOAD_FINISHED:
        fragment.updateUploadProgress();
        break;
      case COMPLETED:
        fragment.updateLatencyProgress();
        fragment.updateDownloadProgress();
        fragment.updateUploadProgress();
        fragment.pingCircle.setAlpha(1f);
        // the ping gauge takes the right-hand place, as the download gauge took the left one
        fragment.pingCircle.animate().x(fragment.screenWidth * 4 / 5f - fragment.pingCircle.getWidth() / 2f).setDuration(500).start();
        fragment.downloadCircle.setAlpha(1f);
        fragment.uploadCircle.setAlpha(1f);
        fragment.showResults();
        fragment.closeButtonLayout.setAlpha(1f);
        fragment.closeButtonLayout.setEnabled(true);
        // the result is stored with the connection it was measured on
        NetworkUiState network = fragment.getLatestResult();
        if (network != null) {
          fragment.testResult.connectionType = network.getConnectionType();
          fragment.testResult.networkName = network.getNetworkName();
          fragment.testResult.internalIp = network.getIpAddress();
        }
        new SpeedTestResultTask(fragment.testResult, new SpeedtestEventListener(fragment),
                SpeedTestDatabase.getInstance(activity).speedTestDao()).execute();
        break;
      default:
        // the progress runnable keeps the running gauge up to date
        break;
    }
  }
}
