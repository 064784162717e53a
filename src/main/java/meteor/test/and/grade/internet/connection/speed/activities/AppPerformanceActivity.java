/*
 * Rates the last stored speed test against each app's performance requirements and shows the
 * result as three coloured gauges under a pager of app cards. onCreate loads the newest
 * SpeedTestResult and the AppInfo list, gives the pager one AppPerformanceFragment per entry, and
 * shows the starting page; after that, every page selection calls showPerformance to reset,
 * recolour and animate the download, upload and ping circles. The activity-level colour fields
 * record the first colour set on each circle, so later pages animate the change instead of setting
 * it. A MonsterView attached to the root view gets its listeners in onResume, loses them in
 * onPause, and has its badge hidden in onStop. On API 21+ the enter transition is held back until
 * the pager has been laid out.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.chooser.AppPerformanceMonsterDialog;
import app.chooser.AppPerformanceMonsterTrigger;
import app.chooser.BaseActivity;

import app.common.AnalyticsTracker;
import app.common.AppUtils;
import app.common.Logger;
import app.common.ThemeColors;
import preferences.AppPreferences;

import app.loader.MonsterDialog;
import app.loader.MonsterView;

import app.performance.AppEntry;
import app.performance.PerformanceRating;
import app.performance.PerformanceRequirement;

import model.AppInfo;
import model.SpeedTestResult;

import app.callbacks.ChooserCallbacks;
import listeners.FragmentHost;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import speedtest2.AppPerformanceFragment;

public class AppPerformanceActivity extends BaseActivity implements ChooserCallbacks, FragmentHost {

    public CircularTextView downloadText;
    public CircularTextView uploadText;
    public CircularTextView pingText;

    public Circle downloadCircle;
    public Circle uploadCircle;
    public Circle pingCircle;

    public List<AppInfo> performances;
    /**
     * Created on the thread that builds the activity; onStop removes showBadgeRunnable from it.
     */
    public final Handler handler = new Handler();
    public MonsterView monsterPresenter;
    public MonsterDialog speedHelper;
    public ViewGroup rootView;
    /**
     * Can be null; showPerformance and the page fragments must handle a missing test.
     */
    public SpeedTestResult testResult;
    public ViewPager pager;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // No-op.
    }

    /**
     * -1 means no colour has been set yet. showPerformance writes each field only once, on its
     * first call, and from then on animates colour changes.
     */
    public int downloadColor = -1;
    public int uploadColor = -1;
    public int pingColor = -1;

    public class PerformancePagerAdapter extends FragmentStatePagerAdapter {

        public PerformancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 until onCreate loads performances; the notifyDataSetChanged call after
            // loading makes the pager ask for the count again.
            return performances == null ? 0 : performances.size();
        }

        @Override
        public Fragment getItem(int position) {
            AppPerformanceFragment fragment = new AppPerformanceFragment();
            // Every fragment gets the entry at its index, the shared testResult (possibly null)
            // and its position. The adapter can destroy fragments and build them again through
            // getItem.
            fragment.performanceSummary = performances.get(position).entry;
            fragment.result = testResult;
            fragment.position = position;
            return fragment;
        }

    }

    /**
     * Each call reads the requirements of the entry at position, rates the stored test for each
     * metric, maps the ratings to theme colours, and animates the circles. Without a stored test
     * it only resets the circles and sets the ping scale.
     */
    public final void showPerformance(int position) {
        AppEntry appEntry = performances.get(position).entry;


        // calculate awesome thresholds
        float downloadMbpsAwesome = appEntry.requirements.getRequirement(PerformanceRating.AWESOME).minDownload / 1000.0F;
        float uploadMbpsAwesome = appEntry.requirements.getRequirement(PerformanceRating.AWESOME).minUpload / 1000.0F;
        float pingAwesome = appEntry.requirements.getRequirement(PerformanceRating.AWESOME).maxLatency;
        float pingPoor = appEntry.requirements.getRequirement(PerformanceRating.POOR).maxLatency;
        // The ping scale runs from the awesome latency to the poor latency. For example, awesome
        // 50 and poor 300 give a maximum of 250 with the awesome marker at 50.
        pingCircle.setMaxValue(pingPoor - pingAwesome);
        pingCircle.setMaxAwesomePingValue(pingAwesome);

        // ensure circle is on zero value, so initially only the grow animation is run
        downloadCircle.setValue(0.0F);
        uploadCircle.setValue(0.0F);
        pingCircle.setValue(10000.0F);

        // get download, upload and ping ratings according to requirements
        PerformanceRating download = testResult == null
                ? null
                : appEntry.requirements.getRating(testResult.downloadSpeed, PerformanceRequirement.Metric.DOWNLOAD);
        int downloadColor = ThemeColors.INSTANCE.getColorForPerformance(download);
        PerformanceRating upload = testResult == null
                ? null
                : appEntry.requirements.getRating(testResult.uploadSpeed, PerformanceRequirement.Metric.UPLOAD);
        int uploadColor = ThemeColors.INSTANCE.getColorForPerformance(upload);
        // without a positive latency the ping rating stays poor
        PerformanceRating ping = PerformanceRating.POOR;
        if (testResult == null) {
            ping = null;
        } else if (testResult.latency > 0L) {
            ping = appEntry.requirements.getRating(testResult.latency, PerformanceRequirement.Metric.LATENCY);
        }
        int pingColor = ThemeColors.INSTANCE.getColorForPerformance(ping);

        // isRocket receives the result even when it is null. When it returns true, all three
        // ratings and colours become ROCKET, whatever the requirements say.
        if (AppEntry.isRocket(testResult)) {
            download = ping = upload = PerformanceRating.ROCKET;
            downloadColor = uploadColor = pingColor = ThemeColors.INSTANCE.getColorRocket();
        }

        // animate to desired value; with no stored test the gauges stay empty
        if (testResult == null) {
            return;
        }
        // The circle gets the awesome threshold and the measured speed, so each app's gauge is
        // scaled to its own requirement.
        AppUtils.updateSpeedCircle(Application.getAppContext(), downloadCircle, downloadMbpsAwesome, testResult.downloadSpeed, true);
        // The field this.downloadColor is separate from the local value computed above. It is only
        // written here, so from the second call onward every colour change is animated over 300
        // ms.
        if (this.downloadColor == -1) {
            // there is no previous color, so we set color to circle and store the color
            this.downloadColor = downloadColor;
            downloadCircle.setColor(downloadColor);
        } else {
            // there was previous color, so we should update color of the circle with animation
            downloadCircle.setColorChangeAnimationTime(300);
            downloadCircle.animateColor(downloadColor, downloadCircle.colorChangeAnimationTime);
        }

        downloadText.setPerformance(download);
        AppUtils.updateSpeedCircle(Application.getAppContext(), uploadCircle, uploadMbpsAwesome, testResult.uploadSpeed, true);
        if (this.uploadColor == -1) {
            // there is no previous color, so we set color to circle and store the color
            this.uploadColor = uploadColor;
            uploadCircle.setColor(uploadColor);
        } else {
            // there was previous color, so we should update color of the circle with animation
            uploadCircle.setColorChangeAnimationTime(300);
            uploadCircle.animateColor(uploadColor, uploadCircle.colorChangeAnimationTime);
        }

        uploadText.setPerformance(upload);
        // Ping uses the raw latency with animateValue, against the scale set at the top of this
        // method, rather than updateSpeedCircle.
        pingCircle.animateValue(testResult.latency);
        if (this.pingColor == -1) {
            // there is no previous color, so we set color to circle and store the color
            this.pingColor = pingColor;
            pingCircle.setColor(pingColor);
        } else {
            // there was previous color, so we should update color of the circle with animation
            pingCircle.setColorChangeAnimationTime(300);
            pingCircle.animateColor(pingColor, pingCircle.colorChangeAnimationTime);
        }
        pingText.setPerformance(ping);
    }

    @Override
    public void onMonsterClick() {
        // Logs the tap and installs a new AppPerformanceMonsterDialog as the monster's show
        // listener. The dialog runs at once only if the monster is initialized; otherwise it is
        // just stored on the presenter.
        AnalyticsTracker.INSTANCE.trackEvent(
                "app_performance_activity",
                "clicked_monster",
                "show_general_info_dialog");
        AppPerformanceMonsterDialog dialogListener = new AppPerformanceMonsterDialog(this);
        monsterPresenter.showListener = dialogListener;
        if (monsterPresenter.initialized) {
            dialogListener.perform();
        }
    }

    @Override
    public void onMonsterTurnedOff() {
        // Hides the monster now and saves the disabled setting, so the choice outlasts this
        // screen.
        monsterPresenter.hideMonster();
        AppPreferences.getInstance().setMonsterEnabled(false);
    }

    @Override
    public void onBackPressed() {

        // the shared-element return transition fits only the item the activity was opened with
        Intent intent = getIntent();
        // onCreate uses the same extra, with the same default of 0, to choose the starting page.
        int item = intent != null ? intent.getIntExtra("extra_item_nr", 0) : 0;
        // On the page it was opened on, the card flies back into the list; on other pages the
        // screen simply closes.
        if (item == pager.getCurrentItem()) {

            // finishAfterTransition exists only on API 21 and later, so older devices just finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // on API 21+ enable content transitions and postpone the enter transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // requestFeature must come before setContentView; calling it after content is added
            // throws.
            getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postponeEnterTransition();
            }
        }
        setContentView(R.layout.activity_app_performance);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_performance_title);

        downloadText = findViewById(R.id.ctvDownload);
        downloadCircle = findViewById(R.id.cDownload);
        uploadText = findViewById(R.id.ctvUpload);
        uploadCircle = findViewById(R.id.cUpload);
        pingText = findViewById(R.id.ctvPing);
        pingCircle = findViewById(R.id.cPing);

        // The result is loaded before the adapter is attached, so every fragment built later gets
        // it.
        testResult = SpeedTestDatabase
                .getInstance(this)
                .speedTestDao()
                .findLast();

        pager = findViewById(R.id.pager);
        PerformancePagerAdapter pagerAdapter = new PerformancePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A position outside the list is logged rather than crashing the activity.
                try {
                    if (performances != null && !performances.isEmpty()) {
                        String appName = performances.get(position).entry.appName;
                        AnalyticsTracker.INSTANCE.trackEvent(
                                "app_performance_activity",
                                "scrolled_to_view_performance",
                                appName,
                                position);
                        showPerformance(position);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException("AppPerformanceActivity", e);
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setClipToPadding(false);

        // The card preview width pads both sides, and the page margin of minus twice that width
        // pulls the neighbouring pages into the padding. For example, padding 40 px gives a margin
        // of -80 px.
        int padding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        pager.setPaddingRelative(padding, 0, padding, 0);

        // negative page margin lets the neighbouring cards show inside the padding
        pager.setPageMargin(padding * -2);

        // The list is loaded after the adapter is attached, so notifyDataSetChanged is needed
        // before pages appear.
        performances = Application.getAppComponent().getAppInfos();
        // Setting the offscreen limit to the list size keeps every page's fragment alive, so
        // swiping does not rebuild them.
        pager.setOffscreenPageLimit(performances.size());
        pagerAdapter.notifyDataSetChanged();

        int currentItem = 0;
        Intent intent = getIntent();
        if (intent != null) {
            currentItem = intent.getIntExtra("extra_item_nr", 0);
        }
        // showPerformance is also called directly below, because setCurrentItem reports no page
        // selection when the item is already current, for example index 0.
        pager.setCurrentItem(currentItem);

        // show performance of the initially selected item
        showPerformance(currentItem);

        rootView = findViewById(R.id.activity_app_performance);
        // The monster is built after rootView is found; onResume uses rootView being non-null to
        // tell whether this has happened.
        monsterPresenter = new MonsterView();
        monsterPresenter.attachToContainer(rootView);

        // start the postponed enter transition once the pager has been laid out
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the postponed transition starts only once,
                    // on the first layout.
                    pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startPostponedEnterTransition();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both listeners keeps taps and show requests from reaching a paused activity.
        if (monsterPresenter != null) {
            monsterPresenter.tapListener = null;
            monsterPresenter.clearShowListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume installs a new AppPerformanceMonsterTrigger as the show listener and runs
        // it at once if the monster is already initialized.
        if (rootView != null) {
            monsterPresenter.tapListener = this;
            AppPerformanceMonsterTrigger trigger = new AppPerformanceMonsterTrigger(this);
            monsterPresenter.showListener = trigger;
            if (monsterPresenter.initialized) {
                trigger.perform();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            // Drops any showBadgeRunnable still queued on the handler, so the badge cannot appear
            // after the activity stops.
            handler.removeCallbacks(showBadgeRunnable);
        }

        // The badge is hidden only if it is currently visible; badgeView may be null.
        if (monsterPresenter != null && monsterPresenter.badgeView != null) {
            boolean isBadgeVisible = monsterPresenter.badgeView.getVisibility() == View.VISIBLE;
            if (isBadgeVisible) {
                monsterPresenter.hideBadge();
            }
        }
    }

    // Shows the app performance hint, scheduled by AppPerformanceMonsterTrigger
    public final Runnable monsterDialogTask = new Runnable() {
        @Override
        public void run() {
            AppPerformanceMonsterDialog dialog = new AppPerformanceMonsterDialog(AppPerformanceActivity.this);
            monsterPresenter.showListener = dialog;
            if (monsterPresenter.initialized) {
                dialog.perform();
            }
        }
    };

    /**
     * Shows the monster's badge when run from the handler; onStop removes it from the queue.
     */
    public final Runnable showBadgeRunnable = new Runnable() {
        @Override
        public void run() {
            monsterPresenter.showBadge();
        }
    };
}
