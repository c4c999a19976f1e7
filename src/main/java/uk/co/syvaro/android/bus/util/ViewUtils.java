/*
 * Finds a child view, letting the caller's assignment choose its type.
 */
package uk.co.syvaro.android.bus.util;

import android.view.View;

public class ViewUtils {
  public static <T extends View> T findView(View root,int id) {
    return root.findViewById(id);
  }
}
