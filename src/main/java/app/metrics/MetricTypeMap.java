/*
 * Maps each listed VideoTestType constant, by ordinal, to a fixed case number from 1 to 23, giving
 * each a dense int that does not depend on where it sits in the enum.
 */
package app.metrics;

import videotest.VideoTestType;

public final class MetricTypeMap {
  /**
   * Sized by the enum's current constant count; a constant not assigned below keeps the default 0,
   * which matches none of the numbers 1 to 23.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[VideoTestType.values().length];

  static {
    // Filled once at class initialization from live ordinals, so reordering the enum moves the
    // indexes but not the number each constant maps to; DOWNLOAD_SPEED, for example, always maps
    // to 1.
    $EnumSwitchMapping$0[VideoTestType.DOWNLOAD_SPEED.ordinal()] = 1;
    $EnumSwitchMapping$0[VideoTestType.UPLOAD_SPEED.ordinal()] = 2;
    $EnumSwitchMapping$0[VideoTestType.NEW_VIDEO.ordinal()] = 3;
    $EnumSwitchMapping$0[VideoTestType.VIDEO.ordinal()] = 4;
    $EnumSwitchMapping$0[VideoTestType.LATENCY.ordinal()] = 5;
    $EnumSwitchMapping$0[VideoTestType.CORE.ordinal()] = 6;
    $EnumSwitchMapping$0[VideoTestType.DAILY.ordinal()] = 7;
    $EnumSwitchMapping$0[VideoTestType.UDP.ordinal()] = 8;
    $EnumSwitchMapping$0[VideoTestType.PUBLIC_IP.ordinal()] = 9;
    $EnumSwitchMapping$0[VideoTestType.REFLECTION.ordinal()] = 10;
    $EnumSwitchMapping$0[VideoTestType.TRACEROUTE.ordinal()] = 11;
    $EnumSwitchMapping$0[VideoTestType.UDP_PLUS.ordinal()] = 12;
    $EnumSwitchMapping$0[VideoTestType.SCHEDULER_INFO.ordinal()] = 13;
    $EnumSwitchMapping$0[VideoTestType.UPDATE_CONFIG.ordinal()] = 14;
    $EnumSwitchMapping$0[VideoTestType.VALID_LOCATION.ordinal()] = 15;
    $EnumSwitchMapping$0[VideoTestType.OPTIONAL_LOCATION.ordinal()] = 16;
    $EnumSwitchMapping$0[VideoTestType.MANDATORY_LOCATION.ordinal()] = 17;
    $EnumSwitchMapping$0[VideoTestType.FRESH_LOCATION_OR_WIFI_IP.ordinal()] = 18;
    $EnumSwitchMapping$0[VideoTestType.SEND_RESULTS.ordinal()] = 19;
    $EnumSwitchMapping$0[VideoTestType.SEND_DAILY_RESULTS.ordinal()] = 20;
    $EnumSwitchMapping$0[VideoTestType.SEND_SINGLE_TASK_RESULT.ordinal()] = 21;
    $EnumSwitchMapping$0[VideoTestType.TRIM_DATABASE_TABLES.ordinal()] = 22;
    $EnumSwitchMapping$0[VideoTestType.LOW_DATA_TRANSFER.ordinal()] = 23;
  }
}
