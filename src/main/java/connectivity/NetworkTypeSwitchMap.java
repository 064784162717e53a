/*
 * Four lookup arrays indexed by NetworkDetails.Generation ordinal, each mapping TWO_G, THREE_G,
 * THREE_POINT5_G and FOUR_G to the numbers 1 to 4. They are filled once, when the class
 * initializes. Slots for any other generation stay 0, so a switch that reads these arrays falls to
 * its default branch for those generations.
 */
package connectivity;

import cellular.NetworkDetails;

// Switch tables keyed by the ordinal of the network generation
public final class NetworkTypeSwitchMap {
    /**
     * Sized from values().length so that every ordinal is a valid index; whatever ordinal FOUR_G
     * has, that slot holds 4.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[NetworkDetails.Generation.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        NetworkDetails.Generation twoG = NetworkDetails.Generation.TWO_G;
        $EnumSwitchMapping$0[twoG.ordinal()] = 1;
        NetworkDetails.Generation threeG = NetworkDetails.Generation.THREE_G;
        $EnumSwitchMapping$0[threeG.ordinal()] = 2;
        NetworkDetails.Generation threePoint5G = NetworkDetails.Generation.THREE_POINT5_G;
        $EnumSwitchMapping$0[threePoint5G.ordinal()] = 3;
        NetworkDetails.Generation fourG = NetworkDetails.Generation.FOUR_G;
        $EnumSwitchMapping$0[fourG.ordinal()] = 4;
        // Each array gets the same four entries, so all four arrays give identical results.
        $EnumSwitchMapping$1 = new int[NetworkDetails.Generation.values().length];
        $EnumSwitchMapping$1[twoG.ordinal()] = 1;
        $EnumSwitchMapping$1[threeG.ordinal()] = 2;
        $EnumSwitchMapping$1[threePoint5G.ordinal()] = 3;
        $EnumSwitchMapping$1[fourG.ordinal()] = 4;
        $EnumSwitchMapping$2 = new int[NetworkDetails.Generation.values().length];
        $EnumSwitchMapping$2[twoG.ordinal()] = 1;
        $EnumSwitchMapping$2[threeG.ordinal()] = 2;
        $EnumSwitchMapping$2[threePoint5G.ordinal()] = 3;
        $EnumSwitchMapping$2[fourG.ordinal()] = 4;
        $EnumSwitchMapping$3 = new int[NetworkDetails.Generation.values().length];
        $EnumSwitchMapping$3[twoG.ordinal()] = 1;
        $EnumSwitchMapping$3[threeG.ordinal()] = 2;
        $EnumSwitchMapping$3[threePoint5G.ordinal()] = 3;
        $EnumSwitchMapping$3[fourG.ordinal()] = 4;
    }
}
