/*
 * Base for the two location sources, holding the context, the constraint, the last dispatched
 * location and the subscriber set. Callers drive start and stop; subclasses report results through
 * dispatchUpdate and dispatchError, which record the location and pass it to every
 * ProviderListener. A ReentrantReadWriteLock guards lastLocation and the listeners. create picks
 * the Play Services subclass when it is available and the LocationManager one otherwise.
 */
package uk.co.syvaro.android.bus.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class LocationProvider {

  private static final String TAG = LocationProvider.class.getName();
  private final Context context;
  private final LocationConstraint constraint;
  private Location lastLocation;
  /**
   * The set, together with the contains check, keeps each listener at most once, so it is notified
   * once per dispatch.
   */
  private Set<ProviderListener> listeners = new HashSet<ProviderListener>();
  /**
   * Non-fair lock. Dispatch holds the write lock while calling listeners, and it is reentrant for
   * the same thread, so a listener may subscribe, unsubscribe or call getLastLocation from inside
   * a callback.
   */
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);


  LocationProvider(Context context, LocationConstraint constraint) {
    // Both arguments are required; a null fails here rather than later inside a subclass.
    if (context == null || constraint == null) {
      throw new IllegalArgumentException("Context=" + context + " and constraint=" + constraint);
    }
    this.context = context;
    this.constraint = constraint;
  }

  public static LocationProvider create(Context context, LocationConstraint constraint) {
    final LocationProvider ret;
    // Availability is checked once, at creation; if Play Services is later missing, the Play
    // Services subclass reports that as an error from start.
    if (GooglePlayLocationProvider.isPlayServicesAvailable(context)) {
      Log.d(TAG, "LocationProvider.newInstance(ctx) based on GooglePlayServices.");
      ret = new GooglePlayLocationProvider(context, constraint);
    } else {
      Log.d(TAG, "LocationProvider.newInstance(ctx) based on LocationManager.");
      ret = new LocationManagerProvider(context, constraint);
    }
    return ret;
  }

  public static LocationProvider createLocationManagerProvider(Context context, LocationConstraint constraint) {
    Log.d(TAG, "LocationProvider.newInstance(ctx) based on LocationManager.");
    return new LocationManagerProvider(context, constraint);
  }

  public abstract void start();


  public abstract void stop();

  protected Context getContext() {
    return this.context;
  }

  public LocationConstraint getConstraint() {
    return this.constraint;
  }

  public Location getLastLocation() {
    try {
      lock.readLock().lock();
      return this.lastLocation;
    } finally {
      lock.readLock().unlock();
    }
  }

  public abstract int getType();


  protected void dispatchError(int error) {
    Log.e(TAG, "LocationProvider.dispatchError(): " + error + " for provider " + getType());
    try {
      lock.writeLock().lock();
      // Listeners are iterated over a copy, so a callback that changes the subscriptions cannot
      // disturb the loop.
      final List<ProviderListener> localListeners = new ArrayList<ProviderListener>(listeners);
      for (ProviderListener listener : localListeners) {
        listener.onError(getType(), error);
      }
      
    } finally {
      lock.writeLock().unlock();
    }
  }

  protected void dispatchUpdate(Location location, boolean lastKnown) {
    try {
      lock.writeLock().lock();
      // lastLocation is overwritten even with null, so getLastLocation reflects the most recent
      // dispatch, not the best one.
      this.lastLocation = location;
      Log.d(TAG, "LocationProvider.dispatchUpdate(): " + location + " to " + listeners.size());      
      final List<ProviderListener> localListeners = new ArrayList<ProviderListener>(listeners);
      for (ProviderListener listener : localListeners) {
        listener.onLocation(location, lastKnown);
      }
      
    } finally {
      lock.writeLock().unlock();
    }
  }

  public LocationProvider subscribe(ProviderListener listener) {
    Log.d(TAG, "LocationProvider.subscribe(): " + listener);
    if (listener != null) {
      try {
        lock.writeLock().lock();
        if (!listeners.contains(listener)) {
          listeners.add(listener);
        }
      } finally {
        lock.writeLock().unlock();
      }
      
    }
    return this;
  }

  public LocationProvider unsubscribe(ProviderListener listener) {
    Log.d(TAG, "LocationProvider.unSubscribe(): " + listener);
    if (listener != null) {
      try {
        lock.writeLock().lock();
        if (listeners.contains(listener))
          listeners.remove(listener);
      } finally {
        lock.writeLock().unlock();
      }
      
    }
    return this;
  }
}
