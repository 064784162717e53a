package tabs;

/**
 * A tab of the main screen: its title and the page it shows.
 */
public class TabItem {
    public final String name;
    public final int page;

    public TabItem(String name, int page) {
        this.name = name;
        this.page = page;
    }
}
