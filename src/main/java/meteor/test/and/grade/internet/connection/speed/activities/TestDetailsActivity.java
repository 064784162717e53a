/*
 * Shows the stored details of one speed-test result, looked up by the SPEEDTEST_ID intent extra.
 * The screen has speed and ping gauges scaled from the performance config, data sizes, location,
 * IP addresses, per-app performance rows and a map. The per-app rows come from a JSON string on
 * the result row; when that string is empty, the JSON is built, written back to the database and
 * the row is read again. A menu item toggles renaming, which saves on a background task and
 * changes the result code returned on back. The MapView gets the activity's lifecycle calls
 * forwarded, as the Maps SDK requires of its host.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.MapView;

import app.chooser.BaseActivity;
import app.chooser.MapReadyListener;
import app.chooser.RenameEditorActionListener;
import chooser.TestDetailsNavigationListener;

import app.common.AnalyticsTracker;
import app.common.AppUtils;
import app.common.Logger;

import app.db.CacheRowStore;

import app.performance.PerformanceConfigLoader;
import app.performance.PerformanceRating;
import app.performance.RequirementMap;

import app.share.ShareCardBuilder;
import app.share.ShareImageRunnable;

import model.SpeedTestResult;
import model.SpeedTestResultItem;

import data.GoogleMapManager;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailsActivity extends BaseActivity {

  // Hold the name state.
  public boolean nameSaved = false;

  public Circle pingCircle;
  public Circle downloadCircle;
  public Circle uploadCircle;

  public MapView mapView;
  /**
   * Created in onResume and set to null in onStop, so it is null while the activity is stopped.
   */
  public GoogleMapManager infoHelper;

  public SpeedTestResult speedTestResult;
  public CircularTextView downloadPerformanceView;
  public CircularTextView uploadPerformanceView;
  public CircularTextView pingPerformanceView;
  public TextView downloadDataText;
  public TextView uploadDataText;
  public TextView externalIpText;
  public TextView internalIpText;
  public TextView longitudeText;
  public TextView latitudeText;
  public TextView timeAgoText;
  public EditText nameEditText;
  public TextView nameText;
  public CircularTextView performanceView;
  /**
   * Stays null when no SPEEDTEST_ID extra was given; the detail views are then left unfilled, and
   * rename and share return without doing anything.
   */
  public SpeedTestResultItem resultDisplay;

  /**
   * Static, so the scale last set by any instance's onCreate is shared by all instances.
   */
  public static float downloadMaxValue;
  public static float uploadMaxValue;
  public View historyLayout;

  public View mapContainer;

  public LinearLayout appsLayout;
  public View noMapView;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_details);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    try {
      actionBar.setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException e) {
      Logger.logError("TestDetailsActivity", e);
    }
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setTitle(R.string.speed_test_details);

    toolbar.setNavigationOnClickListener(new TestDetailsNavigationListener(this));

    View root = findViewById(R.id.rootTestDetails);
    appsLayout = root.findViewById(R.id.layoutAppRow);
    View chevronView = findViewById(R.id.chevron);
    chevronView.setVisibility(View.GONE);
    nameEditText = root.findViewById(R.id.etName);
    nameText = root.findViewById(R.id.tvName);
    timeAgoText = root.findViewById(R.id.tvTimeAgo);
    performanceView = root.findViewById(R.id.ctvPerformance);
    historyLayout = root.findViewById(R.id.layoutHistoryTestDetails);
    noMapView = root.findViewById(R.id.tvNoMap);
    mapContainer = root.findViewById(R.id.mapContainer);

    downloadPerformanceView = root.findViewById(R.id.ctvDownload);
    downloadCircle = root.findViewById(R.id.cDownload);
    uploadPerformanceView = root.findViewById(R.id.ctvUpload);
    uploadCircle = root.findViewById(R.id.cUpload);
    pingPerformanceView = root.findViewById(R.id.ctvPing);
    pingCircle = root.findViewById(R.id.cPing);
    downloadDataText = root.findViewById(R.id.tvDownloadDataValue);
    uploadDataText = root.findViewById(R.id.tvUploadDataValue);

    latitudeText = root.findViewById(R.id.tvLatitudeValue);
    longitudeText = root.findViewById(R.id.tvLongitudeValue);

    internalIpText = root.findViewById(R.id.tvInternalIpValue);
    externalIpText = root.findViewById(R.id.tvExternalIpValue);

    // ensureLoaded is called before config is read, so the requirement map is loaded before any
    // gauge is scaled.
    final PerformanceConfigLoader performanceConfigLoader = Application.getPerformanceConfigLoader();
    performanceConfigLoader.ensureLoaded();
    RequirementMap requirementMap = performanceConfigLoader.config;

    final int minimumAwesomePingTime = (int) requirementMap.getRequirement(PerformanceRating.AWESOME).maxLatency;
    final int largestPingTimeAllowed = (int) requirementMap.getRequirement(PerformanceRating.POOR).maxLatency;

    // The ping gauge spans the latency range between the AWESOME and POOR limits; for example,
    // limits of 20 and 200 give a max of 180, with 20 stored as the awesome threshold.
    pingCircle.setMaxValue(largestPingTimeAllowed - minimumAwesomePingTime);
    pingCircle.setMaxAwesomePingValue(minimumAwesomePingTime);
    // The download and upload gauges top out at the AWESOME minimum divided by 1000; for example,
    // 50000 becomes 50.0.
    downloadMaxValue =
            (float) requirementMap.getRequirement(PerformanceRating.AWESOME).minDownload / 1000f;
    downloadCircle.setMaxValue(downloadMaxValue);
    uploadMaxValue = (float) requirementMap.getRequirement(PerformanceRating.AWESOME).minUpload / 1000f;
    uploadCircle.setMaxValue(uploadMaxValue);


    // -1 marks a missing extra; nothing is loaded then, and resultDisplay stays null.
    long dataId = getIntent().getLongExtra("SPEEDTEST_ID", -1);
    if (dataId != -1) {
      SpeedTestDatabase db = SpeedTestDatabase.getInstance(this);

      CacheRowStore dao = db.speedTestDao();

      speedTestResult = dao.findById(dataId);
      resultDisplay = new SpeedTestResultItem(speedTestResult, true);
    }

    if (resultDisplay != null) {

      nameEditText.setText(resultDisplay.result.name);
      nameText.setText(resultDisplay.result.name);

      timeAgoText.setText(resultDisplay.timeAgo);

      performanceView.setPerformance(resultDisplay.performance);
      historyLayout.setVisibility(View.VISIBLE);
      // Exactly one of the editable field and the plain label is visible, chosen by the editing
      // flag; toggleNameEditing keeps the same pairing.
      nameEditText.setVisibility(resultDisplay.editing ? View.VISIBLE : View.GONE);
      nameText.setVisibility(resultDisplay.editing ? View.GONE : View.VISIBLE);

      // Download
      downloadCircle.setValue(0);
      uploadCircle.setValue(0);

      // Both speed gauges are reset to zero before updateSpeedCircle receives the stored speed and
      // the AWESOME-based max.
      AppUtils.updateSpeedCircle(this, downloadCircle, downloadMaxValue,
              speedTestResult.downloadSpeed, true);
      downloadCircle.setLabel(getResources().getString(R.string.download));
      downloadCircle.setColor(resultDisplay.downloadColor);
      downloadPerformanceView.setPerformance(resultDisplay.downloadPerformance);

      // Upload
      AppUtils.updateSpeedCircle(this, uploadCircle, uploadMaxValue,
              speedTestResult.uploadSpeed, true);
      uploadCircle.setLabel(getResources().getString(R.string.upload));
      uploadCircle.setColor(resultDisplay.uploadColor);
      uploadPerformanceView.setPerformance(resultDisplay.uploadPerformance);

      // Ping
      pingCircle.setLabel(getResources().getString(R.string.ping));
      pingCircle.setColor(resultDisplay.pingColor);
      // The ping gauge starts at its max for an AWESOME rating and at its min otherwise, then
      // animates from there to the stored latency.
      if (resultDisplay.pingPerformance == PerformanceRating.AWESOME) {
        pingCircle.setValue(pingCircle.getMaxValue());
      } else {
        pingCircle.setValue(pingCircle.getMinValue());
      }
      pingCircle.animateValue(resultDisplay.result.latency);
      pingPerformanceView.setPerformance(resultDisplay.pingPerformance);

      downloadDataText.setText(
              formatMegabytes(resultDisplay.result.downloadSize));
      uploadDataText.setText(
              formatMegabytes(resultDisplay.result.uploadSize));

      // Concatenating an empty string turns each numeric coordinate into text.
      latitudeText.setText(resultDisplay.result.latitude + "");
      longitudeText.setText(resultDisplay.result.longitude + "");

      externalIpText.setText(resultDisplay.result.publicIp);
      internalIpText.setText(resultDisplay.result.internalIp);

      ArrayList<View> appIconImageViews = new ArrayList<>();


      //apps performance
      String appsJsonStr = resultDisplay.result.appPerformance;
      SpeedTestResult newResult;

      // With no stored app JSON, it is built from the result; it is stored and read back only when
      // building gives an object and the row id is not -1. The string parsed below is then that
      // built JSON. If building returns null, the null or empty string fails parsing and is caught
      // below, so no app rows appear.
      if (appsJsonStr == null || appsJsonStr.isEmpty()) {
        JSONObject appsJson = AppUtils.buildAppsJson(speedTestResult);
        long speedTestId = speedTestResult.id;
        if (appsJson != null && speedTestId != -1) {
          SpeedTestDatabase db = SpeedTestDatabase.getInstance(this);
          CacheRowStore dao = db.speedTestDao();
          // The apps JSON is stored in the row's app_performance column, and the row is then read
          // back.
          dao.updateAppPerformance(speedTestId, appsJson.toString());
          newResult = dao.findById(speedTestId);
          resultDisplay.result = newResult;
          appsJsonStr = appsJson.toString();
        }
      }

      JSONArray appsJsonStrArray;
      try {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Expects an object with an apps array whose elements carry icon_path (a drawable resource
        // name), name and performance.
        JSONObject fullObject = new JSONObject(appsJsonStr);
        appsJsonStrArray = fullObject.getJSONArray("apps");

        for (int i = 0; i < appsJsonStrArray.length(); i++) {

          JSONObject currentObject = appsJsonStrArray.getJSONObject(i);

          @SuppressLint("InflateParams")
          View v = inflater.inflate(R.layout.history_app_performance, null, false);
          ImageView icon = v.findViewById(R.id.ivAppLogo);
          ImageView performance = v.findViewById(R.id.ivAppPerformance);
          TextView name = v.findViewById(R.id.appName);

          // The icon is looked up at runtime by drawable name within this package.
          icon.setImageResource(getResources().getIdentifier(currentObject.getString("icon_path"), "drawable", getPackageName()));
          name.setText(currentObject.getString("name"));
          // Unknown performance strings fall through to the POOR circle, just as POOR does.
          switch (currentObject.getString("performance")) {
            case "AWESOME":
              performance.setImageResource(R.drawable.shape_circle_awesome);
              break;
            case "VERY_GOOD":
              performance.setImageResource(R.drawable.shape_circle_very_good);
              break;
            case "OK":
              performance.setImageResource(R.drawable.shape_circle_ok);
              break;
            case "ROCKET":
              performance.setImageResource(R.drawable.shape_circle_rocket);
              break;
            case "POOR":
            default:
              performance.setImageResource(R.drawable.shape_circle_poor);
              break;
          }

          appIconImageViews.add(v);

        }
      } catch (JSONException | NullPointerException e) {
        Logger.logError("TestDetailsActivity", e);
      }
      // Old rows are removed first, and the weight sum then equals the number of rows added.
      appsLayout.removeAllViews();

      for (View v : appIconImageViews) {
        appsLayout.addView(v);
      }
      appsLayout.setWeightSum(appIconImageViews.size());
      // Editor actions on the name field are handled by RenameEditorActionListener.
      nameEditText.setOnEditorActionListener(new RenameEditorActionListener(this));
    }

    mapView = findViewById(R.id.mapView);
    // The MapView gets onCreate with the saved state; the later lifecycle methods forward to it
    // the same way.
    if (mapView != null)
      mapView.onCreate(savedInstanceState);

    // Don't show the map view if no result was loaded or the latitude or longitude is zero.
    boolean locationMissing = speedTestResult == null
            || speedTestResult.latitude == 0 || speedTestResult.longitude == 0;
    if (locationMissing) {
      noMapView.setVisibility(View.VISIBLE);
    } else {
      mapContainer.setVisibility(View.VISIBLE);
    }
  }

  @SuppressLint("DefaultLocale")
  public final String formatMegabytes(long d) {
    return String.format("%.02f %s", ((float) d / 1000 / 1000), getResources().getString(R.string.mb));
  }

  @Override
  public void onBackPressed() {
    // RESULT_FIRST_USER tells the caller that a rename was saved during this visit; otherwise the
    // result is RESULT_OK.
    setResult(nameSaved ? Activity.RESULT_FIRST_USER
                    : Activity.RESULT_OK,
            new Intent());

    finish();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_test_details, menu);
    return true;
  }

  /**
   * Writes the new name into the row with result.id off the UI thread; toggleNameEditing starts
   * one for each saved rename.
   */
  public static class SaveSpeedTestTask extends AsyncTask<Void, Void, Void> {

    public final CacheRowStore dao;
    public final SpeedTestResult result;
    public final String name;

    public SaveSpeedTestTask(CacheRowStore dao, SpeedTestResult speedTestResult, String name) {
      this.dao = dao;
      this.result = speedTestResult;
      this.name = name;
    }

    @Override
    public Void doInBackground(Void... params) {
      dao.updateRow(result.id, name);
      return null;
    }
  }

  /**
   * Switches between showing and editing the name. Trying to leave edit mode with an empty field
   * keeps editing and shows an error on the field. Leaving with text updates the label and stores
   * the name on speedTestResult. It then saves the name through SaveSpeedTestTask and sets
   * nameSaved. Entering edit mode focuses the field and asks for the soft keyboard; leaving it
   * hides the keyboard.
   */
  public final void toggleNameEditing() {
    if (nameEditText == null || resultDisplay == null) {
      return;
    }

    String name = nameEditText.getText().toString();

    if (resultDisplay.editing && name.isEmpty()) {
      nameEditText.requestFocus();
      nameEditText.setError(getResources().getString(R.string.please_write_something));
      return;
    }

    resultDisplay.editing = !resultDisplay.editing;
    nameEditText.setVisibility(resultDisplay.editing ? View.VISIBLE : View.GONE);
    nameText.setVisibility(resultDisplay.editing ? View.GONE : View.VISIBLE);
    nameText.setText(nameEditText.getText().toString());


    if (!resultDisplay.editing) {
                                        /* Start saving speed test result in the database */
      SpeedTestResult result = speedTestResult;

      if (!name.isEmpty()) {
        result.name = name;
      }

      SpeedTestDatabase db = SpeedTestDatabase.getInstance(getApplicationContext());
      CacheRowStore dao = db.speedTestDao();

      // THREAD_POOL_EXECUTOR runs the write in parallel off the UI thread instead of on
      // AsyncTask's serial default executor.
      new SaveSpeedTestTask(dao, result, name)
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        /* Finish saving speed test result in the database */
      nameSaved = true;
    }

    if (resultDisplay.editing) {
      nameEditText.requestFocus();
      // Bring up the soft keyboard for the name field.
      InputMethodManager inputMethodManager =
              (InputMethodManager) Application.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        inputMethodManager.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
      }
    } else {
      AppUtils.hideKeyboard(nameEditText);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_edit_test_name) {
      toggleNameEditing();
      return true;
    }

    if (id == R.id.action_share_test_result) {
      // Sharing needs a loaded result; with none, the item is consumed and nothing happens.
      if (resultDisplay == null) {
        return true;
      }
      AnalyticsTracker.INSTANCE.trackEvent("tap_history_share_speedtestdetails");

      ViewGroup root = findViewById(R.id.shareLayoutContentPlaceholder);

      // The card is built inside the placeholder layout, and the image step is queued with post so
      // it runs after the UI thread's current layout work.
      ShareCardBuilder helper = new ShareCardBuilder(this, root, resultDisplay);

      helper.cardView.post(new ShareImageRunnable(helper));

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mapView != null)
      mapView.onPause();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    if (mapView != null)
      mapView.onLowMemory();
  }

  @Override
  public void onDestroy() {
    if (mapView != null)
      mapView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new GoogleMapManager is made on each resume, matching onStop clearing it; the map is
    // requested again each time, and MapReadyListener receives it when ready.
    infoHelper = new GoogleMapManager(this);

    //------------ Map --------------//
    if (mapView != null)
      mapView.getMapAsync(new MapReadyListener(this));
    //---------- Finish Map ---------//

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Map state goes into the same bundle that onCreate later hands to mapView.onCreate.
    if (mapView != null)
      mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (mapView != null)
      mapView.onStart();
  }

  @Override
  public void onStop() {
    // Cleared here so that the next onResume creates a fresh one.
    infoHelper = null;
    if (mapView != null)
      mapView.onStop();
    super.onStop();
  }

}
