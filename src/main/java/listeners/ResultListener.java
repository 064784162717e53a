package listeners;

/**
 * Told when the user picks a rating in the rate dialog.
 */
public interface ResultListener {
    void onDialogDismissed(int rating);
}
