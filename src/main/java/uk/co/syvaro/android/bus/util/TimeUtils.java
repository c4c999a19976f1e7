/*
 * Whole minutes from now until a millisecond timestamp, truncated: 90 seconds ahead gives 1.
 */
package uk.co.syvaro.android.bus.util;

import android.text.format.DateUtils;

public class TimeUtils {
  public static int minutesUntil(long future) {
    return (int) ((future - System.currentTimeMillis()) / DateUtils.MINUTE_IN_MILLIS);
  }
}
