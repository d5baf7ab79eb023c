/*
 * Handles the boot and recording-alarm broadcasts: a boot may open the main screen, and any other
 * broadcast starts DownloadService, which records the next scheduled stream.
 */
package com.ralvitix.live.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvitix.live.MainActivity;
import com.ralvitix.live.helper.SharedPreferenceHelper;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // At boot the app starts through its launcher when auto start is on.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (new SharedPreferenceHelper(context).getSharedPreferenceAutoPosition() == 1)
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        try {
                Log.e(TAG, intent.getStringExtra("HOUR_OF_DAY") );
                Log.e(TAG, intent.getStringExtra("MINUTE") );
                Log.e(TAG, intent.getStringExtra("message") );
                // Logging comes first, and any exception in this block is ignored, which also
                // skips starting the service.
                context.startService(new Intent(context, DownloadService.class));


        } catch (Exception e) {
        }
    }
}
