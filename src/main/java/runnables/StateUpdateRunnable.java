package runnables;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.common.AppUtils;
import app.location.LocationListener;
import app.location.LocationRepository;
import app.network.NetworkUiState;
import app.speedtest.task.SpeedTestResultTask;
import locator.ServiceLocator;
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
  /** The state's error flag as it was reported: an update of the same state still queued must not take it. */
  public final boolean error;

  public StateUpdateRunnable(SpeedtestCompletionCallback callback, SpeedTestResultParcel result,
                             Activity activity, SpeedTestState state) {
    this.callback = callback;
    this.result = result;
    this.activity = activity;
    this.state = state;
    this.error = state.getHasError();
    state.setError(false);
  }

  @Override
  public void run() {
    SpeedTestFragment fragment = callback.fragment;
    if (!AppUtils.isFragmentActive(fragment)) {
      return;
    }
    fragment.testResult = new SpeedTestResult(result);
    fragment.testState = state;
    if (error) {
      // the service stopped the test: back to the start button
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
        // the ping gauge takes the right-hand place, as the download gauge took the left one (at once:
        // showResults moves each gauge down from the x it has then)
        fragment.pingCircle.setX(fragment.screenWidth * 4 / 5f - fragment.pingCircle.getWidth() / 2f);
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
        // and where it was measured: the device's last known location, 0,0 when there is none
        SpeedTestResult measured = fragment.testResult;
        LocationRepository locations = ServiceLocator.get(LocationRepository.class);
        locations.setListener(new LocationListener() {
          @Override
          public void onNewLocation(Location location) {
            if (location != null) {
              measured.latitude = location.getLatitude();
              measured.longitude = location.getLongitude();
            }
            store(fragment, measured);
          }

          @Override
          public void onLocationError(String error) {
            store(fragment, measured);
          }
        });
        locations.requestLastLocation();
        break;
      default:
        // the progress runnable keeps the running gauge up to date
        break;
    }
  }

  private void store(SpeedTestFragment fragment, SpeedTestResult measured) {
    new SpeedTestResultTask(measured, new SpeedtestEventListener(fragment),
            SpeedTestDatabase.getInstance(activity).speedTestDao()).execute();
  }
}
