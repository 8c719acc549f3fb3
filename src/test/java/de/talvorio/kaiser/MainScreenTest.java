/*
 * Checks the main screen against the server: a ruler's values are set on the server, then the
 * screen is launched and its formatted texts, banners and counters are compared. The tests cover
 * which screen each tile starts, the skipping and timing of the periodic update, the task, survey
 * and shop dialogs, and the daily-bonus wheel. They also cover the tutorial, the top-ten list and
 * the push token. aMinuteLater() advances the clock and ages the stored update time together, so a
 * new poll is due. The static formatting helpers are tested directly at the end.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends JobTestBase {

    /** The main screen of a ruler who has seen the tutorial. */
    private Activity main() throws Exception {
        // Marking the tutorial as seen keeps its overlay from hiding the tiles, which it does on a
        // first launch.
        userPrefs().edit().putBoolean("AppPrefsTutorialMain", true).commit();
        return launch(ActivityMain.class);
    }

    /**
     * A minute passes: the main looper's clock runs on, and the stored time of the last update is
     * moved back as far, as the app compares it with the wall clock, which stays here.
     */
    private void aMinuteLater() throws Exception {
        // The stored time of the last update goes back by 61000 ms, defaulting to 0 when it is
        // missing. A poll within ten seconds of the last one is skipped, as a later test shows.
        userPrefs().edit().putLong("LastUpdate", userPrefs().getLong("LastUpdate", 0) - 61000).commit();
        AppHost.advance(Duration.ofSeconds(61));
    }

    private Class<?> started() throws Exception {
        // Each call takes the next started intent off the shadow's queue, so one tap matches one
        // call. Null means nothing was started.
        Intent i = shadowOf((Application) context).getNextStartedActivity();
        return i == null ? null : Class.forName(i.getComponent().getClassName());
    }

    @Test
    public void thePollShowsTheKingdomAndItsBanners() throws Exception {
        Player p = signedIn();
        // Worked values: 120 soldiers plus 30 support show as 150, with 15 in training; millBuild
        // -45 gives "+1 in 45 min"; protectedMin 90 gives 01h:30m; nnA 125 gives 02h:05m; nMa 40
        // gives 40min; gameMode -1 shows the paused notice.
        String[][] values = {{"gold", "123456"}, {"grain", "7500"}, {"acreage", "2400"}, {"mills", "3"},
                {"millBuild", "-45"}, {"population", "12345"}, {"weather", "sunny"}, {"Soldiers", "120"},
                {"SoldiersSupport", "30"}, {"SoldiersInTrain", "15"}, {"bCount", "2 / 5"}, {"bTime", "2"},
                {"Bldng", "buildWall"}, {"protectedMin", "90"}, {"nnAc", "2"}, {"nnA", "125"}, {"nMac", "1"},
                {"nMa", "40"}, {"AllianceId", "1"}, {"AllianceRequest", "1"}, {"AllianceAttacks", "3"},
                {"gameMode", "-1"}};
        for (String[] v : values) {
            p.set(v[0], v[1]);
        }
        userPrefs().edit().putString("AppPrefsEmbassy", "1").commit();
        Activity a = main();
        String shown = screen(a);
        for (String t : new String[]{"123.456 " + s(R.string.Coins), "7.500 t", "2.400 ha", "(+1 in 45 min)",
                "12.345", s(R.string.WeatherSunny), "150 (+15)", "2 " + s(R.string.of) + " 5 " + s(R.string.built),
                "(2 h > " + s(R.string.Wall) + ")", s(R.string.Protected) + ": 01h:30m", "(2) in 02h:05m",
                "(1) in 40min", "- Empire / 3 -", s(R.string.GamePaused2)}) {
            assertTrue(t + " in\n" + shown, shown.contains(t));
        }
        assertEquals("3", text(a, R.id.tVMills));
        assertEquals("1", text(a, R.id.tVAllianceRequest));
        assertEquals("3", text(a, R.id.tVAllianceAttacks));
        assertEquals("2", text(a, R.id.tVChatNewMsgs));

        // The next poll, a minute later, brings the server's new state and its system message
        p.set("gold", "200000");
        p.set("SystemMessage", "Wartung um 22 Uhr");
        aMinuteLater();
        assertEquals("200.000 " + s(R.string.Coins), text(a, R.id.tVGold));
        assertEquals("Wartung um 22 Uhr", text(a, R.id.tVPause));
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinLayPause).getVisibility());
    }

    @Test
    public void aGrainStoreUnderAHundredTonsShowsHowFullItIs() throws Exception {
        // 25 t of a 50 t store is 50 %. The logo for that level is symbol_grain_40p, and the
        // market shows the exact percentage.
        signedIn("grain", "25", "grainCap", "50");
        Activity a = main();
        assertEquals(R.drawable.symbol_grain_40p, shadowOf(((ImageView) a.findViewById(R.id.iVGrainLogo)).getDrawable())
                .getCreatedFromResId());
        tap(a, R.id.LinLayGrain);
        assertEquals("50%", text(next(), R.id.tVGrainCapacityPercent));
    }

    @Test
    public void theTilesOpenTheirScreens() throws Exception {
        signedIn();
        Activity a = main();
        // Without a university the research tile only says so
        tap(a, R.id.LinLayResearch);
        // No activity is started; only a dialog is shown.
        assertNull(started());
        assertTrue(AppHost.dialogOf(a).isShowing());
        AppHost.dialogOf(a).dismiss();

        Map<Integer, Class<?>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.LinLayGrain, ActivityGrainMarket.class);
        tiles.put(R.id.LinLayCountry, ActivityCountry.class);
        tiles.put(R.id.LinLayPopulation, ActivityPopulation.class);
        tiles.put(R.id.LinLayBank, ActivityBank.class);
        tiles.put(R.id.LinLayBarracks, ActivityBarracks.class);
        tiles.put(R.id.LinLayBuild, ActivityBuildings.class);
        tiles.put(R.id.LinLayAttack, ActivityAttack.class);
        tiles.put(R.id.LinLayRank, ActivityRanking.class);
        tiles.put(R.id.iVContact, ActivityContact.class);
        tiles.put(R.id.iVCrownLogo, ActivityWorlds.class);
        // The map keeps insertion order, and each tap is checked against the intent it started.
        for (Map.Entry<Integer, Class<?>> t : tiles.entrySet()) {
            tap(a, t.getKey());
            assertEquals(t.getValue(), started());
        }
    }

    @Test
    public void aPollWithinTenSecondsOfTheLastIsSkippedAndThePollGoesOn() throws Exception {
        Player p = signedIn();
        main();
        // The first launch sends one update request.
        assertEquals(1, count(p, "UPD"));
        // Back on the main screen a moment later: no second request yet
        Activity a = launch(ActivityMain.class);
        // A relaunch right away does not send a second one.
        assertEquals(1, count(p, "UPD"));
        p.set("gold", "4321");
        // Once the stored update time is old enough, the timed poll sends the second request and
        // shows its gold.
        aMinuteLater();
        assertEquals(2, count(p, "UPD"));
        assertEquals("4.321 " + s(R.string.Coins), text(a, R.id.tVGold));
    }

    @Test
    public void anEmptyReplyLeavesTheStoredKingdomAndThePollGoesOn() throws Exception {
        signedIn();
        // The stored gold from an earlier session is what the screen falls back to.
        userPrefs().edit().putString("AppPrefsGold", "777").commit();
        // While the server is down, the launch shows the stored 777 gold without an error dialog.
        server.down = true;
        Activity a;
        try {
            a = main();
            assertEquals("777 " + s(R.string.Coins), text(a, R.id.tVGold));
            assertNull(AppHost.dialogOf(a));
        } finally {
            // The server is restored in a finally block so later steps and tests reach it even
            // when an assertion fails.
            server.down = false;
        }
        // The poll keeps running after the empty reply, and the next one brings the server's
        // default 10.000 gold.
        AppHost.advance(Duration.ofSeconds(61));
        assertEquals("10.000 " + s(R.string.Coins), text(a, R.id.tVGold));
    }

    @Test
    public void theMessagesPanelShowsTheFourNewestAndASwipeMarksThemRead() throws Exception {
        Player p = signedIn();
        for (int i = 1; i <= 5; i++) {
            // Five messages are created in order, so "Bericht 5" is the newest and "Bericht 1" the
            // oldest.
            p.message(server.worlds.get(1), "else", "Bericht " + i, "good", "Inhalt " + i, "-1", "0");
        }
        Activity a = main();
        String shown = screen(a);
        assertTrue(shown, shown.contains("Bericht 5") && shown.contains("Bericht 2"));
        assertFalse(shown, shown.contains("Bericht 1"));
        tap(a, R.id.LinLayMsgs);
        assertEquals(ActivityMsgs.class, started());

        View panel = a.findViewById(R.id.LinLayMsgs);
        long t = SystemClock.uptimeMillis();
        // A 260 px move to the left within 100 ms counts as a swipe. It marks all five messages
        // read, and the panel is gone on the next launch.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 25, 0));
        assertEquals("0", userPrefs().getString("AppPrefsNewMsgs", ""));
        assertEquals("5", userPrefs().getString("AppPrefsOldMsgs", ""));
        assertEquals(View.GONE, launch(ActivityMain.class).findViewById(R.id.LinLayMsgs).getVisibility());
    }

    /**
     * Opens the main screen with a pending achievement task, taps the task tile, and waits until
     * the dialog shows the task content that the server sends.
     */
    private Activity taskDialog(Player p) throws Exception {
        p.set("newTask", "achievement");
        Activity a = main();
        assertTrue(screen(a).contains(s(R.string.NewAchievement)));
        tap(a, R.id.LinLayTask);
        assertTrue(screen(a).contains(server.data.getJSONObject("task").getString("content")));
        return a;
    }

    @Test
    public void aTaskIsFetchedAndAccepted() throws Exception {
        Player p = signedIn();
        Activity a = taskDialog(p);
        tap(inDialog(a, R.id.lLAcceptTask));
        assertEquals(p.id, sent("TASKACCEPT").getString("id"));
        assertEquals(s(R.string.TaskToastAccepted), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.dialogOf(a));
        // Accepting clears newTask on the server and sets the running task's short info to
        // something other than "0".
        assertEquals("0", p.get("newTask"));
        assertFalse(p.get("runTaskShortInfo").equals("0"));
    }

    @Test
    public void aTaskCanBeDeclined() throws Exception {
        Player p = signedIn();
        Activity a = taskDialog(p);
        tap(inDialog(a, R.id.lLDeclineTask));
        assertEquals(s(R.string.TaskToastDeclined), ShadowToast.getTextOfLatestToast());
        assertEquals("0", p.get("newTask"));
        // Declining also clears newTask and hides the task tile.
        assertEquals(View.GONE, a.findViewById(R.id.LinLayTask).getVisibility());
    }

    @Test
    public void aSurveyIsShownAndVotedFor() throws Exception {
        Player p = signedIn();
        p.set("nSur", "1");
        Activity a = main();
        tap(a, R.id.LinLaySurvey);
        String shown = screen(a);
        assertTrue(shown, shown.contains("Wie gefällt dir das Spiel?") && shown.contains("Geht so"));
        // The second radio button sends voteFor "2", which the server records, and the survey tile
        // is hidden afterwards.
        tap(inDialog(a, R.id.rB2));
        tap(inDialog(a, R.id.lLSendSurvey));
        assertEquals("2", sent("SURVEYVOTE").getString("voteFor"));
        assertEquals("2", p.info.get("vote"));
        assertTrue(screen(a).contains(s(R.string.thanxSurvey)));
        assertEquals(View.GONE, a.findViewById(R.id.LinLaySurvey).getVisibility());
    }

    @Test
    public void protectionIsBoughtWithGold() throws Exception {
        Player p = signedIn();
        Activity a = main();
        tap(a, R.id.iVShop);
        // Protection costs 5.000 gold. Starting from the default 10.000, 5.000 remain, and 1440
        // minutes of protection show as 01d:00m.
        assertTrue(screen(a).contains(s(R.string.BuyProtectionPrice, "5000")));
        tap(inDialog(a, R.id.lLBuyProtectionBtn));
        assertEquals("5000", sent("BUYPROTECTION").getString("price"));
        assertTrue(screen(a).contains(s(R.string.BuyNowSuccess)));
        assertEquals(5000, p.num("gold"));
        // 1440 minutes show as one day
        assertEquals(s(R.string.Protected) + ": 01d:00m", text(a, R.id.tVAttacks));
        assertEquals("5.000 " + s(R.string.Coins), text(a, R.id.tVGold));
        assertEquals("1", p.get("ProtectionTimes"));
    }

    @Test
    public void protectionPastItsLimitIsRefused() throws Exception {
        // A ruler who has already bought protection three times is refused by the server, and
        // keeps the full 10.000 gold.
        Player p = signedIn("ProtectionTimes", 3);
        Activity a = main();
        tap(a, R.id.iVShop);
        assertTrue(screen(a).contains(s(R.string.BuyProtectionCount, "3")));
        tap(inDialog(a, R.id.lLBuyProtectionBtn));
        assertTrue(screen(a).contains(s(R.string.BuyNowErrorMaxCount)));
        assertEquals(10000, p.num("gold"));
    }

    @Test
    public void protectionWithoutEnoughGoldIsRefused() throws Exception {
        Player p = signedIn();
        // 1.000 gold is below the 5.000 price, so nothing changes and protectedMin stays "0".
        p.set("gold", "1000");
        Activity a = main();
        tap(a, R.id.iVShop);
        tap(inDialog(a, R.id.lLBuyProtectionBtn));
        assertTrue(screen(a).contains(s(R.string.NotEnoughMoney)));
        assertEquals(1000, p.num("gold"));
        assertEquals("0", p.get("protectedMin"));
    }

    /**
     * Opens the shop's donate dialog, types the target into the first text field found in the
     * dialog, and confirms.
     */
    private void donate(Activity a, String to) throws Exception {
        tap(a, R.id.iVShop);
        tap(inDialog(a, R.id.lLProtectFlatDonateBtn));
        ((EditText) find(AppHost.dialogOf(a).getWindow().getDecorView(), EditText.class)).setText(to);
        press(a, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that returns the view itself when it matches, or else the first match
     * among its children in child order, and null when there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void storePurchasesGoToBillingWhichAnswersUnpaid() throws Exception {
        signedIn();
        Activity a = main();
        tap(a, R.id.iVShop);
        tap(inDialog(a, R.id.lLBuyHideoutPlansBtn));
        // The billing library answers purchases with code 3 in these tests, and the app shows that
        // code in its failure toast.
        assertEquals("Buying failed: 3", ShadowToast.getTextOfLatestToast());

        // An unknown target is checked with the server first and refused before any purchase
        // starts.
        donate(a, "Niemand");
        assertEquals("Niemand", sent("DONATECHECKTARGET").getString("donateTo"));
        assertTrue(screen(a).contains(s(R.string.donateUserError)));
        AppHost.dialogOf(a).dismiss();
        // Resetting the toasts makes sure the next check sees the toast from the second donation,
        // not the first.
        ShadowToast.reset();
        donate(a, "Otto");
        assertEquals("Buying failed: 3", ShadowToast.getTextOfLatestToast());
        // No purchase request reaches the server while billing fails.
        assertNull(sent("BOUGHTHIDEOUTPLANS"));
        assertNull(sent("BOUGHTPROFLAT"));
    }

    @Test
    public void aRoundToPayForStaysClosed() throws Exception {
        // mustPay makes the shop open on launch with the round pass at 1.99.
        Player p = signedIn();
        p.set("mustPay", "1");
        Activity a = main();
        // The shop opens by itself with the round pass's price
        assertTrue(screen(a).contains(s(R.string.BuyRoundPassHead, "1.99")));
        tap(inDialog(a, R.id.lLRoundPassBuyBtn));
        assertEquals("Buying failed: 3", ShadowToast.getTextOfLatestToast());
        assertNull(sent("BOUGHTROUNDPASS"));
        AppHost.dialogOf(a).dismiss();
        // After the failed purchase, the pause banner explains the round must be paid.
        assertTrue(text(a, R.id.tVPause).contains(s(R.string.BuyRoundPassSystem).trim()));
        int polls = count(p, "UPD");
        aMinuteLater();
        // The poll stops while the round is unpaid: a minute later no further update request was
        // sent.
        assertEquals(polls, count(p, "UPD"));
    }

    @Test
    public void theDailyBonusOpensTheWheelAndASpinSendsIt() throws Exception {
        Player p = signedIn();
        // A pending daily bonus opens the wheel screen in DailyBonus mode right after the main
        // screen.
        p.set("goDailyBonus", "3");
        main();
        Activity wheel = next();
        assertTrue(wheel instanceof ActivityAttackWheel);
        assertEquals("DailyBonus", wheel.getIntent().getStringExtra("Mode"));
        // The wheel's intro dialog has to close before the dialer receives the drag.
        AppHost.dialogOf(wheel).dismiss();
        assertTrue(screen(wheel).contains("3"));
        View dialer = wheel.findViewById(R.id.iVWheel);
        long t = SystemClock.uptimeMillis();
        // The drag runs from x 100 to x 400 in 60 px steps within 50 ms, enough for the dialer to
        // spin and send a result.
        dialer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 4; i++) {
            dialer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 + 60 * i, 100, 0));
        }
        dialer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 100, 0));
        AppHost.settle();
        int luck = Integer.parseInt(sent("DAILYBONUS").getString("LuckID"));
        // The drawn luck is random within 1 to 8, so only the range is checked.
        assertTrue(luck >= 1 && luck <= 8);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(s(R.string.DailyBonusWin)));
        assertEquals("0", p.get("goDailyBonus"));
        // Sending the bonus clears it on the server and closes the wheel screen.
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void theTutorialStepsThroughAndCanBeEnded() throws Exception {
        signedIn();
        // Launched without the tutorial flag, so the first tutorial step shows and the tiles are
        // hidden.
        Activity a = launch(ActivityMain.class);
        assertEquals(s(R.string.Tutorial1), text(a, R.id.tVTutorial));
        assertEquals(View.GONE, a.findViewById(R.id.LinLayGrain).getVisibility());
        tap(a, R.id.lLCancelTutorial);
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinLayGrain).getVisibility());
        assertTrue(userPrefs().getBoolean("AppPrefsTutorialMain", false));

        // The tutorial icon restarts at step 1; unlike the first run, the tiles stay visible and
        // can be used.
        tap(a, R.id.iVTutorial);
        assertEquals(s(R.string.Tutorial1), text(a, R.id.tVTutorial));
        tap(a, R.id.lLNextTutorial);
        assertEquals(s(R.string.Tutorial2), text(a, R.id.tVTutorial));
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinLayGrain).getVisibility());
        tap(a, R.id.LinLayGrain);
        assertEquals(ActivityGrainMarket.class, started());
    }

    @Test
    public void thePalaceTenListOpensTheAttackOnThatPlayer() throws Exception {
        Player p = signedIn();
        Player otto = server.worlds.get(1).byName("Otto");
        Player mathilde = server.worlds.get(1).byName("Mathilde");
        // Players are separated by "##NP##" and fields by "#PD#": id, name, sex, rank, title and
        // time. The banner shows the first entry.
        p.set("Palace10", String.join("#PD#", otto.id, "Otto", "M", "King", "Great", "2h") + "##NP##"
                + String.join("#PD#", mathilde.id, "Mathilde", "F", "Duke", "Beauty", "5h"));
        Activity a = main();
        assertEquals(s(R.string.King) + " Otto " + s(R.string.registerTitleMgreat) + " " + s(R.string.MainWinsIn)
                + " < 2h +++ ", text(a, R.id.tVPalace10));
        tap(a, R.id.LinLayPalace10);
        ListView list = (ListView) inDialog(a, R.id.lVPalace10Players);
        // Row 1 is the second entry, a female player whose name is shown with a leading dot.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(".Mathilde " + s(R.string.registerTitleWbeauty), ((TextView) row.findViewById(R.id.tVUsername)).getText().toString());
        assertEquals("< 5h", ((TextView) row.findViewById(R.id.tVTime)).getText().toString());
        // Clicking a row opens the attack screen for that player's id.
        list.performItemClick(row, 1, 1);
        Activity attack = next();
        assertTrue(attack instanceof ActivityAttack);
        assertEquals(mathilde.id, attack.getIntent().getStringExtra("attackUserId"));
        // Titles follow sex and rank
        assertEquals(s(R.string.Duchess) + " Mathilde " + s(R.string.registerTitleWbeauty),
                ActivityMain.getName("F", "Beauty", "Mathilde", true, "Duke"));
        // Sex is matched in either case, and passing false leaves out the rank word.
        assertEquals(s(R.string.Emperor) + " Otto " + s(R.string.registerTitleMconquer),
                ActivityMain.getName("m", "Conquer", "Otto", true, "Emperor"));
        assertEquals("Otto " + s(R.string.registerTitleMFair), ActivityMain.getName("M", "Fair", "Otto", false, "King"));
    }

    @Test
    public void thePushTokenIsSentWhenTheServerAsks() throws Exception {
        Player p = signedIn();
        // getFire asks the app to send its push token; the token is sent and then stored on the
        // server.
        p.set("getFire", "1");
        main();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, sent("SENDFIRETOKEN").getString("fireToken"));
        assertEquals(token, p.info.get("fireToken"));
    }

    @Test
    public void numbersAreShortenedAsTheScreensShowThem() {
        // Short values keep three significant digits, for example 1234 gives 1.23k and 250000
        // gives 0.25M; the sign is kept.
        assertEquals("1.23k", ActivityMain.formatValue("1234"));
        assertEquals("15.0k", ActivityMain.formatValue("15000"));
        assertEquals("0.25M", ActivityMain.formatValue("250000"));
        assertEquals("12.3M", ActivityMain.formatValue("12345678"));
        assertEquals("-1.5k", ActivityMain.formatValue("-1500"));
        assertEquals("0", ActivityMain.formatValue("0"));
        // The second argument is added first: 900 + 200 = 1100, shown as 1.10k.
        assertEquals("1.10k", ActivityMain.formatValue("900", "200"));
        // The long format keeps values below 10.000 in full with dot grouping, and shows four
        // significant digits above that.
        assertEquals("9.999", ActivityMain.formatValueLong("9999"));
        assertEquals("50.00k", ActivityMain.formatValueLong("50000"));
        assertEquals("200.0k", ActivityMain.formatValueLong("200000"));
        assertEquals("0.70M", ActivityMain.formatValueLong("700000"));
        assertEquals("-50.00k", ActivityMain.formatValueLong("-50000"));
        // Capacities round to whole thousands; in both cases shown, a half goes to the even
        // thousand: 2500 gives 2k and 3500 gives 4k.
        assertEquals("2k", ActivityMain.formatCapacity("2500"));
        assertEquals("4k", ActivityMain.formatCapacity("3500"));
    }
}
