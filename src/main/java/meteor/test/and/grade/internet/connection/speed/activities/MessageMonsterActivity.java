package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.chooser.BaseActivity;
import app.chooser.RatingStarClickListener;
import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The feedback screen: a star rating (carried over from the rating dialog) and a message that is
 * handed to the user's mail app. With INTENT_ACTION_REQUEST_MORE_APPS it asks which apps to add.
 */
public class MessageMonsterActivity extends BaseActivity {

    public int ratingValue = 0;
    public ImageButton[] ratingStars = new ImageButton[5];
    public boolean requestMoreApps;
    public EditText messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);
        requestMoreApps = getIntent().hasExtra("INTENT_ACTION_REQUEST_MORE_APPS");
        messageText = findViewById(R.id.etMessage);

        int[] ids = {R.id.messageStar1, R.id.messageStar2, R.id.messageStar3, R.id.messageStar4,
                R.id.messageStar5};
        for (int i = 0; i < ids.length; i++) {
            ratingStars[i] = findViewById(ids[i]);
            ratingStars[i].setOnClickListener(new RatingStarClickListener(this, i + 1));
        }
        int rating = getIntent().getIntExtra("RATING_VALUE", 0);
        if (rating > 0) {
            new RatingStarClickListener(this, rating).onClick(ratingStars[rating - 1]);
        }
        if (requestMoreApps) {
            ((TextView) findViewById(R.id.tvMessageTitle)).setText(R.string.message_monster_request_apps_title);
            findViewById(R.id.messageStars).setVisibility(View.GONE);
        }

        findViewById(R.id.btSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    public final void sendMessage() {
        String message = messageText.getText().toString();
        if (message.isEmpty()) {
            messageText.setError(getString(R.string.please_write_something));
            return;
        }
        AnalyticsTracker.INSTANCE.trackEvent("message_monster_activity", "monster_message_sent", "rate", ratingValue);
        String subject = requestMoreApps ? getString(R.string.message_monster_request_apps_subject)
                : getString(R.string.message_monster_subject, ratingValue);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getString(R.string.message_monster_send)));
        finish();
    }
}
