/*
 * Adds a grid tile for every app in activity.allApps that is not in activity.initialChosen,
 * passing each one to AppChooserActivity.addTileToGrid.
 */
package app.chooser;

import java.util.ArrayList;
import java.util.List;

import model.AppInfo;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserRefreshTask implements Runnable {

    public final AppChooserActivity activity;

    public AppChooserRefreshTask(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The loop runs over a copy, so changes to activity.allApps during the loop do not alter
        // this pass.
        List<AppInfo> allApps = new ArrayList<>(activity.allApps);
        for (AppInfo app : allApps) {
            // Membership depends on AppInfo equality, so an app counts as chosen only if an equal
            // object is in initialChosen.
            if (!activity.initialChosen.contains(app)) {
                AppChooserActivity.addTileToGrid(activity, app);
            }
        }
    }
}
