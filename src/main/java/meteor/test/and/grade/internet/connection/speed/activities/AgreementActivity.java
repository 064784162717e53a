/*
 * Shows the agreement screen and wires it to an AgreementPresenter, which gets an
 * AgreementController built on the app preferences, the repository and AsyncTask's shared thread
 * pool. The agree and dismiss buttons each get an AgreementClickListener, told apart by the codes
 * 0 and 1. Both agreement texts are parsed from HTML string resources and share one link callback.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chooser.AgreementActivityCallback;
import app.chooser.AgreementClickListener;
import app.chooser.BaseActivity;

import app.common.AnalyticsTracker;
import app.common.AppUtils;

import agreement.AgreementController;
import agreement.AgreementPresenter;
import agreement.AgreementView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import preferences.AppPreferences;

public class AgreementActivity extends BaseActivity implements AgreementView {

    public static final int DEFAULT_VALUE = 0;
    public Button agreeButton;
    public ProgressBar progressBar;

    public AgreementPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the layout
        // inflated below picks it up.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // initialize the controller
        AgreementController controller =
                new AgreementController(
                        AppPreferences.getInstance(),
                        Application.getRepository(),
                        AsyncTask.THREAD_POOL_EXECUTOR);

        // initialize the presenter
        presenter = new AgreementPresenter(this, controller, AnalyticsTracker.INSTANCE);

        // find views
        progressBar = findViewById(R.id.loadingProgress);
        agreeButton = findViewById(R.id.buttonAgree);


        // Code 0 marks the agree button and code 1 (next line) the dismiss button; both listeners
        // get this activity.
        agreeButton.setOnClickListener(new AgreementClickListener(this, 0));
        findViewById(R.id.dismissButton).setOnClickListener(new AgreementClickListener(this, 1));

        // This runs in onCreate, so a recreated activity, for example after rotation, logs the
        // event again.
        presenter.analytics.trackEvent("agreement_activity", "agreement_shown");

        TextView agreementContent = findViewById(R.id.descriptionAgreement);
        // Without LinkMovementMethod the spans in this text are drawn but taps on them do nothing;
        // the second text below needs the same call.
        agreementContent.setMovementMethod(LinkMovementMethod.getInstance());
        // one link callback is shared by both texts
        AgreementActivityCallback linkCallback = new AgreementActivityCallback(this);
        // The string resource is parsed as HTML, then its URL spans go through replaceUrlSpans
        // together with the shared callback.
        agreementContent.setText(AppUtils.replaceUrlSpans(AppUtils.fromHtml(getResources().getString(R.string.gdpr_content)), linkCallback));

        TextView tvGdprPrivacyPolicyTxt = findViewById(R.id.privacyPolicyText);
        tvGdprPrivacyPolicyTxt.setMovementMethod(LinkMovementMethod.getInstance());
        tvGdprPrivacyPolicyTxt.setText(AppUtils.replaceUrlSpans(AppUtils.fromHtml(getResources().getString(R.string.gdpr_privacy_policy_text)), linkCallback));
    }
}
