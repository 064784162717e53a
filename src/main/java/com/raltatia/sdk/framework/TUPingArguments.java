/*
 * Builds shell command strings for the system ping tool from an ICMP config, a host, the IP
 * version and an optional TTL. Builder fills in ready-formatted option pieces, each starting with
 * a space, and the two getters join them in a fixed order. The traceroute variant differs only in
 * its count and interval. Formatting uses Locale.ENGLISH, so numbers keep ASCII digits and a dot
 * as the decimal separator.
 */
package com.raltatia.sdk.framework;

import util.ErrorMessageFormatter;

import java.util.Locale;

class TUPingArguments {

    /**
     * Each piece carries its own leading space so the pieces can be joined directly.
     */
    private static final String HOST_ADDRESS = " %s";
    private static final String PING_COUNT_OPTION = " -c %d";
    private static final String PING_INTERVAL_OPTION = " -i %f";
    private static final String PING_SIZE_OPTION = " -s %d";
    private static final String TTL_PARAM = " -t %d";
    private String count;
    private String extraArgument = "";
    private String hostAddress;
    private String interval;
    private String packetSize;
    private String pingApp;
    private String tracerouteInterval;
    private String traceroutePacketCount;
    private String ttl = null;

    public static class Builder {
        /**
         * build returns this same instance, so later setter calls on the Builder change an object
         * that has already been built.
         */
        private TUPingArguments arguments = new TUPingArguments();

        public TUPingArguments build() {
            return this.arguments;
        }

        public String getExtraArgument(String extraParam) {
            // The extra parameter is kept only when it is non-empty and contains a dash, with a
            // space put in front, so -W 2 becomes " -W 2". Otherwise the current extraArgument is
            // returned, which is empty unless it was set earlier. A null parameter throws.
            return (extraParam.equals("") || !extraParam.contains("-")) ? this.arguments.extraArgument : ErrorMessageFormatter.concat(" ", extraParam);
        }

        public Builder setConfig(TTQOSICMPConfig config) {
            this.arguments.count = String.format(Locale.ENGLISH, TUPingArguments.PING_COUNT_OPTION, config.getNumberOfTests());
            this.arguments.traceroutePacketCount = String.format(Locale.ENGLISH, TUPingArguments.PING_COUNT_OPTION, config.getIcmpTracerouteTestCount());
            this.arguments.packetSize = String.format(Locale.ENGLISH, TUPingArguments.PING_SIZE_OPTION, config.getPacketSize());
            // %f prints six decimals, so an interval of 0.2 gives " -i 0.200000".
            this.arguments.interval = String.format(Locale.ENGLISH, TUPingArguments.PING_INTERVAL_OPTION, config.getIntervalInSeconds());
            this.arguments.tracerouteInterval = String.format(Locale.ENGLISH, TUPingArguments.PING_INTERVAL_OPTION, config.getTracerouteIntervalInSeconds());
            this.arguments.extraArgument = getExtraArgument(config.getExtraPingArgument());
            return this;
        }

        public Builder setHost(String inetAddress) {
            this.arguments.hostAddress = String.format(Locale.ENGLISH, TUPingArguments.HOST_ADDRESS, inetAddress);
            return this;
        }

        public Builder setPingVersion(boolean ipv6) {
            // Chooses /system/bin/ping6 for IPv6 and /system/bin/ping otherwise.
            this.arguments.pingApp = String.format(Locale.ENGLISH, "/system/bin/ping%s", ipv6 ? "6" : "");
            return this;
        }

        public Builder setTTL(int ttlValue) {
            this.arguments.ttl = String.format(Locale.ENGLISH, TUPingArguments.TTL_PARAM, ttlValue);
            return this;
        }
    }

    public String getPingCommand() {
        // Fields never set print as null; ttl is the only one left out when unset. With count 5,
        // interval 0.2, size 56 and host h, this gives /system/bin/ping -c 5 -i 0.200000 -s 56 h.
        return this.pingApp + this.count + this.interval + this.packetSize + (this.ttl == null ? "" : this.ttl) + this.extraArgument + this.hostAddress;
    }

    public String getTracerouteCommand() {
        // Same order as getPingCommand, with the traceroute count and interval used in place of
        // the ping ones.
        return this.pingApp + this.traceroutePacketCount + this.tracerouteInterval + this.packetSize + (this.ttl == null ? "" : this.ttl) + this.extraArgument + this.hostAddress;
    }
}
