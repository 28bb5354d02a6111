package com.rallerio.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.unity3d.player.UnityPlayer;

/**
 * Receives the alarm broadcast set up by SetNotification and posts the notification. All of its
 * content travels as intent extras, so the extra keys here must match the ones written there.
 */
public class Notifer extends BroadcastReceiver {
    private static final String TAG = "Notifer";
    /**
     * This callback target is a static field, so it lasts only as long as the process. After the
     * process restarts it falls back to this default until SetCallbackObject is called again.
     */
    private static String CALLBACK_OBJECT = "NotifiHelper";
    private static String CALLBACK_METHOD_SUCCESS = "OnReceive";

    /**
     * This method is to set the object name that should receive the callbacks
     * 
     * @param objectName
     */
    public static void SetCallbackObject(String objectName) {
        CALLBACK_OBJECT = objectName;
    }

    /**
     * This method is to set the method name that should be invoked on success
     * 
     * @param methodName
     */
    public static void SetCallbackMethodSuccess(String methodName) {
        CALLBACK_METHOD_SUCCESS = methodName;
    }

    /**
     * This method will be called when the notification is set. The
     * notification with its given actionId will be triggered after the
     * specific delay.
     * 
     * @param activity
     * @param id
     * @param delay
     * @param title
     * @param message
     * @param smallIcon
     * @param largeIcon
     * @param soundName
     * @param bundle
     * @param channelId
     * @param actionId
     * @param data
     */
    public static void SetNotification(Activity activity, int id, int delay, String title,
            String message, String smallIcon, String largeIcon, String soundName, String bundle,
            String channelId, String actionId, String data)
    {
        try {
            AlarmManager alarmManager = (AlarmManager)activity
                    .getSystemService(Context.ALARM_SERVICE);
            // Every extra must use the same key that onReceive reads. For example, "s_icon" and
            // "l_icon" differ from the parameter names.
            Intent notificationIntent = new Intent(activity, Notifer.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("id", id);
            notificationIntent.putExtra("s_icon", smallIcon);
            notificationIntent.putExtra("l_icon", largeIcon);
            notificationIntent.putExtra("soundName", soundName);
            notificationIntent.putExtra("bundle", bundle);
            notificationIntent.putExtra("channelId", channelId);
            notificationIntent.putExtra("actionId", actionId);
            notificationIntent.putExtra("data", data);

            // The request code is the notification id. Calling again with the same id replaces the
            // pending alarm and its extras instead of adding a second one.
            PendingIntent broadcast = PendingIntent.getBroadcast(activity, id, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The delay is in milliseconds from now on the wall clock. For example, a delay of
            // 60000 fires about one minute later. Because it is an int, the longest delay is about
            // 24.8 days.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                        broadcast);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                        broadcast);
            }
            Log.d(TAG, "onSet " + actionId + " Success");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * This method will be called when the scheduled notification with the
     * given id should be cancelled.
     * 
     * @param activity
     * @param id
     */
    public static void CancelNotification(Activity activity, int id) {
        AlarmManager alarmManager = (AlarmManager)activity
                .getSystemService(Context.ALARM_SERVICE);

        // No extras are set, and none are needed. Extras are ignored when intents are matched, so
        // this intent with the same id finds the alarm set by SetNotification.
        Intent notificationIntent = new Intent(activity, Notifer.class);

        PendingIntent broadcast = PendingIntent.getBroadcast(activity, id, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(broadcast);

        Log.d(TAG, "CancelNotification " + id + " Success");
    }

    /**
     * This method will be called from other activity to cancel all
     * notifications from the notification tray.
     * 
     * @param activity
     */
    public static void ClearNotifications(Activity activity) {
        NotificationManager manager = (NotificationManager)activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // This removes notifications that are already showing. Alarms that have not fired yet stay
        // scheduled.
        manager.cancelAll();

        Log.d(TAG, "ClearNotifications all Success");
    }

    /**
     * This method returns the notification data saved under the given file name.
     * 
     * @param activity
     * @param fileName
     */
    public static String GetNotifiData(Activity activity, String fileName) {
        // Returns an empty string when the file does not exist or cannot be read.
        String out = Utils.LoadFile(activity, fileName);

        Log.d(TAG, "GetNotifiData " + fileName + " " + out + " Success");

        return out;
    }

    /**
     * This method deletes the notification data saved under the given file name.
     * 
     * @param activity
     * @param fileName
     */
    public static void DelNotifiData(Activity activity, String fileName) {

        Utils.DeleteFile(activity, fileName);

        Log.d(TAG, "DelNotifiData " + fileName + " Success");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        try {
            NotificationManager manager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            String smallIcon = intent.getStringExtra("s_icon");
            String largeIcon = intent.getStringExtra("l_icon");
            String soundName = intent.getStringExtra("soundName");
            String bundle = intent.getStringExtra("bundle");
            // A missing id reads as 0. Notifications posted under the same id replace each other.
            int id = intent.getIntExtra("id", 0);

            String channelId = intent.getStringExtra("channelId");
            String actionId = intent.getStringExtra("actionId");
            String data = intent.getStringExtra("data");

            // Without a channel id the channel and the builders below fall back to "Default".
            if (channelId == null) {
                channelId = "Default";
            }

            // On API 26 and later a notification needs a channel. Creating a channel that already
            // exists does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = "Rallerio";

                NotificationChannel channel = new NotificationChannel(channelId, name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[] {
                        100, 200, 300, 400, 500, 400, 300, 200, 400
                });

                manager.createNotificationChannel(channel);
                Log.d(TAG, "Create NotificationChannel");
            }

            // bundle is the package whose launch intent opens when the notification is tapped. The
            // same value is also used as the package in the sound resource URI below.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(bundle);
            TaskStackBuilder.create(context).addNextIntentWithParentStack(launchIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
            // PendingIntent. The latest call overwrites its extras.
            PendingIntent resultIntent = PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = context.getResources();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder notificationBuilder = new Notification.Builder(context);
                notificationBuilder.setContentIntent(resultIntent)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(
                                res.getIdentifier(smallIcon, "drawable", context.getPackageName()))
                        .setChannelId(channelId)
                        .setOngoing(true)
                        .setAutoCancel(true)
                        .setDeleteIntent(CreateOnDismissedIntent(context, id, actionId));

                if (largeIcon != null && largeIcon.length() > 0) {
                    notificationBuilder
                            .setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier(
                                    largeIcon, "drawable", context.getPackageName())));
                }
                if (soundName != null) {
                    // The literal "default" selects the system notification sound. Any other name
                    // is looked up as a raw resource in this app.
                    if (soundName.equals("default")) {
                        notificationBuilder.setSound(RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    } else {
                        // If no raw resource has that name, getIdentifier returns 0 and the URI
                        // ends in "/0".
                        int resourceId = res.getIdentifier("raw/" + soundName, null,
                                context.getPackageName());
                        notificationBuilder.setSound(Uri.parse("android.resource://" + bundle + "/"
                                + resourceId));
                    }
                }
                manager.notify(id, notificationBuilder.build());

                Log.d(TAG, "onBuild " + actionId + " Success");

            } else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                        context, channelId);
                notificationBuilder.setContentIntent(
                        resultIntent);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setSmallIcon(
                        res.getIdentifier(smallIcon, "drawable", context.getPackageName()));
                notificationBuilder.setChannelId(channelId);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setDeleteIntent(CreateOnDismissedIntent(context, id, actionId));

                if (largeIcon != null && largeIcon.length() > 0) {
                    notificationBuilder
                            .setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier(
                                    largeIcon, "drawable", context.getPackageName())));
                }
                if (soundName != null) {
                    if (soundName.equals("default")) {
                        notificationBuilder.setSound(RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    } else {
                        int resourceId = res.getIdentifier("raw/" + soundName, null,
                                context.getPackageName());
                        notificationBuilder.setSound(Uri.parse("android.resource://" + bundle + "/"
                                + resourceId));
                    }
                }
                manager.notify(id, notificationBuilder.build());

                Log.d(TAG, "onBuild " + actionId + " Success");
            }

            // If Unity is running, the data goes straight to the callback. Otherwise it is saved
            // under the actionId file name so it can be read later with GetNotifiData.
            try {
                if (UnityPlayer.currentActivity != null) {
                    UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, data);
                    Log.d(TAG, "currentActivity NULL");
                } else {
                    // Without an actionId there is no file name to save under, so the data is
                    // dropped.
                    if (actionId != null && actionId.length() > 0) {
                        Utils.SaveFile(context, actionId, data);
                        Log.d(TAG, "SaveFile " + actionId);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Uses the notification id as the request code so each notification gets its own dismiss
     * PendingIntent. FLAG_UPDATE_CURRENT gives it the extras of the latest intent made for that id.
     */
    private PendingIntent CreateOnDismissedIntent(Context context, int notificationId,
            String actionId) {
        Intent intent = new Intent(context, NotiDis.class);
        intent.putExtra("id", notificationId);
        intent.putExtra("actionId", actionId);
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This method is for a sample check to see if the plugin can be found and
     * verified.
     * 
     * @return OutputData
     */
    public static String Validate() {
        Log.d(TAG, "Hi! I'm Notifer!");
        return "Hi! I'm Notifer!";
    }
}
