package uk.co.syvaro.android.bus.location;

/**
 * Settings shared by both providers. maxTimeDiff is passed to isBetterLocation as its time window.
 * priority is used as a Criteria accuracy.
 */
public final class LocationConstraint {
  public final long fastestInterval;
  public final long interval;
  public final int priority;
  public final int maxTimeDiff;
  public final float minDistance;

  public LocationConstraint(long fastestInterval, long interval, int priority, int maxTimeDiff, float minDistance) {
    this.fastestInterval = fastestInterval;
    this.interval = interval;
    this.priority = priority;
    this.maxTimeDiff = maxTimeDiff;
    this.minDistance = minDistance;
  }

}
