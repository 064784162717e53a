package agreement;

import app.common.AnalyticsTracker;

/**
 * Presenter of the agreement screen.
 */
public class AgreementPresenter {

    public final AgreementView view;
    public final AgreementController agreement;
    public final AnalyticsTracker analytics;
    /** Set when the user went from the agreement to the data-collection settings. */
    public boolean openedFromSettings;

    public AgreementPresenter(AgreementView view, AgreementController agreement, AnalyticsTracker analytics) {
        this.view = view;
        this.agreement = agreement;
        this.analytics = analytics;
    }
}
