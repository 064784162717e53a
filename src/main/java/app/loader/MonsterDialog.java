package app.loader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The mascot's hint bubble, laid over the mascot's container. A button runs its listener and then
 * closes the bubble, unless the listener set suppressClick to keep it open.
 */
public class MonsterDialog {

    /**
     * 0 while the bubble is shown, 1 otherwise.
     */
    public int state = 1;
    public final MonsterView monsterView;
    public View rootView;
    public View contentView;
    public TextView titleView;
    public TextView messageView;
    public LinearLayout extensionLayout;
    public final List<View> extendViews = new ArrayList<>();
    public Button primaryButton;
    public Button secondaryButton;
    public String primaryText;
    public String secondaryText;
    public View.OnClickListener primaryListener;
    public View.OnClickListener secondaryListener;
    public String title;
    public String message;
    public boolean suppressClick = false;
    public View owner;

    public MonsterDialog(MonsterView monsterView) {
        this.monsterView = monsterView;
        buildViews();
    }

    /**
     * Needs the mascot's container; until it has one the bubble cannot show.
     */
    private void buildViews() {
        if (rootView != null || monsterView == null || monsterView.container == null) {
            return;
        }
        ViewGroup container = monsterView.container;
        rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.monster_dialog, container, false);
        rootView.setVisibility(View.GONE);
        container.addView(rootView);
        contentView = rootView.findViewById(R.id.monsterDialogContent);
        titleView = rootView.findViewById(R.id.monsterDialogTitle);
        messageView = rootView.findViewById(R.id.monsterDialogMessage);
        extensionLayout = rootView.findViewById(R.id.layoutExtension);
        primaryButton = rootView.findViewById(R.id.monsterDialogPrimary);
        secondaryButton = rootView.findViewById(R.id.monsterDialogSecondary);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(primaryListener, v);
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(secondaryListener, v);
            }
        });
    }

    private void onButtonClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        if (suppressClick) {
            suppressClick = false;
            return;
        }
        hide();
    }

    public void setPrimary(String text, View.OnClickListener listener) {
        primaryText = text;
        primaryListener = listener;
        if (primaryButton != null) {
            primaryButton.setText(text);
            primaryButton.setEnabled(true);
        }
    }

    public void setSecondary(String text, View.OnClickListener listener) {
        secondaryText = text;
        secondaryListener = listener;
        if (secondaryButton != null) {
            secondaryButton.setText(text);
            secondaryButton.setVisibility(View.VISIBLE);
        }
    }

    public void show(String title, String message, int mode) {
        this.title = title;
        this.message = message;
        display(mode);
    }

    /**
     * Shows the bubble with a view below the message, in place of earlier extra views.
     */
    public void showWithView(String title, String message, View view) {
        clearExtraViews();
        extendViews.add(view);
        show(title, message, 0);
    }

    /**
     * Mode 0 fades the bubble in; any other mode shows it at once.
     */
    public void display(int mode) {
        buildViews();
        if (rootView == null) {
            return;
        }
        titleView.setText(title);
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        for (View view : extendViews) {
            if (view.getParent() == null) {
                extensionLayout.addView(view);
            }
        }
        primaryButton.setText(primaryText);
        secondaryButton.setText(secondaryText);
        secondaryButton.setVisibility(secondaryListener == null ? View.GONE : View.VISIBLE);
        rootView.bringToFront();
        rootView.setVisibility(View.VISIBLE);
        if (mode == 0) {
            rootView.setAlpha(0f);
            rootView.animate().alpha(1f).setDuration(200).start();
        }
        state = 0;
        monsterView.dialog = this;
        monsterView.hideBadge();
    }

    public void clearExtraViews() {
        for (View view : extendViews) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        extendViews.clear();
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        state = 1;
        // The next hint starts with the plain buttons and no extra views again.
        secondaryListener = null;
        clearExtraViews();
    }
}
