package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A chosen app and its position in the list: a row of table app_choice.
 */
@Entity(tableName = "app_choice")
public class AppSlotEntry {
    @PrimaryKey
    @NonNull
    public String name;
    public int position;

    public AppSlotEntry(@NonNull String name, int position) {
        this.name = name;
        this.position = position;
    }
}
