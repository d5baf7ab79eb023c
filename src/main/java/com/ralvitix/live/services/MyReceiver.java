package com.ralvitix.live.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";


    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
                // A missing extra makes Log.e throw, so the catch skips starting the service.
                Log.e(TAG, intent.getStringExtra("HOUR_OF_DAY") );
                Log.e(TAG, intent.getStringExtra("MINUTE") );
                Log.e(TAG, intent.getStringExtra("message") );
                context.startService(new Intent(context, DownloadService.class));


        } catch (Exception e) {
        }
    }
}
