/*
 * Holds two app-wide helpers: a connectivity check that shows an alert when offline, and the media
 * base URL, which a system property can override.
 */
package com.dorlavel.siol;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

public class MyApplication extends Application {
    private Context appContext;

    public static boolean ensureNetworkConnected(Context context, DialogInterface.OnClickListener listener) {
        ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMan.getActiveNetworkInfo();
        // No active network and a network that is not connected both count as offline. The alert's
        // single Exit button runs the caller's listener, and false tells the caller to stop.
        if(info ==null || !info.isConnected()) {
            AlertDialog.Builder builder =new AlertDialog.Builder(context);
            builder.setMessage(R.string.no_network);
            builder.setPositiveButton("Exit", listener);
            builder.show();
            return false;
        }
        return true;
    }

    public static String getBaseUrl() {
        // The system property siol.media.url is returned when it is set; otherwise the built-in
        // default is returned.
        return System.getProperty("siol.media.url", "https://media.example/app");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext =getApplicationContext();
    }

}
