/*
 * Collects static helpers for screen size, connectivity checks, an offline alert, toasts, activity
 * launches, image download and counting days between dates. None of them hold state; each takes
 * the Context or Activity it acts on.
 */
package com.example.pc3.instantcashpro.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.example.pc3.instantcashpro.constants.AppConstants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class Utilities {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so null counts as offline.
        return info != null && info.isConnected();
    }

    public static void alertOffline(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(AppConstants.NO_INTERNET)
                .setPositiveButton("Ok", null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void launchEntryIntent(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void launchEntryIntentClearStack(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task before the
        // target starts, so Back cannot return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** Downloads and decodes the image at url; null when it can't be had. */
    public static Bitmap getBitmapFromURL(String url) {
        // Any failure, from a malformed URL to an I/O error, is caught below and turned into null;
        // decodeStream itself returns null for data that isn't an image.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Whole days from the first dd/MM/yyyy date to the second; 0 when either doesn't parse. */
    public static long getCountOfDays(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // The difference in epoch milliseconds is truncated to whole days; for example, from
            // the 1st to the 4th of the same month gives 3, and a toDate before fromDate gives a
            // negative count.
            return TimeUnit.MILLISECONDS.toDays(format.parse(toDate).getTime() - format.parse(fromDate).getTime());
        } catch (ParseException e) {
            return 0;
        }
    }
}
