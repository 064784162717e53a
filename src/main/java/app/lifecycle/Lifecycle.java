package app.lifecycle;

/**
 * Hooks of a main-screen tab: MainActivity calls them in pairs when the tab becomes the active
 * page (and the activity runs) and when it stops being it.
 */
public interface Lifecycle {
    void onTabActivated();
    void onTabDeactivated();
}
