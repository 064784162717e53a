package app.chooser;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Lets the touched view follow the finger in screen coordinates.
 */
public class DragTouchListener implements View.OnTouchListener {

    private float dX;
    private float dY;

    public DragTouchListener(AppChooserActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN and ACTION_MOVE move the view
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                // Other actions are consumed without moving the view.
                return true;
            }
        }
        float x = event.getRawX();
        if (action == MotionEvent.ACTION_DOWN) {
            dX = v.getX() - x;
            dY = v.getY() - event.getRawY();
        }
        // Raw coordinates are screen-based; the offset taken on ACTION_DOWN keeps the view
        // under the finger.
        v.setX(x + dX);
        v.setY(event.getRawY() + dY);
        return true;
    }
}
