// The host's part of running the app here (Robolectric stands in for the device): it starts the
// stand-in game server and points the app at it, binds the billing stand-in where the store's
// billing service would be, launches activities, and lets the app's own flow run until it is idle.
package de.talvorio.kaiser.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public final class AppHost {

    /** One stand-in server for the whole run: the app reads its address once, when ActivityMain loads. */
    private static GameServer server;
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final AtomicInteger RUNNING = new AtomicInteger();
    /** The activity on the screen. */
    private static ActivityController<? extends Activity> current;

    private AppHost() {
    }

    /** The stand-in server (started on first use, on the port of the property kaiser.port, 0 = any). */
    public static synchronized GameServer server() throws Exception {
        if (server == null) {
            server = GameServer.start(Integer.getInteger("kaiser.port", 0));
            System.setProperty("kaiser.server", server.address());
            System.setProperty("kaiser.protocol", "http");
        }
        return server;
    }

    /** Prepares the device for a run: server, billing stand-in, AsyncTasks on a tracked thread. */
    public static void prepare() throws Exception {
        server();
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            RUNNING.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    command.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
        current = null;
        // The app's sounds and music (MediaPlayer.create of a raw resource) play as media of an hour,
        // so a looping track does not keep the main looper busy
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Background data is on, as the deprecated getBackgroundDataSetting answers on every device since Android 4.0
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setBackgroundDataSetting(true);
        Application app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID, which the app sends as its id when it registers
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn());
    }

    /**
     * Starts the activity of the intent as the device would: the shown one is paused and stopped
     * (and destroyed if it finished), the new one created, and started and resumed unless it
     * finished in onCreate; then its flow settles.
     */
    public static Activity launch(Intent intent) throws Exception {
        if (current != null) {
            // A device pauses the shown activity, then creates, starts and resumes the new one,
            // and only then stops the old one (and destroys it if it is finishing); here the old
            // one is stopped, and destroyed if finishing, before the new one is created.
            current.pause().stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass(intent), intent).create();
        current = null;
        if (next.get().isFinishing()) {
            next.destroy();
        } else {
            current = next.start().postCreate(null).resume().visible();
        }
        settle();
        return next.get();
    }

    /** Starts the app from the launcher activity the manifest names; returns the screen it ends on. */
    public static Activity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        for (Activity next; (next = follow(3000)) != null; ) {
            screen = next;
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Runs the main thread until nothing is left to do now: requests in flight are waited for, and
     * delayed messages due within five seconds are run (longer ones, like the 60 s poll, and
     * timers that keep re-arming are not).
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        long start = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (RUNNING.get() > 0) {
                Thread.sleep(10);
                continue;
            }
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() - start > 5000) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(next.toMillis() - SystemClock.uptimeMillis(), 0)));
        }
    }

    /** Lets the clock run on by the given time (polls and timers fire), then settles. */
    public static void advance(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /**
     * The activity that the app started last (waiting up to the given real time for it, as some
     * screens start the next one from a timer thread), launched and settled; null if none.
     */
    public static Activity follow(long waitMillis) throws Exception {
        long end = System.currentTimeMillis() + waitMillis;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            settle();
        }
        if (next == null) {
            return null;
        }
        Intent last;
        // Only the last intent started during the wait is launched; any started before it are
        // dropped here and never created, while a device would keep each of them in its task.
        while ((last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            next = last;
        }
        return launch(next);
    }

    /** The texts shown: the latest dialog's (if showing), else the activity's, and the latest toast. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        Dialog dialog = dialogOf(activity);
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        collect(root, sb);
        // The latest toast is reported however long ago it was shown, while a device hides a toast
        // once its duration has passed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    /** The latest dialog showing over the activity, or null. */
    public static Dialog dialogOf(Activity activity) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != activity) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == activity && d.isShowing()) {
                found = d;
            }
        }
        return found;
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Writes a PNG of the screen (the latest dialog over it, if showing); needs native graphics. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
