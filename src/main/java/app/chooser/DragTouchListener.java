package app.chooser;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Lets the touched view follow the finger in screen coordinates.
 */
public class DragTouchListener implements View.OnTouchListener {

    public DragTouchListener(AppChooserActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionN = event.getAction();
        // Only ACTION_DOWN (0) and ACTION_MOVE (2) move the view
        if (actionN != 0) {
            if (actionN != 2) {
                // Other actions are consumed without moving the view.
                return true;
            }
        }
        float x = event.getRawX();
        View view = v;
        // Raw coordinates are screen-based, so the view's top-left corner lands on the touch
        // point.
        view.setX(x);
        view.setY(event.getRawY());
        return true;
    }
}
