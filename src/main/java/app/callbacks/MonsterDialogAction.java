package app.callbacks;

/**
 * What the monster does when it is ready or tapped: usually show a hint dialog.
 */
public interface MonsterDialogAction {
    void perform();
}
