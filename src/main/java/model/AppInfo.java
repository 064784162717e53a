package model;

import app.db.AppChoiceDao;
import app.performance.AppEntry;
import entity.AppSlotEntry;

/**
 * An app of the performance config and whether the user chose it (app_choice): score is its
 * position in the chosen list, -1 when it is not chosen.
 */
public class AppInfo {
    public final AppEntry entry;
    public final boolean available;
    public final int score;

    public AppInfo(AppEntry entry, AppChoiceDao choices) {
        this.entry = entry;
        AppSlotEntry choice = entry.appName != null ? choices.findByName(entry.appName) : null;
        this.available = choice != null;
        this.score = choice != null ? choice.position : -1;
    }
}
