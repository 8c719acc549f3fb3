/*
 * Plays a bundled track on a loop at half volume as a started service. The player is created and
 * configured once in onCreate, started on each start command, and stopped and released in
 * onDestroy.
 */
package de.talvorio.kaiser;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class KaiserMusicService extends Service {
    MediaPlayer objPlayer;
    private static final String LOGCAT = null;

    public void onCreate() {
        super.onCreate();
        Log.d(LOGCAT, "Service Started!");
        // create returns an already prepared player, so start can be called right away in
        // onStartCommand.
        objPlayer = MediaPlayer.create(this, R.raw.ghostdance);
        objPlayer.setLooping(true); // Set looping
        objPlayer.setVolume(0.5f, 0.5f);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        objPlayer.start();
        Log.d(LOGCAT, "Media Player started!");
        if (!objPlayer.isLooping()) Log.d(LOGCAT, "Problem in Playing Audio");
        // 1 is Service.START_STICKY: if the system kills the service, it recreates it later.
        return 1;
    }

    public void onStop() {
        objPlayer.stop();
        objPlayer.release();
    }
    public void onPause() {
        objPlayer.stop();
        objPlayer.release();
    }
    @Override
    public void onDestroy() {
        objPlayer.stop();
        // After release the player cannot be used again; a new onCreate builds a fresh one.
        objPlayer.release();
    }
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
