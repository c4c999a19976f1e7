/*
 * Decides when to ask the user to rate the app and shows the question as a dialog.
 * maybeShowRateDialog keeps a counter and a status in the default SharedPreferences. While the
 * status is NOT_YET or RATE_LATER and a network is available, each call raises the counter until
 * it reaches 3; the next call adds the dialog and marks the status SHOWN. The dialog's buttons
 * write the final status and a timestamp, and the positive button also opens the store listing.
 */
package uk.co.syvaro.android.bus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import co.uk.syvaro.android.londonnextbus.R;

import uk.co.syvaro.android.bus.util.NetworkUtils;

public class RateDialogFragment extends DialogFragment {

    /**
     * Static, assigned in onActivityCreated; the button listener reads it when a button is
     * clicked.
     */
    static SharedPreferences prefs;

    public static boolean maybeShowRateDialog(FragmentActivity activity) {
        boolean shown = false;

        Context context = activity.getApplicationContext();
        if (NetworkUtils.isNetworkAvailable(context, true)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored name is parsed with valueOf, so a value that names no RateStatus constant
            // throws IllegalArgumentException.
            RateStatus rateStatus = RateStatus.valueOf(prefs.getString("rate_status",
                    RateStatus.NOT_YET.toString()));

            // SHOWN, RATED and NEVER_SHOW_AGAIN have no case. After the dialog has been shown
            // once, nothing happens until a button sets RATE_LATER.
            switch (rateStatus) {
                case NOT_YET:
                case RATE_LATER:
                    int timesRefreshed = prefs.getInt("rate_count_down", 0);
                    // Counter trace: calls that read 0, 1 and 2 store 1, 2 and 3. The fourth
                    // qualifying call reads 3 and shows the dialog. The counter is not reset here,
                    // only by the later button.
                    if (timesRefreshed >= 3) {
                        Fragment fragment  = new RateDialogFragment();
                        FragmentTransaction transaction = activity.getSupportFragmentManager()
                                .beginTransaction();
                        // commitAllowingStateLoss lets this run even after the activity has saved
                        // its state, though the dialog can then be lost when state is restored.
                        transaction.add(fragment, "rate_dialog_fragment").commitAllowingStateLoss();

                        final SharedPreferences.Editor editor = prefs.edit();
                        // Written straight away, so a second call before any button press cannot
                        // add another dialog.
                        editor.putString("rate_status", RateStatus.SHOWN.toString());
                        editor.commit();

                        shown = true;
                    } else {
                        final SharedPreferences.Editor editor = prefs.edit();
                        timesRefreshed++;
                        editor.putInt("rate_count_down", timesRefreshed);
                        editor.commit();
                    }
                    break;
            }
        }

        return shown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final SharedPreferences.Editor editor = prefs.edit();
                // The timestamp is written for every button, not only for rating.
                editor.putLong("rated_on", System.currentTimeMillis());

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        editor.putString("rate_status", RateStatus.RATED.toString());

                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the store page for this package. If no app handles the market
                            // scheme, the exception is ignored but RATED is still saved below.
                            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app on this device opens the store link.
                            }
                        }

                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        editor.putString("rate_status", RateStatus.RATE_LATER.toString());
                        // Resetting the counter brings the dialog back after four more qualifying
                        // calls.
                        editor.putInt("rate_count_down", 0);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        editor.putString("rate_status", RateStatus.NEVER_SHOW_AGAIN.toString());
                        break;
                }

                // commit writes synchronously, before the dialog is dismissed.
                editor.commit();
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_now, clickListener)
                .setNegativeButton(R.string.rate_never_again, clickListener)
                .setNeutralButton(R.string.rate_later, clickListener)
                .setCancelable(false);

        return builder.create();
    }
}
