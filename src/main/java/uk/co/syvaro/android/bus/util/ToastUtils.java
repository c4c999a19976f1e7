/*
 * Shows short toasts and OK-only alert dialogs, each from either a string resource id or a ready
 * message; the id overloads resolve the text through the given context or activity and then pass
 * it to the String overloads.
 */
package uk.co.syvaro.android.bus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
  public static void showToast(Context context, int messageId) {
    showToast(context, context.getString(messageId));
  }

  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public static void showAlert(Activity activity, int messageId) {
    showAlert(activity, activity.getString(messageId));
  }

  /**
   * An alert with the message and an OK button that dismisses it.
   */
  public static void showAlert(Activity activity, String message) {
    new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
