/*
 * Data access for app_choice rows that pair a name with a position.
 */
package app.db;

import entity.AppSlotEntry;

public interface AppChoiceDao {
    void deleteAll();

    AppSlotEntry findByName(String name);

    long insert(AppSlotEntry appSlotEntry);
}
