/*
 * Caches typefaces loaded from app assets and hands out an int id per asset path, so each font
 * file is created once. Ids start at 1 and grow; both maps are guarded by the idByPath monitor.
 */
package uk.co.syvaro.android.bus.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class FontCache {
  private static final String TAG = FontCache.class.getName();
  private static AtomicInteger nextId = new AtomicInteger();
  private static Map<String, Integer> idByPath = new HashMap<String, Integer>();
  private static SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

  private FontCache() {
    new AssertionError("Never instantiate me!! I'm an Utility class!");
  }

  public static int loadFont(Context ctx, String path) {
    final int ret;
    synchronized (idByPath) {
      final Integer cached = idByPath.get(path);
      int id = -1;
      // A path seen before returns its existing id without touching assets.
      if (cached != null) {
        id = cached;
      } else {
        try {
          final Typeface tf = Typeface.createFromAsset(ctx.getAssets(), path);
          id = nextId.addAndGet(1);
          idByPath.put(path, id);
          typefaces.put(id, tf);
        } catch (RuntimeException e) {
          // A failed load caches nothing and returns -1, so the next call for that path tries
          // again.
          id = -1;
          Log.e(TAG, "Unable to load ");
        }
      }
      ret = id;
    }

    return ret;
  }

  public static Typeface getTypeface(int id) {
    synchronized (idByPath) {
      return typefaces.get(id);
    }
  }

  public static boolean applyTypeface(TextView view, int fontId) {
    boolean applied = false;
    final Typeface tf = getTypeface(fontId);
    // False when the view is null or the id is unknown, including -1.
    if (view != null && tf != null) {
      view.setTypeface(tf);
      applied = true;
    }
    return applied;
  }

}
