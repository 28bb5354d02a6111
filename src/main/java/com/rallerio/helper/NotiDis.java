package com.rallerio.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The notification dismissed by the user can be processed in this receiver
 */
public class NotiDis extends BroadcastReceiver {

    private static String TAG = "NotiDis";

    /**
     * This method will be called when the notification is dismissed by
     * the user. The notification id and the action id will be passed on to the
     * method.
     * 
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "id" extra reads as 0. The dismiss intent from Notifer sets "id" and
        // "actionId", but only "id" is read here.
        int id = intent.getIntExtra("id", 0);
        Log.e(TAG, "onReceive Id: " + id );

    }
}
