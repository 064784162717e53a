/*
 * Handles the two buttons of the agreement screen, with the constructor's action code choosing the
 * behaviour. Action 0 accepts the agreement. It records analytics and works out whether to
 * prefetch from the stored data-collection choice. It then swaps the button for a progress bar,
 * marks the agreement as seen and queues an AgreementTask on the controller's executor. Last, it
 * starts MainActivity and finishes the agreement screen. Any other action code acts like the back
 * key.
 */
package app.chooser;

import android.view.View;

import agreement.AgreementController;
import agreement.AgreementPresenter;
import agreement.AgreementTask;
import app.common.AppUtils;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class AgreementClickListener implements View.OnClickListener {

    public final int action;
    public final AgreementActivity activity;

    public AgreementClickListener(AgreementActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 is treated as acceptance; every other value, such as 1, falls through to
        // onBackPressed.
        switch(action) {
            case 0:
                AgreementPresenter controller = activity.presenter;
                controller.analytics.trackEvent("agreement_activity", "agreed");
                // Without a stored choice data collection counts as enabled
                boolean prefetch = true;
                if (controller.agreement.hasDataCollectionChoice()) {
                    prefetch = controller.agreement.isDataCollectionEnabled();
                }
                AgreementActivity view = (AgreementActivity) controller.view;
                // The listener is removed and the button hidden before the task is queued, so a
                // second tap cannot queue another AgreementTask.
                view.agreeButton.setOnClickListener(null);
                view.agreeButton.setVisibility(View.GONE);
                view.progressBar.setVisibility(View.VISIBLE);
                // The seen flag is written with apply(), which saves in the background; it is set
                // before the task runs, so it holds even if the task is still working when the
                // screen closes.
                controller.agreement.preferences.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();
                AgreementController agreement = controller.agreement;
                agreement.executor.execute(new AgreementTask(agreement, prefetch));
                // Each case traced: not from settings always logs the agreement event; from
                // settings with a stored disabled choice logs the disabled event; with a stored
                // enabled choice nothing is logged; with no stored choice the kept-enabled event
                // is logged.
                if (!controller.openedFromSettings) {
                    controller.analytics.trackEvent("agreement_activity", "data_collection_enabled_with_agreement");
                } else if (controller.agreement.hasDataCollectionChoice()) {
                    if (!controller.agreement.isDataCollectionEnabled()) {
                        controller.analytics.trackEvent("agreement_activity", "data_collection_disabled_from_settings");
                    }
                } else {
                    controller.analytics.trackEvent("agreement_activity", "data_collection_kept_enabled_from_settings");
                }
                AgreementActivity agreementActivity = (AgreementActivity) controller.view;
                AppUtils.startActivityWithAnimation(agreementActivity, MainActivity.createIntent(agreementActivity), true);
                // Finishing after the start removes the agreement screen from the back stack, so
                // back from MainActivity does not return here.
                agreementActivity.finish();
                break;
            default:
                activity.onBackPressed();
                break;
        }
    }
}
