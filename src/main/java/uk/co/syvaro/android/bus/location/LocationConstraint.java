package uk.co.syvaro.android.bus.location;

/**
 * Settings shared by both providers. accuracy is passed to isBetterLocation as its time window.
 * priority is used as a Criteria accuracy.
 */
public final class LocationConstraint {
  public final long fastestInterval;
  public final long interval;
  public final int priority;
  public final int accuracy;
  public final float minDistance;

  public LocationConstraint(long fastestInterval, long interval, int priority, int accuracy, float minDistance) {
    this.fastestInterval = fastestInterval;
    this.interval = interval;
    this.priority = priority;
    this.accuracy = accuracy;
    this.minDistance = minDistance;
  }

}
