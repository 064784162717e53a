/*
 * Static helpers shared across screens: JSON export of app ratings for a test result, link-span
 * rewriting for agreement text, dp conversion, HTML parsing across API levels, animated activity
 * starts, keyboard hiding, speed-circle formatting and theme selection from preferences.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.performance.AppEntry;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import model.AppInfo;
import model.SpeedTestResult;
import preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static Random random = new Random();

    public static int[] getLocationOnScreen(View view) {
        int[] point = new int[2];
        view.getLocationOnScreen(point);

        return point;
    }

    /**
     * Collects the entry of every non-null app info and returns null when there are none;
     * otherwise returns {"apps": [...]} with one object per AppEntry holding name, icon path and
     * the rating AppEntry.ratingFor derives from its requirements and this result.
     */
    public static JSONObject buildAppsJson(SpeedTestResult result) {
        List<Object> entries = new ArrayList<>();

        for (AppInfo app : Application.getAppRepository().getAppInfos()) {
            if (app != null) {
                entries.add(app.entry);
            }
        }

        if (entries.isEmpty()) {
            return null;
        }

        JSONArray appsArray = new JSONArray();

        for (Object obj : entries) {
            // Entries that are not AppEntry are skipped, and an app whose JSON fails is logged and
            // left out, so the array can be empty even though a non-null object is returned.
            if (obj instanceof AppEntry) {
                AppEntry entry = (AppEntry) obj;
                try {
                    JSONObject app = new JSONObject();
                    app.put("name", entry.appName);
                    app.put("icon_path", entry.getIconName());
                    app.put("performance", AppEntry.ratingFor(entry.requirements, result));

                    appsArray.put(app);
                } catch (JSONException e) {
                    Logger.logException("Utils", e);
                }
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("apps", appsArray);
        } catch (JSONException e) {
            Logger.logException("Utils", e);
        }

        return json;
    }

    public static int getScreenWidth() {
        // Uses the system display metrics, so the width is the device display's in pixels and not
        // tied to any window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Makes a mutable copy and swaps every URLSpan for an AgreementLinkSpan with the same URL,
     * range and flags, so all links share one handler and clicks go to AgreementLinkSpan.onClick.
     */
    public static Spannable replaceUrlSpans(Spanned text, AgreementLinkSpan.LinkHandler handler) {
        Spannable spannableText = new SpannableString(text);

        for (URLSpan urlSpan :
                spannableText.getSpans(0, spannableText.length(), URLSpan.class)) {
            int start = spannableText.getSpanStart(urlSpan);
            int end = spannableText.getSpanEnd(urlSpan);
            int flags = spannableText.getSpanFlags(urlSpan);

            spannableText.removeSpan(urlSpan);
            spannableText.setSpan(new AgreementLinkSpan(urlSpan.getURL(), handler),
                    start, end, flags);
        }

        return spannableText;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static Spanned fromHtml(String source) {
        // API 24 and later need an explicit mode; FROM_HTML_MODE_LEGACY keeps the parsing of the
        // older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(source);
        }
    }

    /**
     * Returns the installed versionName, or "unknown" when the package can't be found or a null is
     * hit along the way.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("Utils", e);
        } catch (NullPointerException e) {
            Logger.logException("Utils", e);
        }
        return "unknown";
    }

    public static void startActivityWithAnimation(Context context, Intent intent, boolean addAnimations) {
        Bundle options = null;
        if (addAnimations) {
            options = ActivityOptions.makeCustomAnimation(context,
                R.anim.anim_slide_from_right,
                R.anim.anim_slide_to_left).toBundle();
        }
        ContextCompat.startActivity(context, intent, options);
    }

    public static boolean isFragmentActive(Fragment fragment) {
        // True only while the fragment is added and not detached, so callers can skip UI work once
        // it has gone.
        return !fragment.isDetached() && fragment.isAdded();
    }

    /**
     * speedVal is in kbps and maxVal in Mbps: below 1000 the circle counts whole kbps up to
     * maxVal*1000, below 1,000,000 it shows Mbps against maxVal, above that Gbps against
     * maxVal/1000; 2500 becomes 2.5 Mbps. With animate false only unit, scale and format change.
     */
    public static void updateSpeedCircle(Context context, Circle circle,
                                         float maxVal, long speedVal, boolean animate) {
        if (speedVal < 1000) {  // show kbps
            circle.setNumberFormat(DecimalFormat.getIntegerInstance(Locale.US));

            String unit = context.getString(R.string.kbps);

            maxVal *= 1000;
            circle.setMaxValue(maxVal);
            circle.setUnit(unit);

            if (animate) {
                circle.animateValue((float) speedVal);
            }

        } else if (speedVal < 1000000) {    // show Mbps
            float mbps = (float) speedVal / 1000f;

            // Values of 100 or more take the reset format and smaller ones the updated format;
            // 150000 kbps is 150 Mbps and takes reset.
            if (mbps >= 100) {
                circle.resetNumberFormat();
            } else {
                circle.updateNumberFormat();
            }

            String unit = context.getString(R.string.mbps);
            circle.setMaxValue(maxVal);
            circle.setUnit(unit);

            if (animate) {
                circle.animateValue(mbps);
            }

        } else {      // show Gbps
            float gbps = (float) speedVal / 1000000f;

            if (gbps >= 100) {
                circle.resetNumberFormat();
            } else {
                circle.updateNumberFormat();
            }

            maxVal /= 1000;

            String unit = context.getString(R.string.gbps);
            circle.setMaxValue(maxVal);
            circle.setUnit(unit);

            if (animate) {
                circle.animateValue(gbps);
            }
        }
    }

    public static void applyTheme(Activity activity) {

        // Reads the stored theme number, falling back to NORMAL's value when none is saved, and
        // maps it back to a mode.
        AppPreferences.ThemeMode selectedTheme = AppPreferences.ThemeMode.getSelectedThemeFromValue(
                AppPreferences.getInstance().getPreferences().getInt(
                        "pref_selected_theme", AppPreferences.ThemeMode.NORMAL.getValue()));
        // A mode other than these two leaves the activity's current theme in place.
        switch (selectedTheme) {
            case NORMAL:
                activity.setTheme(R.style.AppTheme);
                break;
            case COLOR_BLIND_RED:
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
        }
    }
}
