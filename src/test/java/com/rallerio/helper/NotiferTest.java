/*
 * Checks Notifer's scheduling against Robolectric's alarm and notification managers. Each test
 * schedules through schedule(), which fixes every argument except id, sound, channel and action
 * id. fireAll() then fires the recorded alarms and idles the looper so the notification is posted,
 * and the test inspects the notification, the messages the game got, or the data saved under the
 * action id. setUp registers a launcher activity for the tap intent; tearDown puts the callback
 * names and UnityPlayer.currentActivity back so one test's settings don't carry into the next.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotiferTest {
    /**
     * The launcher activity that setUp registers and that the notification's tap intent is
     * expected to name.
     */
    private static final ComponentName GAME =
            new ComponentName("com.rallerio.helper", "com.rallerio.helper.GameActivity");

    private Activity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game's part: its launcher activity, which a tap on the notification opens.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(GAME);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(GAME, launcher);
    }

    @After
    public void tearDown() {
        // Resets to the callback names the other tests expect, NotifiHelper and OnReceive, and
        // clears the activity, whether or not the test changed them.
        UnityPlayer.currentActivity = null;
        Notifer.SetCallbackObject("NotifiHelper");
        Notifer.SetCallbackMethodSuccess("OnReceive");
    }

    private void schedule(int id, String sound, String channelId, String actionId) {
        // Fixed arguments: a 60000 ms delay, title, text, icon "icon", an empty string, the
        // package as bundle and the data "reward=5".
        Notifer.SetNotification(activity, id, 60000, "Energy full", "Come back and play", "icon",
                "", sound, activity.getPackageName(), channelId, actionId, "reward=5");
    }

    private void fireAll() {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        // Idling runs the work the fired alarms queued on the main looper, so the notification is
        // posted before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void scheduledNotificationFiresPostsAndHandsDataToTheGame() {
        UnityPlayer.currentActivity = activity;
        Notifer.SetCallbackObject("Inbox");
        Notifer.SetCallbackMethodSuccess("OnNotification");
        long now = System.currentTimeMillis();
        schedule(7, "default", "rewards", "energy");

        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // The trigger must lie 60000 ms after now, with under a second allowed for the call
        // itself; for example, now 1000 and trigger 61200 passes.
        assertTrue(scheduled.get(0).getTriggerAtMs() - now >= 60000);
        assertTrue(scheduled.get(0).getTriggerAtMs() - now < 61000);

        fireAll();

        Notification notification = posted(7);
        assertEquals("Energy full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("rewards", notification.getChannelId());
        assertEquals("rewards", notifications.getNotificationChannel("rewards").getId());
        // A sound of "default" is expected to become the system default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
        // The tap opens the registered launcher; the dismiss intent goes to NotiDis with the
        // notification id as the int extra "id".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GAME, tap.getComponent());
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotiDis.class.getName(), dismiss.getComponent().getClassName());
        assertEquals(7, dismiss.getIntExtra("id", 0));
        // The message joins the callback object and method set above with the data, giving
        // Inbox.OnNotification(reward=5).
        assertEquals(Collections.singletonList("Inbox.OnNotification(reward=5)"), Unity.messages());
        // Data sent to the game is not also saved, so the action id reads back empty.
        assertEquals("", Notifer.GetNotifiData(activity, "energy"));
    }

    @Test
    public void withoutUnityTheDataIsSavedUnderTheActionIdAndReadBack() {
        // No activity is set here, so the data is expected to be kept under the action id instead
        // of sent.
        schedule(1, null, "rewards", "energy");
        fireAll();

        assertTrue(Unity.messages().isEmpty());
        assertEquals("reward=5", Notifer.GetNotifiData(activity, "energy"));
        Notifer.DelNotifiData(activity, "energy");
        assertEquals("", Notifer.GetNotifiData(activity, "energy"));
    }

    @Test
    public void withoutUnityOrActionIdTheDataIsDropped() {
        schedule(1, null, "rewards", "");
        fireAll();

        assertEquals("Energy full",
                posted(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(Unity.messages().isEmpty());
        // With no action id there is nothing to save the data under, and the files directory stays
        // empty.
        assertEquals(0, activity.getFilesDir().list().length);
    }

    @Test
    public void withoutChannelIdTheNotificationGoesOutOnDefault() {
        schedule(3, null, null, "energy");
        fireAll();

        // A null channel id falls back to a channel named Default, which is also created.
        assertEquals("Default", posted(3).getChannelId());
        assertEquals("Default", notifications.getNotificationChannel("Default").getId());
    }

    @Test
    public void aNamedSoundIsARawResourceOfTheBundle() {
        schedule(4, "chime", "rewards", "energy");
        fireAll();

        int raw = activity.getResources().getIdentifier("raw/chime", null, activity.getPackageName());
        // A sound name other than default is looked up as raw/<name> in the bundle and given as an
        // android.resource URI ending in that resource id.
        assertEquals("android.resource://com.rallerio.helper/" + raw, posted(4).sound.toString());
    }

    @Test
    public void theSameIdReplacesItsAlarmAndAnotherIdAddsOne() {
        schedule(1, null, "rewards", "first");
        schedule(1, null, "rewards", "second");
        // Scheduling id 1 twice leaves one alarm, and its intent carries the second call's action
        // id.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("second", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra("actionId"));

        schedule(2, null, "rewards", "third");
        // A different id adds its own alarm beside the first.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void cancelRemovesOnlyThatIdsAlarm() {
        schedule(1, null, "rewards", "first");
        schedule(2, null, "rewards", "second");

        Notifer.CancelNotification(activity, 1);

        List<ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        // The remaining alarm's intent carries id 2, so the cancel matched on id alone.
        assertEquals(2, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void clearRemovesShownNotificationsAndKeepsPendingAlarms() {
        schedule(1, null, "rewards", "first");
        fireAll();
        schedule(2, null, "rewards", "second");

        Notifer.ClearNotifications(activity);

        assertNull(posted(1));
        assertEquals(0, shadowOf(notifications).size());
        // Clearing removes the posted notification for id 1 but leaves the pending alarm for id 2.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void dismissingANotificationReachesNotiDisWithItsId() throws Exception {
        schedule(9, null, "rewards", "energy");
        fireAll();

        posted(9).deleteIntent.send();
        // Idling delivers the dismiss broadcast; NotiDis then logs the id under its own tag.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("onReceive Id: 9", ShadowLog.getLogsForTag("NotiDis").get(0).msg);
    }
}
