package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.callbacks.AnimationCallback;
import app.callbacks.ChooserCallbacks;
import app.chooser.AppChooserDialogListener;
import app.chooser.AppChooserMonsterDialog;
import app.chooser.AppChooserRefreshTask;
import app.chooser.BaseActivity;
import app.chooser.RequestMoreAppsListener;
import app.chooser.TestAppPerformanceListener;
import app.db.AppChoiceDao;
import app.loader.MonsterDialog;
import app.loader.MonsterView;
import entity.AppSlotEntry;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.AppInfo;
import preferences.AppPreferences;

/**
 * Picks the apps that are rated after each test: the chosen apps sit in slots on top, the others in
 * a grid below. Tapping a grid app moves it into a free slot, tapping a slot moves its app back.
 * The choice is stored in app_choice when the screen closes; result 2 asks for a new test, result
 * 1 tells that the choice changed.
 */
public class AppChooserActivity extends BaseActivity implements ChooserCallbacks {
    public static final int MAX_CHOSEN = 6;
    public static final int RESULT_CHANGED = 1;
    public static final int RESULT_TEST = 2;

    public MonsterDialog dataSource;
    public MonsterView appLoader;
    public final Handler handler = new Handler();
    public List<AppInfo> allApps;
    public Collection<AppInfo> initialChosen;
    public AppTile draggedTile;
    public final List<AppTile> tiles = new ArrayList<>();
    public GridLayout grid;

    // Shows the chooser hint, scheduled by AppChooserDialogListener
    public final Runnable loaderRefresh = new Runnable() {
        @Override
        public void run() {
            new AppChooserMonsterDialog(AppChooserActivity.this).perform();
        }
    };

    /** One slot of the chosen apps. */
    public static class AppTile {
        public final AppChooserActivity owner;
        public final View view;
        public AppInfo app;

        public AppTile(AppChooserActivity owner, View view) {
            this.owner = owner;
            this.view = view;
        }

        public void bindApp(AppInfo app) {
            this.app = app;
            ImageView icon = view.findViewById(R.id.ivAppLogo);
            TextView name = view.findViewById(R.id.appName);
            if (app == null) {
                icon.setImageResource(R.drawable.ic_add_app);
                name.setText("");
            } else {
                icon.setImageResource(app.entry.getIconResId(owner));
                name.setText(app.entry.appName);
            }
        }

        /** A chosen slot is shown at full strength, an empty one faded. */
        public void markChosen(AppInfo app) {
            view.setAlpha(app == null ? 0.4f : 1f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_chooser_title);

        allApps = Application.getPerformanceConfigLoader().buildResults();
        List<AppInfo> chosen = new ArrayList<>();
        for (AppInfo app : allApps) {
            if (app.available && app.score != -1) {
                chosen.add(app);
            }
        }
        Collections.sort(chosen, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return Integer.compare(a.score, b.score);
            }
        });
        initialChosen = new ArrayList<>(chosen);

        LinearLayout slots = findViewById(R.id.layoutChosen);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < MAX_CHOSEN; i++) {
            View view = inflater.inflate(R.layout.fragment_speedtest_app_row, slots, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            slots.addView(view);
            final AppTile tile = new AppTile(this, view);
            tile.bindApp(i < chosen.size() ? chosen.get(i) : null);
            tile.markChosen(tile.app);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTile(tile);
                }
            });
            tiles.add(tile);
        }
        grid = findViewById(R.id.gridApps);
        handler.post(new AppChooserRefreshTask(this));

        findViewById(R.id.btRequestMoreApps).setOnClickListener(new RequestMoreAppsListener(this));
        findViewById(R.id.btTestAppPerformance).setOnClickListener(new TestAppPerformanceListener(this));

        appLoader = new MonsterView();
        appLoader.attachToContainer((ViewGroup) findViewById(R.id.appChooserRoot));
    }

    @Override
    protected void onResume() {
        super.onResume();
        appLoader.tapListener = this;
        AppChooserDialogListener listener = new AppChooserDialogListener(this);
        appLoader.showListener = listener;
        if (appLoader.initialized) {
            listener.perform();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(loaderRefresh);
        appLoader.tapListener = null;
        appLoader.clearShowListener(null);
    }

    /** Adds a grid tile for the app; tapping it moves the app into the first free slot. */
    public static void addTileToGrid(final AppChooserActivity activity, final AppInfo app) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.fragment_speedtest_app_row, activity.grid, false);
        ((ImageView) view.findViewById(R.id.ivAppLogo)).setImageResource(app.entry.getIconResId(activity));
        ((TextView) view.findViewById(R.id.appName)).setText(app.entry.appName);
        view.setTag(app);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.chooseApp(app, view);
            }
        });
        activity.grid.addView(view);
    }

    public void chooseApp(AppInfo app, View gridView) {
        for (AppTile tile : tiles) {
            if (tile.app == null) {
                grid.removeView(gridView);
                tile.bindApp(app);
                tile.markChosen(app);
                tile.view.setVisibility(View.INVISIBLE);
                View copy = floatingCopy(tile);
                animateCopy(copy, tile, 0f, 1f, new AppChooserRevealAction(tile, copy));
                return;
            }
        }
    }

    public void dismissTile(AppTile tile) {
        if (tile.app == null) {
            return;
        }
        draggedTile = tile;
        View copy = floatingCopy(tile);
        animateCopy(copy, tile, 1f, 0f, new AppChooserDismissAction(tile, copy));
    }

    /** A copy of the slot's icon that flies while the slot changes. */
    private View floatingCopy(AppTile tile) {
        ImageView copy = new ImageView(this);
        copy.setImageDrawable(((ImageView) tile.view.findViewById(R.id.ivAppLogo)).getDrawable());
        ViewGroup root = findViewById(R.id.appChooserRoot);
        root.addView(copy, new ViewGroup.LayoutParams(tile.view.getWidth() / 2 + 1, tile.view.getWidth() / 2 + 1));
        copy.setX(tile.view.getX());
        copy.setY(grid.getY());
        return copy;
    }

    private void animateCopy(View copy, AppTile tile, float fromAlpha, float toAlpha, final AnimationCallback callback) {
        copy.setAlpha(fromAlpha);
        float targetY = toAlpha > 0 ? ((View) tile.view.getParent()).getY() : grid.getY();
        copy.animate().alpha(toAlpha).y(targetY).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                callback.onAnimationEnd();
            }
        }).start();
    }

    /** Stores the chosen apps in slot order and closes; with startTest the caller runs a test. */
    public void saveSelectionAndFinish(boolean startTest) {
        AppChoiceDao dao = SpeedTestDatabase.getInstance(this).appChoiceDao();
        List<AppInfo> chosen = new ArrayList<>();
        dao.deleteAll();
        for (AppTile tile : tiles) {
            if (tile.app != null) {
                dao.insert(new AppSlotEntry(tile.app.entry.appName, chosen.size()));
                chosen.add(tile.app);
            }
        }
        if (startTest) {
            setResult(RESULT_TEST);
        } else if (!chosen.equals(new ArrayList<>(initialChosen))) {
            setResult(RESULT_CHANGED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        saveSelectionAndFinish(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        saveSelectionAndFinish(false);
        return true;
    }

    @Override
    public void onMonsterClick() {
        new AppChooserMonsterDialog(this).perform();
    }

    @Override
    public void onMonsterTurnedOff() {
        appLoader.hideMonster();
        AppPreferences.getInstance().setMonsterEnabled(false);
    }
}
