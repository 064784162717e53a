/*
 * Shows one app's expected performance card for a speed test result. The card has the app name,
 * its icon, an overall rating label whose text and colours follow the rating, and a grid with one
 * rated cell for each activity the app lists. onCreateView binds the header and, when no result
 * was handed in, falls back to the last stored test. It then calls populateGrid, which rates the
 * activities, shapes the grid and fills it in a posted task once the grid has a width.
 * performanceSummary is read in onCreateView, so it has to be set before the view is created. The
 * hosting context is cast to FragmentHost.
 */
package speedtest2;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import app.common.AppUtils;
import app.common.Logger;
import app.common.ResourceIdCache;
import app.common.ThemeColors;
import app.performance.AppEntry;
import app.performance.PerformanceRating;
import listeners.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

public class AppPerformanceFragment extends Fragment {

  /**
   * Suffix of the transition names of the logo and the name.
   */
  public int position = -1;

  /**
   * Data for this fragment.
   */
  public AppEntry performanceSummary;

  /**
   * Test result the activities are rated against; when it is still null at view creation,
   * onCreateView replaces it with the last stored test.
   */
  public SpeedTestResult result;

  /**
   * The grid displaying the performance in individual activities.
   */
  public GridLayout performancesGrid;

  /**
   * Grid column count chosen by populateGrid; it also divides the grid width into equal cell
   * widths.
   */
  public int columnCount;

  /**
   * Grid row count chosen by populateGrid; the overflow check multiplies cell height and margins
   * by it and divides the grid height by it.
   */
  public int rowCount;

  /**
   * Converts 8 dp to pixels for the fragment's context; used as each cell's top margin and,
   * doubled, as the per-row margin in the overflow check.
   */
  public static int getMargin(AppPerformanceFragment fragment) {
    return AppUtils.dpToPx(fragment.getContext(), 8);
  }

  /**
   * Rebuilds the activity grid inside the given view: rates the activities, clears old cells, sets
   * the grid shape, then inflates and sizes one cell per rating on a posted task.
   */
  public final void populateGrid(View view) {
    // Rate every activity of the app against the result
    final Map<AppEntry.ActivityRequirement, PerformanceRating> ratings;
    // Ratings stay null when there is no result to rate against.
    if (result == null) {
      ratings = null;
    } else {
      ratings = new HashMap<>();
      for (AppEntry.ActivityRequirement requirement : performanceSummary.activities) {
        // Every activity's requirements are rated against the same result, keyed by the
        // requirement object.
        ratings.put(requirement, AppEntry.ratingFor(requirement.requirements, result));
      }
    }

    final GridLayout grid = view.findViewById(R.id.activityPerformancesGridLayout);
    // Old cells are removed first so that repeated calls do not stack cells.
    grid.removeAllViews();
    grid.destroyDrawingCache();

    // Shape from the rating count n: 2 columns when n > 1, and (n + 1) / 2 rows rounded down. For
    // example, n = 3 gives 2 x 2 with one empty slot, n = 5 gives 2 columns by 3 rows, and n = 1
    // gives 1 x 1.
    columnCount = ratings.keySet().size() > 1 ? 2 : 1;
    rowCount = (ratings.keySet().size() + 1) / 2;
    // Exactly two ratings are stacked in one column of two rows instead of side by side.
    if (ratings.keySet().size() == 2) {
      columnCount = 1;
      rowCount = 2;
    }

    grid.setColumnCount(columnCount);
    grid.setRowCount(rowCount);

    // Cells are built in a posted task so the grid has been measured and getWidth returns its
    // laid-out width when cell widths are computed.
    grid.post(new Runnable() {
      @Override
      public void run() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Cells follow the iteration order of the HashMap keys, which need not match the order of
        // the app's activity list.
        for (AppEntry.ActivityRequirement requirement : ratings.keySet()) {
          final LinearLayout layout
                  = (LinearLayout) inflater.inflate(R.layout.app_performance_single_activity, null);
          final CircularTextView view =
                  layout.findViewById(R.id.ctvPerformance);
          final TextView textView = layout.findViewById(R.id.tvActivity_name);
          view.setPerformance(ratings.get(requirement));
          view.setStyle(true);

          // Bind the localized text.
          final int resourceId = ResourceIdCache.getResourceId(requirement.key.toLowerCase(), String.class, getContext());
          // A value below 1 means no string resource was found for the lowercased key, so the raw
          // key is shown instead.
          if (resourceId < 1) {
            textView.setText(requirement.key);
          } else {
            textView.setText(resourceId);
          }

          // Add the views to the grid
          grid.addView(layout);
          // Modify parameters after adding to grid
          final GridLayout.LayoutParams params = (GridLayout.LayoutParams) layout.getLayoutParams();
          // Every cell gets an equal share of the grid width, e.g. 1000 px over 2 columns gives
          // 500 px. The params are edited after addView because the grid assigns them there.
          params.width = grid.getWidth() / columnCount;
          params.height = GridLayout.LayoutParams.WRAP_CONTENT;
          params.bottomMargin = AppUtils.dpToPx(getContext(), 8);
          params.topMargin = getMargin(AppPerformanceFragment.this);

          layout.setLayoutParams(params);
          layout.invalidate();

          // Verify layouting is finished.
          final int finalHeight = performancesGrid.getHeight();
          // The overflow check is registered only when the grid already has a height; with a
          // height of 0 the cell keeps its wrap-content size.
          if (finalHeight > 0) {
            performancesGrid.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                              // Function to cut off the parameters if the layout overflows the bottom of the container
                              @Override
                              public void onGlobalLayout() {
                                // The listener removes itself so it runs only on the next layout
                                // pass; one such listener is registered per cell.
                                performancesGrid
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                // Needed height is rows times (cell height plus top and bottom
                                // margin), e.g. 2 rows of 100 px cells with 24 px margins need 2 x
                                // 100 + 2 x 48 = 296 px.
                                final int totalHeight =
                                        (layout.getHeight() * rowCount) + ((getMargin(AppPerformanceFragment.this)
                                                * 2) * rowCount);
                                // When that exceeds the grid height, each cell is squeezed to an
                                // equal share and its margins dropped, e.g. a 250 px grid gives
                                // 125 px cells for 2 rows.
                                if (totalHeight > finalHeight) {
                                  // Reset the height and margins
                                  params.height = finalHeight / rowCount;
                                  params.bottomMargin = 0;
                                  params.topMargin = 0;
                                  layout.setLayoutParams(params);
                                  layout.invalidate();
                                }
                              }
                            });
          }
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_app_performance, container, false);

    // The card rates the last stored test when it was not handed one.
    if (result == null) {
      result = SpeedTestDatabase.getInstance(getContext()).speedTestDao().findLast();
    }

    // Any NullPointerException raised while binding is logged and the rest of the block skipped;
    // the transition names and the host attach below still run.
    try {
      performancesGrid = view.findViewById(R.id.activityPerformancesGridLayout);

      TextView expectedPerformanceText = view.findViewById(R.id.tvExpected_performance_title);
      TextView appNameView = view.findViewById(R.id.tvName);
      TextView performanceLabel = view.findViewById(R.id.tvExpected_performance_value);

      // Colour kept for the ratings that the switch does not recolour.
      int textColor = R.color.circular_text_view_color1;
      appNameView.setText(performanceSummary.appName);
      final PerformanceRating rating = performanceSummary.getRating(result);

      // Rating values map to labels: 0 is awesome and 4 is rocket, each with its own colour, 1 is
      // very good and 2 is good. Every other value, 3 included, shows poor in the default colour.
      switch (rating.getValue()) {
        case 0:
          textColor = R.color.circular_text_view_color4;
          performanceLabel.setText(getContext().getResources().getString(R.string.result_awesome));
          break;
        case 1:
          performanceLabel.setText(getContext().getResources().getString(R.string.result_very_good));
          break;
        case 2:
          performanceLabel.setText(getContext().getResources().getString(R.string.result_good));
          break;
        case 4:
          textColor = R.color.circular_text_view_color5;
          performanceLabel.setText(getContext().getResources().getString(R.string.result_rocket));
          break;
        default:
          performanceLabel.setText(getContext().getResources().getString(R.string.result_poor));
          break;
      }
      // Name, label and title all share the colour chosen by the rating.
      performanceLabel.setTextColor(getResources().getColor(textColor));
      appNameView.setTextColor(getResources().getColor(textColor));
      expectedPerformanceText.setTextColor(getResources().getColor(textColor));

      int iconResId = this.performanceSummary.getIconResId(getContext());
      ((ImageView) view.findViewById(R.id.ivAppLogo))
              .setImageResource(iconResId);
      Drawable matte = view.findViewById(R.id.appInfoContainer).getBackground();
      // The card background is tinted with the rating's theme colour; SRC_ATOP keeps the
      // drawable's shape and replaces its colour.
      int matteColor = ThemeColors.INSTANCE.getColorForPerformance(rating);
      // BlendModeColorFilter is used from Android Q on, and the PorterDuff overload on older
      // versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        matte.setColorFilter(
                new BlendModeColorFilter(matteColor, BlendMode.SRC_ATOP));
      } else {
        matte.setColorFilter(matteColor, PorterDuff.Mode.SRC_ATOP);
      }

      // The grid is filled only after the header is bound, against the same result.
      populateGrid(view);
    } catch (NullPointerException e) {
      Logger.log("AppPerformanceFragment", e);
    }

    // The position suffix gives each card's icon and name distinct transition names;
    // setTransitionName exists from Lollipop on.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      view.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + position);
      view.findViewById(R.id.tvName).setTransitionName("Name_" + position);
    }
    // Attach this fragment.
    ((FragmentHost) getContext()).onFragmentAttached(this);
    return view;
  }
}
