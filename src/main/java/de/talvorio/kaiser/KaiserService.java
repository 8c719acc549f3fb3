/*
 * Runs a repeating background check for the user of the selected world. Each start confirms
 * network access and loads that world's preferences. It then holds a partial wake lock and, when a
 * user ID is stored and notifications are on, sends a "SUPD" request through DownloadTask.
 * onResponseListener passes the result to getUpdateResult, which posts up to two notifications,
 * re-arms an AlarmManager alarm that starts this service again, and stops the service. onDestroy
 * releases the wake lock, using WakeLockActive together with isHeld so a lock already released is
 * not released twice.
 */
package de.talvorio.kaiser;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import org.json.JSONObject;

public class KaiserService extends Service {
	
	/**
	 * Points at the per-world preferences file chosen in handleIntent; appPrefsWorld holds the
	 * world selection and sound flag shared by all worlds.
	 */
	private SharedPreferences appPrefs = null;
    private SharedPreferences appPrefsWorld = null;
    private Boolean UserNotification = false;		
	private String UserName;
	private String UserID;
	private Boolean WakeLockActive = false;
	private PowerManager.WakeLock mWakeLock;
	private boolean networkEnabled = false;
	private Integer WorldId = 0;
	private Boolean WorldSounds = true;
	
	@Override
    public IBinder onBind(Intent intent) {
        if (ActivityMain.DebugMode) {
            Log.v("TMP", "SERVICE CALL onBind in KaiserService");
        }
		// The service is start-only; returning null refuses binding.
		return null;
	}
	
	/**
	 * The intent argument is not read; every start runs the same sequence of checks and one
	 * request.
	 */
	private void handleIntent(Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!ActivityMain.isNetworkAvailable(cm)) { 
			if (ActivityMain.DebugMode) {
	            Log.v("TMP", "no internet connection... end service");
	        }
			// Stopping here happens before this call acquires a wake lock and without setting a
			// new alarm, so the repeat chain ends on this path.
			stopSelf();
			return;
        } else {
        	if (ActivityMain.DebugMode) {
	            Log.v("TMP", "in service with internet");
	        }
		}
		
		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", 0);
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		WorldSounds = appPrefsWorld.getBoolean("AppPrefsWorldSounds", true);
		// World 1 uses the unsuffixed file, while any other ID gets its number appended, e.g.
		// world 3 reads "ArtTraderPrefs3" and the default 0 reads "ArtTraderPrefs0".
		if (WorldId == 1) appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
		else appPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, 0);
		UserName = appPrefs.getString("AppPrefsUser", "");
    	UserID = appPrefs.getString("AppPrefsID", "");	
		UserNotification = appPrefs.getBoolean("AppPrefsNotification", false);
		
        // WakeLock acquire
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
		// A partial lock keeps the CPU running with the screen off until onDestroy releases it
		// after the response is handled.
		mWakeLock.acquire();
		WakeLockActive = true;
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With background data disallowed the lock is released at once; WakeLockActive stays true,
		// but the isHeld check in onDestroy skips a second release.
		if (!cm.getBackgroundDataSetting()) {
			if (mWakeLock.isHeld()){
				mWakeLock.release();
			}
			stopSelf();
			return;
		}
		// Both a non-empty user ID and the notification setting are required; otherwise the
		// service stops without re-arming the alarm.
		if (!UserID.equals("") && UserNotification) {
			task = new DownloadTask(KaiserService.this, getString(R.string.pleaseWaitMsg), onResponseListener);
			task.paramWorldId = WorldId;
			task.paramFunction = "SUPD";
			task.paramVersion = "0.761";
			task.paramID = UserID;
			// A service has no window to host the wait dialog, so it is switched off.
			task.showWaitDialog = false;
			try {
				task.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
			} catch (Exception e) {
				if (ActivityMain.DebugMode) {
					Log.v("ERROR", "Exception: " + e.getMessage());
				}
			}
		} else {
			stopSelf();
		}
	}
	
	/**
	 * The listener reads paramFunction and result back from this field, so it must be the task
	 * that was just executed.
	 */
	DownloadTask task;	
	/**
	 * Any JSON error is caught so that the alarm is still re-armed and the service still stops.
	 */
	private void getUpdateResult(String result) {
        try {		        	
			JSONObject jObject = new JSONObject(result);
			// A response without "RR", or with an "RR" other than "SUPD", posts nothing but still
			// reschedules.
			if (jObject.has("RR")) {
				String RR = jObject.getString("RR");
	        	if (RR.equals("SUPD")) {
	        		String IA = jObject.getString("IA");
	        		String NMT = jObject.getString("NMT");
	        		String NMC = jObject.getString("NMC");
					// The counts are compared as strings, so only the exact text "0" suppresses a
					// notification.
					if (!IA.equals("0")) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// Fixed IDs 1 and 2 make each new notice replace the previous one of its
						// kind instead of stacking.
						nm.notify(1, buildNotification(nm, getString(R.string.NotificationAttack, IA)));
					}
					if (!NMT.equals("0") || !NMC.equals("0")) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.notify(2, buildNotification(nm, getString(R.string.NotificationMsgs, NMT, NMC)));
					}
	        	}
			}
	    } catch (Exception e) {
	    	if (ActivityMain.DebugMode) {
	    		Log.v("ERROR", "Exception JSON..." + e.getMessage());
	    	}
	    }
	    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(KaiserService.this, KaiserService.class);
	    // The same request code and intent yield the same PendingIntent, so the cancel below
	    // removes any earlier alarm and only one stays pending.
	    PendingIntent pending = PendingIntent.getService(KaiserService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	    manager.cancel(pending);
	    // From API 19, set() may be deferred, so setExact keeps the delay at
	    // ALARM_MANAGER_UPDATE_IN_S, 240 s.
	    if (Build.VERSION.SDK_INT <= 18) {
	    	// ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device; the
	    	// seconds constant is multiplied by 1000 to get milliseconds.
	    	manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (ActivityMain.ALARM_MANAGER_UPDATE_IN_S * 1000), pending);
	    } else {
	    	manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (ActivityMain.ALARM_MANAGER_UPDATE_IN_S * 1000), pending);
	    }
	    // Stopping leads to onDestroy, which drops the wake lock taken in handleIntent.
	    stopSelf();
	}
	
	/**
	 * A notification that opens the app, with the notification sound while the world's sounds are
	 * on (from API 26 the channel carries the sound).
	 */
	private Notification buildNotification(NotificationManager nm, String text) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Two channel IDs exist because a channel's sound cannot be changed after it is
			// created, so switching world sounds switches channel.
			String channelId = WorldSounds ? "kaiser" : "kaiser_silent";
			NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			if (!WorldSounds) channel.setSound(null, null);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(this, channelId);
		} else {
			builder = new Notification.Builder(this);
			if (WorldSounds) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		// Tapping opens ActivitySplash; setAutoCancel removes the notification on tap.
		Intent open = new Intent(this, ActivitySplash.class);
		return builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
	}

	/**
     * Handles the response of the update request
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
        	// Only "SUPD" results are processed.
        	if (task.paramFunction.equals("SUPD")) {
        		getUpdateResult(task.result);
        	}
        }

        @Override
        public void onFailure(String message) {
            // The dialog uses the service as context, where show() can throw BadTokenException;
            // that case is caught and only logged, and the service stops either way without
            // re-arming the alarm.
            AlertDialog.Builder mDialog = new AlertDialog.Builder(KaiserService.this);
            mDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            mDialog.setMessage("Failure. Message: " + message);
            try {
                mDialog.show();
            } catch (WindowManager.BadTokenException e) {
                if (ActivityMain.DebugMode) {
                    Log.v("ERROR", "Failure. Message: " + message);
                }
            }
            stopSelf();
        }
    };
	
	@Override
	public void onStart(Intent intent, int startId){
		if (ActivityMain.DebugMode) {
			Log.v("TMP", "SERVICE Kaiser onStart");
		}
	    handleIntent(intent);
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		handleIntent(intent);
	    // START_NOT_STICKY keeps the system from recreating the service after it is killed; the
	    // next alarm starts it instead.
	    return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both checks are needed because the lock may already have been released in handleIntent
		// while the flag is still set.
		if (WakeLockActive) {
			if (mWakeLock.isHeld()){
				mWakeLock.release();
			}
			WakeLockActive = false;
		}
	}
}
