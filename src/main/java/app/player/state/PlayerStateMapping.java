/*
 * Two tables indexed by PlaybackState ordinal, filled once when the class loads. Both map IDLE,
 * BUFFERING, READY, ENDED and UNKNOWN to 1 through 5 in that order, and any constant not listed
 * stays 0. Indexing by ordinal keeps each constant on its number even if the enum's order changes.
 */
package app.player.state;

import app.model.PlaybackState;

public final class PlayerStateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[PlaybackState.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        PlaybackState idle = PlaybackState.IDLE;
        $EnumSwitchMapping$0[idle.ordinal()] = 1;
        PlaybackState buffering = PlaybackState.BUFFERING;
        $EnumSwitchMapping$0[buffering.ordinal()] = 2;
        PlaybackState ready = PlaybackState.READY;
        $EnumSwitchMapping$0[ready.ordinal()] = 3;
        PlaybackState ended = PlaybackState.ENDED;
        $EnumSwitchMapping$0[ended.ordinal()] = 4;
        PlaybackState unknown = PlaybackState.UNKNOWN;
        $EnumSwitchMapping$0[unknown.ordinal()] = 5;
        // Same length and contents as the first table.
        $EnumSwitchMapping$1 = new int[PlaybackState.values().length];
        $EnumSwitchMapping$1[idle.ordinal()] = 1;
        $EnumSwitchMapping$1[buffering.ordinal()] = 2;
        $EnumSwitchMapping$1[ready.ordinal()] = 3;
        $EnumSwitchMapping$1[ended.ordinal()] = 4;
        $EnumSwitchMapping$1[unknown.ordinal()] = 5;
    }
}
