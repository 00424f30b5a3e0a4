/*
 * Keeps one static broadcast receiver that listens for connectivity changes. When no active
 * network is connected, it shows a long Snackbar on the activity last passed to
 * setFragmentActivity. registerReceiver first removes any earlier registration on the same
 * context, so the receiver is not registered twice there. unregisterReceiver clears the stored
 * activity only when it is the same object as the given context.
 */
package com.teltevo.talleralphalite.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.teltevo.talleralphalite.R;

/** Tells the user on the current activity when the connection drops. */
@SuppressWarnings("deprecation")
public class ConnectivityUtility {

    /**
     * Static reference shared by the receiver and both register methods; only unregisterReceiver
     * or setFragmentActivity clears or replaces it.
     */
    private static FragmentActivity fragmentActivity;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Skips the Snackbar when the activity is unset or finishing, because its content view
            // may no longer be usable.
            if ((info == null || !info.isConnected()) && fragmentActivity != null && !fragmentActivity.isFinishing()) {
                Snackbar.make(fragmentActivity.findViewById(android.R.id.content),
                        R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    public static void setFragmentActivity(FragmentActivity activity) {
        fragmentActivity = activity;
    }

    public static void registerReceiver(Context context) {
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException,
            // which is ignored here.
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        // This is a reference comparison, so passing an application context or a different
        // activity leaves the field set.
        if (context == fragmentActivity) fragmentActivity = null;
    }
}
