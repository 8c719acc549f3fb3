/*
 * Robolectric tests of two background services. KaiserService starts when the main screen is left;
 * it polls the host with SUPD, posts notifications and rearms itself with an alarm.
 * KaiserMusicService starts while the main screen shows. Under Robolectric a startService call
 * only queues its intent. Each test therefore finds the intent with startedService and then builds
 * and runs the service itself with that intent. Host and player fields are set between leaving the
 * main screen and running the service, so the poll sees them.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;
import de.talvorio.kaiser.host.World;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

public class ServicesTest extends JobTestBase {

    /** The service the app started last of the class, or null. */
    private Intent startedService(Class<? extends Service> type) {
        // Each getNextStartedService call removes the intent it returns. The loop drains the whole
        // queue and keeps the last match, so a second call for the same class returns null.
        Intent found = null;
        for (Intent i; (i = shadowOf((Application) context).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** The main screen shown and then left (another screen opens over it). */
    private void showAndLeaveMain() throws Exception {
        userPrefs().edit().putBoolean("AppPrefsTutorialMain", true).commit();
        launch(ActivityMain.class);
        // Opening another activity on top of the main screen leaves it, which is what starts
        // KaiserService.
        launch(ActivityFaq.class);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Kept so a test can ask the service's shadow whether it stopped itself after the run.
     */
    private KaiserService updateService;

    private ShadowAlarmManager.ScheduledAlarm runBackgroundUpdate() throws Exception {
        Intent svc = startedService(KaiserService.class);
        assertNotNull("KaiserService was not started", svc);
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1. The settle call
        // that follows lets the host answer the request before the alarm is read.
        updateService = Robolectric.buildService(KaiserService.class, svc).create().startCommand(0, 1).get();
        AppHost.settle();
        // Null when the service scheduled no alarm.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void leavingTheAppStartsTheBackgroundUpdateWhichNotifiesAndRearms() throws Exception {
        Player p = signedIn();
        World w = server.worlds.get(1);
        Player ally = server.newPlayer(w, "Ally" + p.id);
        p.set("AllianceId", "A" + p.id);
        ally.set("AllianceId", "A" + p.id);
        userPrefs().edit().putBoolean("AppPrefsNotification", true).commit();
        showAndLeaveMain();
        // While the ruler is away: an attack sets out, a report and an alliance chat line arrive
        p.set("nnAc", "2");
        p.message(w, "defend", "Angriff", "bad", "Otto greift an", w.byName("Otto").id, p.id);
        w.chat(ally, "Hilfe!");
        long before = SystemClock.elapsedRealtime();
        ShadowAlarmManager.ScheduledAlarm alarm = runBackgroundUpdate();

        assertEquals(p.id, sent("SUPD").getString("id"));
        // Two notifications: id 1 for attacks, and id 2 counting the one report and the one chat
        // line through NotificationMsgs.
        assertEquals(2, notifications().size());
        Notification attack = notifications().getNotification(1);
        assertEquals(context.getString(R.string.NotificationAttack, "2"), attack.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.NotificationMsgs, "1", "1"),
                notifications().getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        // A tap opens the app; the world's sounds are on, so its channel sounds
        assertEquals(ActivitySplash.class.getName(),
                shadowOf(attack.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(attack.getChannelId()).getSound());
        // The next run is four minutes away
        assertNotNull(alarm);
        // 240000 ms is four minutes. It is measured from before the run, so time spent while
        // settling only makes the trigger later.
        assertTrue(alarm.triggerAtTime >= before + 240000);
        assertEquals(KaiserService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anEmptyReplyPostsNothingButTheUpdateStillRearms() throws Exception {
        Player p = signedIn();
        p.set("nnAc", "1");
        userPrefs().edit().putBoolean("AppPrefsNotification", true).commit();
        showAndLeaveMain();
        // The host is down, so the reply is empty. The finally block resets the flag even if the
        // run throws.
        server.down = true;
        ShadowAlarmManager.ScheduledAlarm alarm;
        try {
            alarm = runBackgroundUpdate();
        } finally {
            server.down = false;
        }
        assertEquals(0, notifications().size());
        assertNotNull(alarm);
    }

    @Test
    public void withNotificationsOffTheServiceAsksNothing() throws Exception {
        Player p = signedIn();
        showAndLeaveMain();
        assertNull(runBackgroundUpdate());
        // A SUPD from another player may still be in the log. The check fails only on one that
        // carries p's id.
        assertTrue(sent("SUPD") == null || !sent("SUPD").getString("id").equals(p.id));
        assertTrue(shadowOf(updateService).isStoppedBySelf());
    }

    @Test
    public void theMusicLoopsWhileTheMainScreenIsShown() throws Exception {
        signedIn();
        userPrefs().edit().putBoolean("AppPrefsTutorialMain", true).commit();
        launch(ActivityMain.class);
        Intent music = startedService(KaiserMusicService.class);
        assertNotNull(music);
        KaiserMusicService service = Robolectric.buildService(KaiserMusicService.class, music).create().startCommand(0, 1).get();
        MediaPlayer player = service.objPlayer;
        // The music plays the ghostdance resource in a loop.
        assertEquals(R.raw.ghostdance, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying() && player.isLooping());

        launch(ActivityFaq.class);
        assertEquals(KaiserMusicService.class.getName(),
                shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
        // Leaving the main screen only records a stop of the music service, so onDestroy is called
        // by hand on the built service. It releases the player, which moves the shadow to END.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withTheMusicOffNoneIsStarted() throws Exception {
        signedIn();
        // The music switch lives in the world preferences, not in userPrefs.
        context.getSharedPreferences(ActivityMain.AppPrefNameWorld, Context.MODE_PRIVATE).edit()
                .putBoolean("AppPrefsWorldMusic", false).commit();
        userPrefs().edit().putBoolean("AppPrefsTutorialMain", true).commit();
        launch(ActivityMain.class);
        assertNull(startedService(KaiserMusicService.class));
    }
}
