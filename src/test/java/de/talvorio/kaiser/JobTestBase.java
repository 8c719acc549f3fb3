/*
 * Shared setup and helpers for the screen tests, run on Robolectric against the game server that
 * AppHost provides. Before each test it prepares the host, clears the server's request log and
 * remembers world 1's players; after each test it drops any player the test added. signedIn()
 * creates a ruler and writes the preferences a registration writes, so a launched ActivityMain
 * starts as that ruler. The tap and press helpers settle the host after each action, and sent()
 * and count() read the request log. Every access to the log or the player map locks on the server
 * object.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.GameServer;
import de.talvorio.kaiser.host.Player;
import de.talvorio.kaiser.host.World;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app on Robolectric against the stand-in game server, as AppStart runs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Static, so numbering continues across test instances and every ruler gets a new name:
     * Ruler1, Ruler2, and so on.
     */
    private static final AtomicInteger RULERS = new AtomicInteger();

    protected GameServer server;
    protected Context context;
    /**
     * World 1's players as they were when the test began.
     */
    private final List<Player> before = new ArrayList<>();

    @Before
    public void prepareDevice() throws Exception {
        AppHost.prepare();
        server = AppHost.server();
        synchronized (server) {
            // Clearing the log means sent() and count() only ever see requests from the current
            // test.
            server.log.clear();
        }
        context = RuntimeEnvironment.getApplication();
        before.addAll(server.worlds.get(1).players.values());
    }

    /** The players a test made leave world 1 again (tests count its players, in any order). */
    @After
    public void dropPlayers() {
        synchronized (server) {
            // Removing through the values view removes the matching map entries, so players added
            // during the test leave world 1.
            server.worlds.get(1).players.values().retainAll(before);
        }
    }

    /**
     * A new ruler in world 1 of the server (with the given name/value pairs among his values),
     * stored in the app as a registration stores it.
     */
    protected Player signedIn(Object... values) throws Exception {
        World w = server.worlds.get(1);
        Player p = server.newPlayer(w, "Ruler" + RULERS.incrementAndGet());
        // commit() writes synchronously, so the next screen launched already reads the world and
        // the player.
        context.getSharedPreferences(ActivityMain.AppPrefNameWorld, Context.MODE_PRIVATE).edit()
                .putInt("AppPrefsWorldId", 1).putString("AppPrefsWorldName", w.nameEn).commit();
        context.getSharedPreferences(ActivityMain.AppPrefName, Context.MODE_PRIVATE).edit()
                .putString("AppPrefsID", p.id).putString("AppPrefsUser", p.name)
                .putString("AppPrefsSex", p.sex).putString("AppPrefsTitle", p.title)
                .putString("AppPrefsTitular", p.get("titular")).commit();
        // Values come in name/value pairs and are applied to the server's player after the app
        // preferences are written.
        for (int i = 0; i < values.length; i += 2) {
            p.set((String) values[i], values[i + 1]);
        }
        return p;
    }

    protected SharedPreferences userPrefs() {
        return context.getSharedPreferences(ActivityMain.AppPrefName, Context.MODE_PRIVATE);
    }

    protected Activity launch(Class<? extends Activity> screen) throws Exception {
        return AppHost.launch(new Intent(context, screen));
    }

    /** The screen the app opened last, launched; fails if it opened none. */
    protected Activity next() throws Exception {
        // Returns null when no screen was opened within the wait, which is turned into a failure
        // here.
        Activity a = AppHost.follow(3000);
        if (a == null) {
            throw new AssertionError("no screen was opened");
        }
        return a;
    }

    /** Opens the screen behind a tile of the main screen and confirms its intro popups. */
    protected Activity openTile(int tile) throws Exception {
        Activity main = launch(ActivityMain.class);
        tap(main, tile);
        Activity a = next();
        // Loops while the screen's current dialog is an intro with a confirm button, so chained
        // intros are all closed. It stops at the first dialog without that button, or when no
        // dialog is showing.
        for (Dialog d; (d = AppHost.dialogOf(a)) != null && d.findViewById(R.id.lLProtectInfo) != null; ) {
            tap(d.findViewById(R.id.lLProtectInfo));
        }
        return a;
    }

    protected String text(Activity a, int id) {
        // The view must be a TextView; any other type fails with a cast error.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected boolean shown(Activity a, int id) {
        // isShown() also needs every parent to be visible, so a hidden container hides its
        // children too.
        return a.findViewById(id).isShown();
    }

    protected View inDialog(Activity a, int id) {
        return AppHost.dialogOf(a).findViewById(id);
    }

    protected String s(int id, Object... args) {
        return context.getString(id, args);
    }

    protected void tap(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        // A missing view fails with its resource name instead of a bare null pointer error.
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        // Settling lets the work started by the click, such as requests and dialogs, finish before
        // the caller checks anything.
        AppHost.settle();
    }

    protected void tap(View v) throws Exception {
        v.performClick();
        AppHost.settle();
    }

    /** Presses a button of the dialog showing over the activity. */
    protected void press(Activity a, int which) throws Exception {
        Dialog d = AppHost.dialogOf(a);
        // A missing dialog, or one that is not an AlertDialog, fails here with the screen's name.
        if (!(d instanceof AlertDialog)) {
            throw new AssertionError("no alert dialog on " + a.getClass().getSimpleName());
        }
        ((AlertDialog) d).getButton(which).performClick();
        AppHost.settle();
    }

    protected String screen(Activity a) {
        return AppHost.screenText(a);
    }

    /** How many requests of the function the app sent for player p. */
    protected int count(Player p, String fun) {
        synchronized (server) {
            // optString returns an empty string for missing keys, so log entries without a
            // function or id never match.
            return (int) server.log.stream().filter(r -> r.optString("fun").equals(fun) && r.optString("id").equals(p.id)).count();
        }
    }

    /** The last request the app sent for the function, or null. */
    protected JSONObject sent(String fun) {
        synchronized (server) {
            // Scanning from the end returns the most recent matching request.
            for (int i = server.log.size() - 1; i >= 0; i--) {
                if (server.log.get(i).optString("fun").equals(fun)) {
                    return server.log.get(i);
                }
            }
        }
        return null;
    }
}
