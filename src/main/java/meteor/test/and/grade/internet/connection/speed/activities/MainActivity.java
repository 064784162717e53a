/*
 * Hosts the main screen: four pages in a ViewPager2 tied to a TabLayout, a navigation drawer
 * opened from the toolbar, and a MonsterView overlay on the root view. Child fragments register
 * through onFragmentAttached, which fills the fragment fields that tab switches, test callbacks
 * and permission results use later. Selecting a tab deactivates the previous page's Lifecycle
 * before activating the next one. onResume and onPause pair up to register the connectivity
 * receiver, set the monster listeners and toggle the current tab. A finished test refreshes
 * history and map, schedules hideMonsterRunnable and may post a rating dialog based on stored
 * counts and times.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy;

import app.chooser.ProMonsterDialog;
import app.chooser.DashboardMonsterDialog;
import app.chooser.HistoryMonsterDialog;
import app.chooser.MainMonsterDialog;
import app.chooser.RateDialogTask;
import app.chooser.PageChangeListener;
import app.chooser.NavigationItemListener;
import app.chooser.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import speedtest2.HistoryFragment;
import speedtest2.SpeedTestFragment;
import app.ui.map.MapFragment;
import app.coverage3.CoverageFragment;
import app.loader.MonsterView;
import app.loader.MonsterDialog;
import app.loader.RatingView;
import app.common.AnalyticsTracker;
import app.common.AppUtils;
import app.common.ThemeColors;
import app.common.TimeUtils;
import app.db.CacheRowStore;
import app.lifecycle.Lifecycle;
import preferences.AppPreferences;
import data.GoogleMapManager;
import pager.PagerAdapter;
import tabs.TabItem;
import receivers.ConnectivityReceiver;
import model.SpeedTestResult;
import permissions.DeviceSdk;
import permissions.PermissionChecker;
import permissions.PermissionChecker2;

import listeners.ActivityListener;
import app.callbacks.ChooserCallbacks;
import listeners.ConnectivityListener;
import listeners.DialogListener;
import listeners.FragmentHost;
import listeners.FragmentListener;
import listeners.NavigationListener;
import listeners.PermissionListener;
import listeners.ResultListener;

/**
 * The activity implements every one of these callback interfaces itself, so fragments, dialogs and
 * the connectivity receiver call back into this one instance rather than into separate listener
 * objects.
 */
public class MainActivity extends BaseActivity
        implements ChooserCallbacks, ConnectivityListener, NavigationListener, DialogListener, FragmentHost,
        FragmentListener, PermissionListener, ResultListener, ActivityListener {

    public ViewPager2 viewPager;
    public PagerAdapter pagerAdapter;

    /**
     * The navigation drawer.
     */
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public Toolbar toolbar;

    public TabLayout tabLayout;
    public NavigationView navigationView;

    /**
     * currentPage holds the selected tab position and previousPage holds the page value of the
     * last selected TabItem. The tab listener uses previousPage to deactivate that page. Both
     * start at 0, the speed test page.
     */
    public int currentPage = 0;
    public int previousPage = 0;
    /**
     * Checked by the toolbar navigation click listener before it opens the drawer.
     */
    public boolean drawerEnabled = true;
    public HistoryFragment historyFragment;
    public MapFragment mapFragment;
    public SpeedTestFragment speedTestFragment;
    public CoverageFragment coverageFragment;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. It runs
     * the delayed hideMonsterRunnable and RateDialogTask posts.
     */
    public Handler handler = new Handler();

    public DeviceSdk deviceSdk;
    public PermissionChecker2 permissionChecker;
    public ConnectivityReceiver connectivityReceiver;

    public AtomicBoolean loadingFlag = new AtomicBoolean(false);

    /**
     * testState becomes STARTED in onTestStarted and FINISHED in onSpeedTestFinished.
     * connectionState starts as UNKNOWN so the first connectivity report is always stored.
     */
    public TestState testState = TestState.READY;
    public ConnectionState connectionState = ConnectionState.UNKNOWN;

    /**
     * Posted 4000 ms after a test finishes. It does nothing unless the activity is resumed and the
     * speed test tab (position 0) is still selected. onTestStarted can cancel it first.
     */
    public Runnable hideMonsterRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isResumed) {
                return;
            }

            if (currentPage == 0) {
                speedTestFragment.onStartButtonClicked();
            }
        }
    };


    public RatingView toolbarHelper;
    /**
     * Static flag set true in onResume and false in onPause. The delayed runnable reads it because
     * it may fire after the activity has left the foreground.
     */
    public static boolean isResumed;

    /**
     * NEW_TASK together with CLEAR_TASK starts the activity in a fresh task and drops the
     * activities already in it. NEW_TASK also lets a non-activity Context start it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
    public MonsterView monsterHelper;
    public ViewGroup rootView;
    public MonsterDialog infoDialog;
    public boolean menuWhite = true;

    /**
     * Maps a page to its Lifecycle: 1 gives the map fragment and 2 gives the coverage fragment.
     * Pages 0 and 3, any other value, or a fragment that is not attached yet give null, which
     * setTabActive ignores.
     */
    public final Lifecycle getTabFragment(int page) {
        switch (page) {
            case 1:
                return mapFragment;
            case 2:
                return coverageFragment;
        }
        return null;
    }

    public final void setTabActive(Lifecycle tab, boolean active) {
        if (tab == null) {
            return;
        }
        if (active) {
            tab.onTabActivated();
        } else {
            tab.onTabDeactivated();
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe. UNLOCKED
     * allows both gestures.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer's NavigationView is visible, Back only closes the drawer and the
        // activity stays.
        if (navigationView.isShown()) {
            // Close the drawer instead
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 3000 re-reads the drawer preference. Result 4000 with resultCode 1 reloads
        // history and refreshes the map, but only when the history fragment is attached.
        if (requestCode == 3000) {
            setDrawerEnabled(AppPreferences.getInstance().isDrawerEnabled());
        } else if (requestCode == 4000) {
            if (resultCode == 1 && historyFragment != null) {
                historyFragment.loadHistory();
                mapFragment.refreshData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ActionBarDrawerToggle needs configuration changes forwarded to keep its indicator in
        // step.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.activity_main);

        ThemeColors.INSTANCE.init(this);

        // Each TabItem pairs a title with a page number. Here the list index equals the page, and
        // the mediator titles and the tab listener both index this captured final list by tab
        // position.
        final List<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(getString(R.string.speedtest), 0));
        tabs.add(new TabItem(getString(R.string.map), 1));
        tabs.add(new TabItem(getString(R.string.coverage), 2));
        tabs.add(new TabItem(getString(R.string.history), 3));
        this.pagerAdapter = new PagerAdapter(this);

        toolbar = findViewById(R.id.mainActivityToolbar);
        toolbar.setTitle(R.string.app_name);
        // Set the support action bar to our toolbar.
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(this.pagerAdapter);
        // With the four tabs listed here, a limit of 3 keeps every page alive. Their fragments
        // therefore attach early and stay referenced.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new PageChangeListener(this, this));
        // Swiping is off, so pages change only through the tabs.
        viewPager.setUserInputEnabled(false);
        AnalyticsTracker.INSTANCE.reportScreenView(this, "speedtest_fragment");

        tabLayout = findViewById(R.id.tabs);
        // Attaching links each tab to a pager position and titles it from the tabs list.
        final TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(tabs.get(position).name);
            }
        });
        mediator.attach();

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        // A null tint list keeps the menu icons' own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
        // onDrawerClosed re-applies the preference lock mode, undoing the unlock done by the
        // toolbar click. State changes reach monsterHelper only when infoDialog exists and its
        // state is non-zero.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                setDrawerEnabled(AppPreferences.getInstance().isDrawerEnabled());
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (monsterHelper != null && infoDialog != null && infoDialog.state != 0) {
                    monsterHelper.onDrawerStateChanged();
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        setDrawerEnabled(AppPreferences.getInstance().isDrawerEnabled());
        // With the drawer indicator off, the custom menu icon shows and toolbar clicks go to the
        // listener set below, not to the toggle's own handling.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);

        // Opens the drawer and unlocks it so it can be swiped shut even when the preference locked
        // it. onDrawerClosed restores the preference lock.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerEnabled) {
                    drawerLayout.openDrawer(GravityCompat.START);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        monsterHelper = new MonsterView();
        monsterHelper.attachToContainer(rootView);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                monsterHelper.onPageChanged();
                // currentPage takes the tab position, while nextPage is that TabItem's page. The
                // two are equal for this tab list.
                currentPage = tab.getPosition();

                int nextPage = tabs.get(currentPage).page;
                // The old page is deactivated before the new one is activated. Going from Map (1)
                // to Coverage (2) calls mapFragment.onTabDeactivated and then
                // coverageFragment.onTabActivated. Going from History (3) to Speed test (0) finds
                // null both times, so only onStartButtonClicked runs.
                setTabActive(getTabFragment(previousPage), false);
                setTabActive(getTabFragment(nextPage), true);

                if (nextPage == 0) {
                    if (speedTestFragment != null) {
                        speedTestFragment.onStartButtonClicked();
                    }
                } else if (nextPage == 1) {
                    // A page badge shows while that page's dialog preference is still false, which
                    // is also its value when the key is absent.
                    if (!AppPreferences.getInstance().getPreferences().getBoolean(
                            "pref_monster_dialog_dashboard", false)) {
                        monsterHelper.showBadge();
                    }
                } else if (nextPage == 2) {
                    if (!AppPreferences.getInstance().getPreferences().getBoolean(
                            "pref_monster_dialog_coverage", false)) {
                        monsterHelper.showBadge();
                    }
                } else if (nextPage == 3) {
                    if (!AppPreferences.getInstance().getPreferences().getBoolean(
                            "pref_monster_dialog_history", false)) {
                        monsterHelper.showBadge();
                    }
                }
                // previousPage is updated only after both activation calls, so the next selection
                // deactivates this page.
                previousPage = nextPage;

                // A separate badge shows while the pro dialog preference is false and pro is
                // enabled, whichever page was picked.
                if (!AppPreferences.getInstance().getPreferences().getBoolean(
                        "pref_monster_dialog_pro", false)
                        && AppPreferences.getInstance().isProEnabled()) {
                    monsterHelper.showBadge();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The receiver is created here but registered only in onResume and unregistered in
        // onPause.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.deviceSdk = new DeviceSdk();
        this.permissionChecker = new PermissionChecker(getApplicationContext(), deviceSdk);
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // The state is stored on the first report or when the value flips. UNKNOWN with connected
        // true becomes CONNECTED. CONNECTED with connected false becomes DISCONNECTED. A repeat of
        // the same value leaves it as it is.
        boolean connectionChanged = (connected && connectionState == ConnectionState.DISCONNECTED)
                || (!connected && connectionState == ConnectionState.CONNECTED);
        boolean initialConnectionState = connectionState == ConnectionState.UNKNOWN;
        if (initialConnectionState || connectionChanged) {
            connectionState = connected ? ConnectionState.CONNECTED
                    : ConnectionState.DISCONNECTED;
        }
    }

    @Override
    public void onTestStarted() {
        testState = TestState.STARTED;

        // Cancels a hideMonsterRunnable still pending from an earlier finish, but only while
        // "pref_monster_dialog_apps" is false.
        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                "pref_monster_dialog_apps", false)
                && handler != null && hideMonsterRunnable != null) {
            handler.removeCallbacks(hideMonsterRunnable);
        }
    }

    @Override
    public void onTestResultRemoved(SpeedTestResult result) {
        // The map refreshes on its own check. Deleting the row and reloading history both depend
        // on the history fragment being attached, whose context opens the database.
        if (mapFragment != null) {
            mapFragment.refreshData();
        }
        if (historyFragment != null) {
            SpeedTestDatabase.getInstance(historyFragment.getContext())
                    .speedTestDao().deleteRow(result);
            historyFragment.loadHistory();
        }
    }

    @Override
    public void onSpeedTestFinished(SpeedTestResult result) {
        // history and map reload after each finish. The 4000 ms runnable is posted only once the
        // speed test fragment has attached.
        testState = TestState.FINISHED;
        if (historyFragment != null) {
            historyFragment.loadHistory();
        }
        if (mapFragment != null) {
            mapFragment.refreshData();
        }
        if (speedTestFragment != null) {
            handler.postDelayed(hideMonsterRunnable, 4000L);
        }
        // Show the rate app dialog if the user hasn't set it and if the user did 5 tests and
        // at least 3 days have passed since the first test.
        if (AppPreferences.getInstance().isRatingEnabled()
                && !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false)) {
            // The rating check continues only when the stored test count is at least 5.
            CacheRowStore dao = SpeedTestDatabase.getInstance(this).speedTestDao();
            if (dao.getCount() >= 5L) {
                long firstSpeedTestTimestamp = dao.getFirstTestTime();
                long minExpectedTimeMillis = TimeUtils.TimeRange.DAY.getLengthMillis();
                long now = System.currentTimeMillis();
                // A first-test time of 0 counts as not enough time. Otherwise at least three day
                // lengths must have passed; a first test 4 days ago passes, one 2 days ago does
                // not.
                boolean enoughTime = firstSpeedTestTimestamp != 0
                        && (now - firstSpeedTestTimestamp) >= 3L * minExpectedTimeMillis;
                if (enoughTime) {
                    // The stored ask time defaults to 0, so with no stored value the difference
                    // equals now, which far exceeds seven days and sets askRateLater. With an ask
                    // stored 3 days ago the difference is under seven days and nothing is posted.
                    long timeMillisSinceLastShowRate = now
                            - AppPreferences.getInstance().getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0L);
                    boolean askRateForTheFirstTime = timeMillisSinceLastShowRate == 0;
                    boolean askRateLater = timeMillisSinceLastShowRate >= minExpectedTimeMillis * 7L;
                    if (askRateForTheFirstTime || askRateLater) {
                        // The rating dialog task runs 500 ms later through the handler.
                        handler.postDelayed(new RateDialogTask(this), 500L);
                    }
                }
            }
        }
    }

    /**
     * Only the first attached instance of each fragment type is kept, and later instances of that
     * type are ignored. Each HistoryFragment attach sets resultListener again on the kept history
     * fragment.
     */
    @Override
    public void onFragmentAttached(Fragment childFragment) {
        if (childFragment instanceof HistoryFragment) {
            if (historyFragment == null) {
                historyFragment = (HistoryFragment) childFragment;
            }
            historyFragment.resultListener = this;

        } else if (childFragment instanceof MapFragment) {
            if (mapFragment == null) {
                mapFragment = (MapFragment) childFragment;
            }

        } else if (childFragment instanceof SpeedTestFragment) {
            if (speedTestFragment == null) {
                speedTestFragment = (SpeedTestFragment) childFragment;
            }

        } else if (childFragment instanceof CoverageFragment) {
            if (coverageFragment == null) {
                coverageFragment = (CoverageFragment) childFragment;
            }
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        // Re-enables the info dialog's primary button whatever the dialogId. infoDialog must
        // already be set.
        Button actionButton = infoDialog.primaryButton;
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume: isResumed goes false, the receiver is unregistered, the monster and
        // history listeners are cleared, and the current tab is deactivated. Tab position is used
        // as the page, which matches this tab list.
        isResumed = false;
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (monsterHelper != null) {
            monsterHelper.tapListener = null;
            monsterHelper.showListener = null;
        }
        if (historyFragment != null) {
            historyFragment.resultListener = null;
        }
        setTabActive(getTabFragment(currentPage), false);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the location request. The outcome is read from permissionChecker, not
        // from grantResults. When access is granted the map refreshes. When it is not, the map
        // camera moves to GoogleMapManager.DEFAULT_LOCATION at zoom 12 and a snackbar asks for the
        // permission.
        if (requestCode == 1) {
            boolean permissionGranted = permissionChecker.hasLocationAccess();

            if (permissionGranted) {
                // If we have already created the map fragment then refresh the data
                if (mapFragment != null) {
                    mapFragment.refreshData();
                }
            } else {
                // Without location permission, move the map to the default location.
                if (mapFragment != null) {
                    GoogleMap map = mapFragment.getMapState().googleMap;
                    if (map != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                GoogleMapManager.DEFAULT_LOCATION, 12.0F));
                    }
                }
                if (rootView != null) {
                    Snackbar.make(rootView, R.string.please_grant_location_permission,
                            Snackbar.LENGTH_SHORT).show();
                }
            }

            // One analytics event records the outcome under the "welcome_activity" category.
            AnalyticsTracker.INSTANCE.trackEvent("welcome_activity",
                    permissionGranted
                            ? "location_permission_granted"
                            : "location_permission_denied");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isResumed is set first so a pending hideMonsterRunnable can act again. The overlay is
        // then shown or hidden from monsterHelper.shouldShowMonster.
        isResumed = true;
        if (monsterHelper.shouldShowMonster()) {
            monsterHelper.showMonster();
        } else {
            monsterHelper.hideMonster();
        }

        // The activity becomes the tapListener again, and a fresh WelcomeDialogController becomes
        // the showListener, replacing the references onPause cleared.
        monsterHelper.tapListener = this;
        WelcomeDialogController welcomeController = new WelcomeDialogController(this);
        monsterHelper.showListener = welcomeController;
        // Run the new click action right away if the monster is already shown.
        if (monsterHelper.initialized) {
            welcomeController.perform();
        }

        // Register for connectivity changes
        if (connectivityReceiver != null) {
            // CONNECTIVITY_ACTION broadcasts reach connectivityReceiver only between this call and
            // unregisterReceiver in onPause.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }

        // Notify the current page that it is running.
        setTabActive(getTabFragment(currentPage), true);

        // The my-location layer is enabled on each map that is already available, and only while
        // location access is held. A map that is not ready yet is skipped.
        if (permissionChecker.hasLocationAccess()) {
            if (coverageFragment != null) {
                GoogleMap map = coverageFragment.map;
                if (map != null) {
                    //noinspection MissingPermission
                    map.setMyLocationEnabled(true);
                }
            }
            if (mapFragment != null) {
                GoogleMap map = mapFragment.getMapState().googleMap;
                if (map != null) {
                    //noinspection MissingPermission
                    map.setMyLocationEnabled(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item, and a true result means it was
        // handled there.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMonsterTurnedOff() {
        AnalyticsTracker.INSTANCE.trackEvent(
                "monster_visibility",
                "turned_monster_off",
                "using_the_x");
        monsterHelper.hideMonster();
        AppPreferences.getInstance().setMonsterEnabled(false);
    }

    @Override
    public void onMonsterClick() {

        // While the pro dialog preference is false, the click is tracked with the
        // "you_are_all_set_dialog" label. If pro is also enabled, the pro dialog wins and the
        // per-page handling is skipped. Like each dialog below, it runs at once when monsterHelper
        // is initialized and otherwise is only installed as showListener.
        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                        "pref_monster_dialog_pro", false)) {
            AnalyticsTracker.INSTANCE.trackEvent(
                    "main_activity",
                    "clicked_monster",
                    "you_are_all_set_dialog");
            if (AppPreferences.getInstance().isProEnabled()) {
                ProMonsterDialog proDialog = new ProMonsterDialog(this);
                monsterHelper.showListener = proDialog;
                if (monsterHelper.initialized) {
                    proDialog.perform();
                }
                return;
            }
        }

        SpeedTestFragment speedTestFragment;
        // Switches on currentPage, the tab position, to pick the page's dialog. A page whose
        // fragment is not attached does nothing.
        switch (currentPage) {
            case 0:
                speedTestFragment = this.speedTestFragment;
                if (speedTestFragment == null) {
                    return;
                }
                // Checked in order: a visible start button gives the main tip, a fully opaque app
                // list gives the apps tip, and anything else gives the general tip dialog. That
                // dialog is created once on first use and then gets a "got it" primary button with
                // a null listener.
                if (speedTestFragment.startButton.getVisibility() == View.VISIBLE) {
                    AnalyticsTracker.INSTANCE.trackEvent(
                            "speedtest_fragment",
                            "clicked_monster",
                            "show_test_start_dialog");
                    speedTestFragment.showMainTip();
                } else if (speedTestFragment.appRecyclerView != null
                        && speedTestFragment.appRecyclerView.getAlpha() == 1.0F) {
                    AnalyticsTracker.INSTANCE.trackEvent(
                            "speedtest_fragment",
                            "clicked_monster",
                            "show_apps_dialog");
                    speedTestFragment.showAppsTip();
                } else {
                    // Otherwise show the general info dialog.
                    AnalyticsTracker.INSTANCE.trackEvent(
                            "speedtest_fragment",
                            "clicked_monster",
                            "show_general_info_dialog");
                    if (speedTestFragment.tipDialog == null) {
                        speedTestFragment.tipDialog = new MonsterDialog(speedTestFragment.tipManager);
                    }
                    speedTestFragment.tipDialog.setPrimary(speedTestFragment.getString(R.string.got_it), null);
                }
                break;

            case 3:
                if (historyFragment != null) {
                    AnalyticsTracker.INSTANCE.trackEvent(
                            "history_fragment",
                            "clicked_monster",
                            "show_general_info_dialog");
                    HistoryMonsterDialog historyDialog = new HistoryMonsterDialog(this);
                    monsterHelper.showListener = historyDialog;
                    if (monsterHelper.initialized) {
                        historyDialog.perform();
                    }
                }
                break;

            case 2:
                if (coverageFragment != null) {
                    AnalyticsTracker.INSTANCE.trackEvent(
                            "coverage_fragment",
                            "clicked_monster",
                            "show_general_info_dialog");
                    MainMonsterDialog coverageDialog = new MainMonsterDialog(this);
                    monsterHelper.showListener = coverageDialog;
                    if (monsterHelper.initialized) {
                        coverageDialog.perform();
                    }
                }
                break;

            case 1:
                if (mapFragment != null) {
                    AnalyticsTracker.INSTANCE.trackEvent(
                            "map_and_stats_fragment",
                            "clicked_monster",
                            "show_general_info_dialog");
                    DashboardMonsterDialog dashboardDialog = new DashboardMonsterDialog(this);
                    monsterHelper.showListener = dashboardDialog;
                    if (monsterHelper.initialized) {
                        dashboardDialog.perform();
                    }
                }
                break;
        }
    }

    /**
     * Within this class testState only moves from READY to STARTED to FINISHED through the test
     * callbacks.
     */
    public enum TestState {
        READY,
        STARTED,
        FINISHED,
        RUNNING_PING,
        RUNNING_DOWNLOAD,
        RUNNING_UPLOAD
    }

    /**
     * UNKNOWN holds only until onConnectivityChanged gets its first report.
     */
    public enum ConnectionState {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }
}
