package listeners;

/**
 * The host of the history list (the list opens a result's details itself).
 */
public interface FragmentListener {
}
