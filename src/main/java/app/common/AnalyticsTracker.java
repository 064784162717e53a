/*
 * One shared wrapper around Firebase Analytics that logs screen views and events; init must run
 * first, since until then the instance is null and every call is silently dropped.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
  INSTANCE;

  private static final String TAG = "Analytics";

  private static final String ANALYTICS_PARAM_ACTION = "action";
  private static final String ANALYTICS_PARAM_LABEL = "label";

  private FirebaseAnalytics mFirebaseAnalytics;

  public void init(Context context) {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  public void reportScreenView(Activity activity, String screenName) {
    if (mFirebaseAnalytics != null) {
      mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }
  }

  public void trackEvent(String category) {
    trackEvent(category, null, null, null);
  }

  public void trackEvent(String category, String action) {
    trackEvent(category, action, null, null);
  }

  public void trackEvent(String category, String action, String label) {
    trackEvent(category, action, label, null);
  }

  /**
   * The category doubles as the event name and is also stored as the item category parameter;
   * action and label are added only when non-empty and value only when non-null, so
   * trackEvent("a") logs event "a" with that single parameter.
   */
  public void trackEvent(String category, String action, String label, Integer value) {
    String eventName = category;

    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);

    if (!TextUtils.isEmpty(action)) {
      params.putString(ANALYTICS_PARAM_ACTION, action);
    }
    if (!TextUtils.isEmpty(label)) {
      params.putString(ANALYTICS_PARAM_LABEL, label);
    }
    if (value != null) {
      // The Integer is widened and stored as a long parameter.
      params.putLong(FirebaseAnalytics.Param.VALUE, value);
    }

    if (mFirebaseAnalytics != null) {
      mFirebaseAnalytics.logEvent(eventName, params);
    }
  }
}
