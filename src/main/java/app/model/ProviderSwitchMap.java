/*
 * Gives each of the eight listed HostingProvider constants a fixed number from 1 to 8 by ordinal,
 * filled once at class initialization; any other constant keeps 0 in the table.
 */
package app.model;

public final class ProviderSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[HostingProvider.values().length];

    static {
        $EnumSwitchMapping$0[HostingProvider.YOUTUBE.ordinal()] = 1;
        $EnumSwitchMapping$0[HostingProvider.RALTATIA.ordinal()] = 2;
        $EnumSwitchMapping$0[HostingProvider.FACEBOOK.ordinal()] = 3;
        $EnumSwitchMapping$0[HostingProvider.NETFLIX.ordinal()] = 4;
        $EnumSwitchMapping$0[HostingProvider.CLOUDFRONT.ordinal()] = 5;
        $EnumSwitchMapping$0[HostingProvider.CLOUDFLARE.ordinal()] = 6;
        $EnumSwitchMapping$0[HostingProvider.GOOGLECLOUD.ordinal()] = 7;
        $EnumSwitchMapping$0[HostingProvider.AKAMAI.ordinal()] = 8;
    }
}
