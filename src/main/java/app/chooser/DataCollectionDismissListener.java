/*
 * Dismisses a data-collection bottom sheet on click. If the settings screen was not opened from
 * the GDPR agreement, it also asks the application's data-collection manager to update.
 */
package app.chooser;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class DataCollectionDismissListener implements View.OnClickListener {

    public final SettingsDataCollectionActivity activity;
    public final BottomSheetDialog dialog;

    public DataCollectionDismissListener(SettingsDataCollectionActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed in both cases; only the update call depends on where the screen
        // came from.
        dialog.dismiss();
        // When the screen comes from the GDPR agreement, the update is skipped here.
        if (!activity.fromGdprAgreement) {
            Application.getDataCollectionManager().update();
        }
    }
}
