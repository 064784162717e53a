package app.callbacks;

/**
 * The screen that shows the monster: told when it is tapped and when it is dragged to the trash.
 */
public interface ChooserCallbacks {
    void onMonsterClick();

    void onMonsterTurnedOff();
}
