package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import agreement.DataCollectionManager;
import app.chooser.BaseActivity;
import app.chooser.DataCollectionDismissListener;
import app.chooser.PrivacyLinkListener;
import app.common.AnalyticsTracker;
import app.common.AppUtils;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The data-collection choice, as a bottom sheet. Opened from the agreement, it only stores the
 * choice (Agree applies it); opened on its own, Done applies it at once.
 */
public class SettingsDataCollectionActivity extends BaseActivity {

    public static final String EXTRAS_FROM_GDPR_AGREEMENT = "EXTRAS_FROM_GDPR_AGREEMENT";
    public static final String EXTRAS_GDPR_STATE = "EXTRAS_GDPR_STATE";

    public boolean fromGdprAgreement;
    public BottomSheetDialog dialog;
    public SwitchCompat dataCollectionSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        final DataCollectionManager manager = Application.getDataCollectionManager();
        fromGdprAgreement = getIntent().getBooleanExtra(EXTRAS_FROM_GDPR_AGREEMENT, false);
        boolean enabled = getIntent().getBooleanExtra(EXTRAS_GDPR_STATE, manager.isEnabled());

        dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_sheet_data_collection);
        dataCollectionSwitch = dialog.findViewById(R.id.swDataCollection);
        dataCollectionSwitch.setChecked(enabled);
        dataCollectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manager.setChoice(isChecked);
            }
        });

        TextView privacyText = dialog.findViewById(R.id.tvPrivacyPolicy);
        privacyText.setText(AppUtils.fromHtml(getString(R.string.data_collection_privacy)));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setOnClickListener(new PrivacyLinkListener(this));

        dialog.findViewById(R.id.btDone).setOnClickListener(new DataCollectionDismissListener(this, dialog));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
        AnalyticsTracker.INSTANCE.reportScreenView(this, "settings_data_collection_activity");
    }
}
