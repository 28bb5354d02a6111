/*
 * Runs each helper once on a single Robolectric activity and prints what comes back instead of
 * asserting it: the Validate results, a notification scheduled and fired, a picked file copied
 * into app storage, an install referrer broadcast, a text share and a file share, and the device
 * info. Where Android would act on its own, the test does it by firing alarms, idling the main
 * looper, answering the chooser and sending the referrer broadcast. The steps share one activity
 * and the seen counter, so they run in order, and each game() call prints only the messages added
 * since the previous one.
 */
package com.rallerio.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: plays the Unity game's part (and Android's, where Robolectric does not) and prints
 * what the game gets back. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Number of Unity messages already printed; game() starts printing from this index.
     */
    private int seen;

    /** Prints what reached the game through UnitySendMessage since the last call. */
    private void game() {
        // With seen at 1 and three messages logged, the sublist holds messages 1 and 2, which are
        // the ones not yet shown.
        for (String message : Unity.messages().subList(seen, Unity.messages().size())) {
            System.out.println("  game receives " + message);
        }
        // Taking the size after printing makes the next call start past these messages.
        seen = Unity.messages().size();
    }

    private static void idle() {
        // Runs the work queued on the main looper, such as broadcasts and posted tasks, before the
        // next check reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printChooser(Intent chooser) {
        // The chooser carries the send intent as its EXTRA_INTENT; a text share has no stream, so
        // that part prints null.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("  chooser \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\" over "
                + send.getAction() + " type=" + send.getType()
                + " subject=" + send.getStringExtra(Intent.EXTRA_SUBJECT)
                + " text=" + send.getStringExtra(Intent.EXTRA_TEXT)
                + " stream=" + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String bundle = activity.getPackageName();
        // With an activity set, NotiferTest expects the notification data to reach the game as a
        // message rather than be saved.
        UnityPlayer.currentActivity = activity;

        System.out.println("Validate:");
        System.out.println("  " + Notifer.Validate() + " / " + Picker.Validate() + " / "
                + Referrer.Validate() + " / " + Utils.Validate());

        // Android's part: the game's launcher activity, opened by a tap on the notification.
        ComponentName launcher = new ComponentName(bundle, bundle + ".GameActivity");
        // Registered before scheduling, since NotiferTest expects the notification's tap intent to
        // name this launcher activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);

        System.out.println("Notification in one minute, then the alarm fires:");
        Notifer.SetCallbackObject("NotifiHelper");
        Notifer.SetCallbackMethodSuccess("OnReceive");
        Notifer.SetNotification(activity, 1, 60000, "Energy full", "Come back and play", "icon", "",
                "default", bundle, "rewards", "energy", "reward=5");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Firing every recorded alarm now takes the place of waiting out the 60000 ms delay.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        idle();
        NotificationManager manager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(1);
        System.out.println("  posted: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + posted.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " on channel " + posted.getChannelId());
        game();

        System.out.println("Pick a file, copied into the app's files:");
        Uri document = Uri.parse("content://com.example.documents/document/save");
        // The resolver answers reads of this URI with these bytes, so no content provider is
        // needed here.
        shadowOf(activity.getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream("level=3".getBytes(StandardCharsets.UTF_8)));
        Picker.Show(activity, "Choose a save", "text/plain", true, "save.txt");
        idle();
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("  chooser \"" + chooser.intent.getStringExtra(Intent.EXTRA_TITLE) + "\"");
        // Answering the chooser with RESULT_OK and the document as data acts as the user's choice.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(document));
        idle();
        game();

        System.out.println("Install referrer from the store:");
        InstallReferrerClient.setStoreReferrer(
                "utm_source=google&utm_medium=cpc&utm_campaign=spring%20sale");
        // Sent to the app's own package; Referrer is then expected to pass the referrer to the
        // game and save its utm values.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(bundle));
        idle();
        game();
        System.out.println("  GetJson: " + Referrer.GetJson(activity));

        System.out.println("Shares:");
        Utils.ShareText(activity, "Share with", "My score", "I scored 120");
        printChooser(shadowOf(activity).getNextStartedActivity());
        // Declared before ShareFile, which UtilsTest expects to turn the path into a content URI
        // under the package's .provider authority.
        Unity.declareFileProvider(activity);
        File shot = new File(activity.getFilesDir(), "shot.png");
        Utils.ShareFile(activity, "Share with", "My base", "Look", shot.getPath(), "image/png");
        printChooser(shadowOf(activity).getNextStartedActivity());

        System.out.println("Device info:");
        // Indents each line of the multi-line device info to match the rest of the output.
        System.out.println("  " + Utils.GetDeviceInfo().replace("\n", "\n  "));
    }
}
