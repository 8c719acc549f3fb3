/*
 * Drives ActivityAttack end to end against the in-process test server. Each test creates rulers in
 * world 1, signs in a new ruler with the given values and opens the Attack screen from the main
 * screen's tile. It then taps rows, dialogs and buttons, and checks both the requests the server
 * received and the text on screen. The helpers find a ruler's row by its id prefix, tap it
 * normally or with a long press, and reach the open dialog through AppHost. Advancing the clock 61
 * seconds lets the screen's periodic poll run, and AppHost.settle lets pending work finish before
 * the assertions.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AttackTest extends JobTestBase {

    /**
     * Set as the ally's picture in the support test, which only checks that the dialog head then
     * holds a BitmapDrawable.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Shared by all tests and raised by every ruler() call, so names stay unique on the shared
     * server; expected text reads it right after the call, as in "Kunibert" + made.
     */
    private static int made;
    /**
     * The ruler signed in by the latest attackScreen call; tests read and change its server
     * values.
     */
    private Player me;

    /** A new ruler with the given values opens the Attack screen from the main screen's tile. */
    private Activity attackScreen(Object... values) throws Exception {
        me = signedIn(values);
        return openTile(R.id.LinLayAttack);
    }

    /** Another ruler of world 1. */
    private Player ruler(String name, Object... values) {
        // The pre-increment names the ruler with the new count, so if made was 4 this ruler is
        // Kunibert5.
        Player p = server.newPlayer(server.worlds.get(1), name + (++made));
        // values alternate key and value, so ("Soldiers", 50) sets one field.
        for (int i = 0; i < values.length; i += 2) {
            p.set((String) values[i], values[i + 1]);
        }
        return p;
    }

    private int row(Activity a, Player p) {
        ListView lv = a.findViewById(R.id.lVTargets);
        // Returns -1 when the list has no adapter yet or no row starts with the ruler's id.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // The prefix includes the separator so that id 1 cannot match a row of id 12.
            if (((String) lv.getAdapter().getItem(i)).startsWith(p.id + "#TD#")) {
                return i;
            }
        }
        return -1;
    }

    private void tapRow(Activity a, Player p, boolean longPress) throws Exception {
        ListView lv = a.findViewById(R.id.lVTargets);
        int i = row(a, p);
        assertTrue(p.name + " not listed", i >= 0);
        // A fresh row view is built from the adapter, so the row need not be scrolled into view.
        View v = lv.getAdapter().getView(i, null, lv);
        if (longPress) {
            // A long press goes straight to the listener, with the position also passed as the id.
            lv.getOnItemLongClickListener().onItemLongClick(lv, v, i, i);
        } else {
            lv.performItemClick(v, i, i);
        }
        // Lets the dialog or request started by the tap finish before the caller asserts.
        AppHost.settle();
    }

    private Dialog dialog(Activity a) {
        return AppHost.dialogOf(a);
    }

    private void tapIn(Activity a, int id) throws Exception {
        tap(dialog(a).findViewById(id));
    }

    @Test
    public void targetsArePolledListedSearchedAndOneRulerOpensDirectly() throws Exception {
        Player kunibert = ruler("Kunibert");
        Activity a = attackScreen("Soldiers", 10);
        // Order "0" is the sort requested when the screen opens.
        assertEquals("0", sent("ATTACKGETTARGETS2").getString("Order"));
        assertTrue(screen(a), screen(a).contains(".Kunibert" + made + " the Fair\n< 5k\n = 10 min"));

        // Everything logged after this index was sent during the 61 seconds below.
        int polls = server.log.size();
        me.set("gold", "777");
        AppHost.advance(Duration.ofSeconds(61));
        // The poll's UPDATTACK reply carries the new gold into the app's preferences.
        assertTrue(server.log.subList(polls, server.log.size()).contains(sent("UPDATTACK")));
        assertEquals("777", userPrefs().getString("AppPrefsGold", ""));

        tap(a, R.id.lLSortBy);
        tap(a, R.id.lLFilterSearch);
        ((EditText) dialog(a).findViewById(R.id.eTenterText)).setText("ku");
        tapIn(a, R.id.lLSendMsgBtn);
        assertTrue(screen(a).endsWith("[toast] " + a.getString(R.string.AttackSearchErrorShort) + "\n"));
        ((EditText) dialog(a).findViewById(R.id.eTenterText)).setText("unibert" + made);
        tapIn(a, R.id.lLSendMsgBtn);
        // A search is sent as Order 100 with the typed text, and only the matching ruler is
        // listed.
        assertEquals("100", sent("ATTACKGETTARGETS2").getString("Order"));
        assertEquals("unibert" + made, sent("ATTACKGETTARGETS2").getString("searchString"));
        assertTrue(row(a, kunibert) == 0 && ((ListView) a.findViewById(R.id.lVTargets)).getCount() == 1);

        // Opened for a single ruler, the screen sends that id as onlyUser and hides the sort menu.
        Activity one = AppHost.launch(new Intent(context, ActivityAttack.class).putExtra("attackUserId", kunibert.id));
        assertEquals(kunibert.id, sent("ATTACKGETTARGETS2").getString("onlyUser"));
        assertTrue(screen(one), screen(one).contains(".Kunibert" + made + " the Fair"));
        assertEquals(View.GONE, one.findViewById(R.id.lLSortBy).getVisibility());
    }

    @Test
    public void eachSortOrderSendsItsCode() throws Exception {
        userPrefs().edit().putString("AppPrefsEmbassy", "1").putInt("AppPrefsMiningLevel", 1).commit();
        Activity a = attackScreen("AllianceId", "1");
        // Pairs of a menu item and the Order code its tap must send; the item's entry name labels
        // a failure.
        Object[] codes = {R.id.lLSortByDistanceDown, "1", R.id.lLSortByDistanceTop, "0", R.id.lLSortByDistanceUpNoProtect, "30",
                R.id.lLSortByDistanceDownNoProtect, "31", R.id.lLSortByNameTopFrom1, "2", R.id.lLSortByNameTopFromB, "12",
                R.id.lLSortByNameTopFromC, "17", R.id.lLSortByNameTopFromD, "10", R.id.lLSortByNameTopFromE, "18",
                R.id.lLSortByNameTopFromF, "13", R.id.lLSortByNameTopFromG, "19", R.id.lLSortByNameTopFromH, "8",
                R.id.lLSortByNameTopFromI, "21", R.id.lLSortByNameTopFromJ, "22", R.id.lLSortByNameTopFromK, "14",
                R.id.lLSortByNameTopFromL, "23", R.id.lLSortByNameTopFromM, "9", R.id.lLSortByNameTopFromN, "24",
                R.id.lLSortByNameTopFromO, "25", R.id.lLSortByNameTopFromP, "15", R.id.lLSortByNameTopFromQ, "26",
                R.id.lLSortByNameTopFromR, "27", R.id.lLSortByNameTopFromS, "11", R.id.lLSortByNameTopFromT, "28",
                R.id.lLSortByNameTopFromU, "29", R.id.lLSortByNameTopFromV, "16", R.id.lLSortByNameTopFromX, "32",
                R.id.lLFilterAlliance, "4", R.id.lLFilterAllianceOther, "20", R.id.lLFilterActions, "5",
                R.id.lLFilterUnits, "6", R.id.lLFilterGoldmines, "7"};
        for (int i = 0; i < codes.length; i += 2) {
            // Each item is reached by reopening the sort menu first.
            tap(a, R.id.lLSortBy);
            tap(a, (Integer) codes[i]);
            assertEquals(a.getResources().getResourceEntryName((Integer) codes[i]), codes[i + 1], sent("ATTACKGETTARGETS2").getString("Order"));
        }
        tap(a, R.id.lLSortByDistanceDown);
        assertTrue(screen(a), screen(a).indexOf(".Otto the Great") < screen(a).indexOf(".Konrad the Mighty"));
    }

    @Test
    public void aNameSortClosesTheLetterPageItWasChosenOn() throws Exception {
        Activity a = attackScreen();
        // Each entry holds the item that opens a letter page, that page's drop-down and one letter
        // on it; choosing the letter must hide the drop-down and show the list again.
        int[][] pages = {{R.id.lLSortByNameTop, R.id.lLSortDropDownNames, R.id.lLSortByNameTopFromH},
                {R.id.lLSortByName2Top, R.id.lLSortDropDownNames2, R.id.lLSortByNameTopFromR},
                {R.id.lLSortByName3Top, R.id.lLSortDropDownNames3, R.id.lLSortByNameTopFromS}};
        for (int[] page : pages) {
            tap(a, R.id.lLSortBy);
            tap(a, page[0]);
            assertTrue(a.getResources().getResourceEntryName(page[2]), shown(a, page[2]));
            tap(a, page[2]);
            assertTrue(!shown(a, page[1]) && shown(a, R.id.lVTargets));
        }
    }

    @Test
    public void troopsAttackWithinFreeUnitsThenTheWheelIsSpun() throws Exception {
        Player target = ruler("Gunther");
        // 30 soldiers with 10 on a mission leave 20 free, shown as the maximum.
        Activity a = attackScreen("Soldiers", 30, "SoldiersInMission", 10);
        tapRow(a, target, false);
        assertTrue(screen(a), screen(a).contains(".Gunther" + made + " the Fair\n") && screen(a).contains(".max. 20\n"));
        TextView count = dialog(a).findViewById(R.id.tVSoldierCount);
        TextView max = dialog(a).findViewById(R.id.tVMaxSoldier);
        // Starting with 0 soldiers marks the count red and sends nothing.
        tapIn(a, R.id.lLStartButton);
        assertEquals(Color.RED, count.getCurrentTextColor());
        assertNull(sent("SENDTROOPS"));
        tapIn(a, R.id.tVBuy10Soldiers);
        tapIn(a, R.id.tVBuy10Soldiers);
        assertEquals("20", count.getText().toString());
        assertEquals(Color.BLACK, max.getCurrentTextColor());
        // A step past 20 is capped: the count stays at 20 and the maximum turns red instead.
        tapIn(a, R.id.tVBuy1Soldiers);
        assertEquals("20", count.getText().toString());
        assertEquals(Color.RED, max.getCurrentTextColor());
        tapIn(a, R.id.tVResetSoldiers);
        assertEquals("0", count.getText().toString());
        // A long press on +100 fills up to the 20 free soldiers.
        dialog(a).findViewById(R.id.tVBuy100Soldiers).performLongClick();
        assertEquals("20", count.getText().toString());
        tapIn(a, R.id.lLStartButton);
        assertEquals("A", sent("SENDTROOPS").getString("AttackMode"));
        assertEquals("20", sent("SENDTROOPS").getString("SoldiersCount"));
        assertEquals(target.id, sent("SENDTROOPS").getString("ToUserId"));
        // The 10 already out plus the 20 just sent.
        assertEquals(30, me.num("SoldiersInMission"));

        Activity wheel = next();
        assertTrue(wheel instanceof ActivityAttackWheel);
        // Closes the wheel screen's dialog before spinning.
        tap(dialog(wheel).findViewById(R.id.lLProtectInfo));
        View dialer = wheel.findViewById(R.id.iVWheel);
        long t = SystemClock.uptimeMillis();
        // A horizontal swipe from x 10 to x 200 at y 100 within 20 ms turns the wheel; settle lets
        // it stop and finish the screen.
        dialer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        dialer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        dialer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
        AppHost.settle();
        assertTrue(wheel.isFinishing());
        String move = sent("SENDTROOPSLUCKSTART").getString("MoveID");
        assertTrue(!move.equals("0") && move.equals(sent("SENDTROOPSLUCK").getString("MoveID")));
        // The sector under the pointer where the wheel stopped decides the luck sent and shown.
        float[] m = new float[9];
        ((ImageView) dialer).getImageMatrix().getValues(m);
        // A rotation matrix by θ has scaleX cos θ and skewY sin θ, so atan2 gives θ; adding 360
        // and taking mod 360 brings it into 0..360, turning -30 into 330.
        double angle = (Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) + 360) % 360;
        // Each 45° sector holds one luck id in this order, so 100° falls in sector 2 and gives
        // luck 5.
        int luck = new int[]{8, 1, 5, 2, 6, 3, 7, 4}[(int) (angle / 45)];
        assertEquals(String.valueOf(luck), sent("SENDTROOPSLUCK").getString("LuckID"));
        int[] toasts = {R.string.AttackWheel4xBad, R.string.AttackWheel3xBad, R.string.AttackWheel2xBad, R.string.AttackWheel1xBad,
                R.string.AttackWheel1xGood, R.string.AttackWheel2xGood, R.string.AttackWheel3xGood, R.string.AttackWheel4xGood};
        // Ids 1 to 4 are disadvantages from 4x down to 1x, and ids 5 to 8 are advantages from 1x
        // up to 4x; luck 5 shows "1x " plus the advantage text, followed by the 1xGood toast.
        String result = new int[]{4, 3, 2, 1, 1, 2, 3, 4}[luck - 1] + "x "
                + wheel.getString(luck < 5 ? R.string.AttackWheelDisadvantage : R.string.AttackWheelAdvantage);
        assertTrue(screen(wheel), screen(wheel).endsWith(result + "\n[toast] " + wheel.getString(toasts[luck - 1]) + "\n"));
    }

    @Test
    public void protectedRulersOnlyShowTheirTimeAndSupportIsCancelledOrWithdrawn() throws Exception {
        // 1530 minutes are 1440 + 60 + 30, shown as 01d:01h:30min.
        Player shielded = ruler("Hedwig", "protectedMin", 1530);
        Player ally = ruler("Bruno", "AllianceId", "5" + made);
        ally.picture = PNG;
        // The signed-in ruler gets the ally's alliance id, so the two share an alliance.
        Activity a = attackScreen("Soldiers", 30, "AllianceId", ally.get("AllianceId"));
        tapRow(a, shielded, false);
        assertTrue(screen(a), screen(a).contains(a.getString(R.string.AttackProtectedTime) + ": 01d:01h:30min"));
        // A protected ruler's dialog has no start button.
        assertNull(dialog(a).findViewById(R.id.lLStartButton));
        tap(dialog(a).findViewById(R.id.lLProtectInfo));

        tapRow(a, ally, false);
        // Opening an ally's row fetches their picture, and the start button reads Support instead
        // of attack.
        assertEquals(ally.id, sent("GETPIC").getString("picFromId"));
        assertTrue(((ImageView) dialog(a).findViewById(R.id.iVAttackDefendHead)).getDrawable() instanceof BitmapDrawable);
        assertEquals(a.getString(R.string.AttackSupport), ((TextView) dialog(a).findViewById(R.id.tVButtonStart)).getText().toString());
        tapIn(a, R.id.tVBuy1Soldiers);
        tapIn(a, R.id.lLStartButton);
        // Mode "S" is support, where the troop test sends "A".
        assertEquals("S", sent("SENDTROOPS").getString("AttackMode"));
        assertNull(AppHost.follow(0));
        tapRow(a, ally, false);
        // The dialog now shows the one soldier standing with the ally; withdrawing it zeroes both
        // counters and closes the dialog.
        assertEquals("1", ((TextView) dialog(a).findViewById(R.id.tVSupportInfo)).getText().toString());
        tapIn(a, R.id.iVReturnSupport);
        assertEquals(ally.id, sent("RETURNTROOPS").getString("FromUserId"));
        assertEquals(0, ally.num("SoldiersSupport") + me.num("SoldiersInMission"));
        assertNull(dialog(a));

        tapRow(a, ally, false);
        tapIn(a, R.id.tVBuy10Soldiers);
        tapIn(a, R.id.lLStartButton);
        assertEquals(10, ally.num("SoldiersSupport"));
        assertNull(AppHost.follow(0));
        // After the next poll, a cancel bar for the running move appears; aborting shows the abort
        // toast, hides the bar and takes the 10 soldiers back.
        AppHost.advance(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinLayCancelMove).getVisibility());
        a.findViewById(R.id.LinLayCancelMove).performClick();
        assertTrue(screen(a), screen(a).contains(a.getString(R.string.AttackCancelAttack, ally.name)));
        tap(a, R.id.lLAbortAttack);
        assertTrue(screen(a), screen(a).endsWith("[toast] " + a.getString(R.string.AttackAbortDone) + "\n"));
        assertEquals(View.GONE, a.findViewById(R.id.LinLayCancelMove).getVisibility());
        assertEquals(0, ally.num("SoldiersSupport"));
    }

    @Test
    public void ownSupportersAreListedAndSentBack() throws Exception {
        Activity a = attackScreen();
        Player first = ruler("Arnulf", "Soldiers", 50);
        Player second = ruler("Berthold", "Spies", 5);
        support(first, "SoldiersCount", "7");
        support(second, "SpiesCount", "2");
        // The poll lets the screen learn of both supports before its supporter list is opened.
        AppHost.advance(Duration.ofSeconds(61));
        tap(a, R.id.iVSupport);
        assertEquals(me.id, sent("ATTACKGETSUPPORTS").getString("id"));
        assertEquals(2, ((ListView) a.findViewById(R.id.lVTargets)).getCount());
        // first was made one ruler() call before second, hence made - 1.
        assertTrue(screen(a), screen(a).contains("Arnulf" + (made - 1)) && screen(a).contains("Berthold" + made));
        tapRow(a, first, false);
        assertTrue(screen(a), screen(a).contains("7\n"));
        // In the supporters list, the start button sends the troops home: RETURNTROOPS goes to the
        // supporter, their mission count drops to 0 and the row disappears.
        tapIn(a, R.id.lLStartButton);
        assertEquals(first.id, sent("RETURNTROOPS").getString("ToUserId"));
        assertEquals(0, first.num("SoldiersInMission"));
        assertEquals(1, ((ListView) a.findViewById(R.id.lVTargets)).getCount());
        assertEquals(0, row(a, second));
        // A long press on a supporter row opens no dialog.
        tapRow(a, second, true);
        assertNull(dialog(a));
    }

    /** The ruler sends troops to support the screen's ruler, as his app would. */
    private void support(Player from, String unit, String count) throws Exception {
        // The request is shaped like one from that ruler's own app, with world 1 in its query.
        server.answer(new JSONObject().put("fun", "SENDTROOPS").put("id", from.id).put("ToUserId", me.id).put("AttackMode", "S")
                .put(unit, count).put("query", new JSONObject().put("worldId", "1")));
    }

    @Test
    public void aMessageNeedsGoldAndTenToFiveHundredCharacters() throws Exception {
        Player target = ruler("Liutgard");
        Activity a = attackScreen("gold", 999);
        // The long press opens the action menu; 999 gold is too little for a message, so a toast
        // appears and the dialog closes.
        tapRow(a, target, true);
        tapIn(a, R.id.lLMessageBtn);
        assertTrue(screen(a).endsWith("[toast] " + a.getString(R.string.AttackSendMsgErrorGold) + "\n"));
        assertNull(dialog(a));
        // The new 1500 gold reaches the app only through the next poll.
        me.set("gold", 1500);
        AppHost.advance(Duration.ofSeconds(61));
        tapRow(a, target, true);
        tapIn(a, R.id.lLMessageBtn);
        assertTrue(screen(a), screen(a).contains("Liutgard" + made));
        EditText text = dialog(a).findViewById(R.id.eTenterText);
        // 9 characters, below the 10 required.
        text.setText("Hallo du!");
        tapIn(a, R.id.lLSendMsgBtn);
        assertTrue(screen(a).endsWith("[toast] " + a.getString(R.string.AttackSendMsgError) + "\n"));
        // 501 characters, one over the limit; the toast names the length.
        text.setText(new String(new char[501]).replace('\0', 'x'));
        tapIn(a, R.id.lLSendMsgBtn);
        assertTrue(screen(a).endsWith("[toast] " + a.getString(R.string.AttackSendMsgErrorLong) + " 501\n"));
        assertTrue(target.msgs.isEmpty());
        text.setText("Hallo Nachbarin!");
        tapIn(a, R.id.lLSendMsgBtn);
        assertEquals(target.id, sent("SENDMSGTO").getString("toId"));
        assertEquals("Hallo Nachbarin!", target.msgs.get(0)[4]);
        assertTrue(screen(a).endsWith("[toast] " + a.getString(R.string.AttackSendMsgDone) + "\n"));
        // 1500 - 500 = 1000 gold paid for the message.
        assertEquals("500", userPrefs().getString("AppPrefsGold", ""));
    }

    @Test
    public void sabotageSendsTheChanceTheClientComputesPerTarget() throws Exception {
        Player target = ruler("Ekkehard");
        Activity a = attackScreen("gold", 50000, "Spies", 10, "Soldiers", 10);
        tapRow(a, target, true);
        tapIn(a, R.id.lLSabotageBtn);
        tapIn(a, R.id.lLSendSaboteursBtn);
        assertTrue(screen(a), screen(a).contains(a.getString(R.string.AttackSabotageErrorNoTarget)));
        press(a, DialogInterface.BUTTON_POSITIVE);
        // The first sabotage of a year is free and takes the largest of each resource.
        tapIn(a, R.id.lLTargetBarracks);
        // Barracks with 20000 gold, 10 spies and 10 soldiers shows 12.20%.
        assertTrue(screen(a), screen(a).contains(chance(a, 12.2)));
        tapIn(a, R.id.lLSendSaboteursBtn);
        JSONObject req = sent("SENDSABOTEURS");
        // CalcChance is the percentage times 100, so 12.2 is sent as 1220.0.
        assertEquals("Barracks 20000 10 10 1220.0", req.getString("Target") + " " + req.getString("Gold") + " "
                + req.getString("SpiesCount") + " " + req.getString("SoldiersCount") + " " + req.getString("CalcChance"));
        assertTrue(screen(a), screen(a).contains(a.getString(R.string.AttackSabotageDone)));
        press(a, DialogInterface.BUTTON_POSITIVE);

        tapRow(a, target, true);
        tapIn(a, R.id.lLSabotageBtn);
        tapIn(a, R.id.lLResMoney10k);
        // With 10k gold and 5 spies, each target shows its own chance below.
        tapIn(a, R.id.lLResSpies5);
        int[] targets = {R.id.lLTargetBarracks, R.id.lLTargetPopulation, R.id.lLTargetMills, R.id.lLTargetResearch,
                R.id.lLTargetBuilding, R.id.lLTargetGrain, R.id.lLTargetSoldiers, R.id.lLTargetSpies, R.id.lLTargetGuards};
        double[] chances = {6.6, 3.8, 1.8, 5.1, 2.8, 3.8, 3.4, 3.5, 3.4};
        for (int i = 0; i < targets.length; i++) {
            tapIn(a, targets[i]);
            assertTrue(a.getResources().getResourceEntryName(targets[i]) + screen(a), screen(a).contains(chance(a, chances[i])));
        }
        // After these taps, with 1 spy, the chance against mills is 0.
        tapIn(a, R.id.lLResMoney10k);
        tapIn(a, R.id.lLResSpies1);
        tapIn(a, R.id.lLTargetMills);
        assertTrue(screen(a), screen(a).contains(chance(a, 0)));
        tapIn(a, R.id.lLSendSaboteursBtn);
        // A zero chance is refused: CalcChance still reads 1220.0 from the first sabotage, so no
        // second request went out.
        assertTrue(screen(a), screen(a).contains(a.getString(R.string.AttackSabotageErrorNoChance)));
        assertEquals("1220.0", sent("SENDSABOTEURS").getString("CalcChance"));
    }

    private static String chance(Activity a, double percent) {
        // Two decimals in the default locale, so 6.6 becomes "6.60" or "6,60".
        return a.getString(R.string.AttackSabotageChance) + " " + new DecimalFormat("0.00").format(percent) + "%";
    }

    @Test
    public void foundersInviteAndKickAndRulersWithAnEmbassyAskToJoin() throws Exception {
        String alliance = "6" + made;
        Player loner = ruler("Odo");
        Player other = ruler("Poppo");
        // A member of the founder's alliance; the other two rulers belong to none.
        Player member = ruler("Richlind", "AllianceId", alliance, "AllianceRole", "member");
        Activity a = attackScreen("AllianceId", alliance, "AllianceRole", "founder", "AllianceName", "Bund", "Soldiers", 5);
        // The founder invites one ruler from the long-press menu and another from the row dialog;
        // both are then marked invited.
        tapRow(a, other, true);
        tapIn(a, R.id.lLInviteAllianceBtn);
        assertEquals(other.id, sent("ALLIANCEINVITE").getString("ToUserId"));
        tapRow(a, loner, false);
        tapIn(a, R.id.LinLayAllianceInvButton);
        assertEquals(loner.id, sent("ALLIANCEINVITE").getString("ToUserId"));
        assertEquals("invited", loner.get("AllianceRole"));
        assertNull(dialog(a));
        for (Player invited : new Player[]{loner, other}) {
            tapRow(a, invited, false);
            // Invited rulers show the already-invited note in place of the invite button.
            assertEquals(View.GONE, dialog(a).findViewById(R.id.LinLayAllianceInvButton).getVisibility());
            assertEquals(View.VISIBLE, dialog(a).findViewById(R.id.tVAllianceAlreadyInv).getVisibility());
            dialog(a).dismiss();
        }
        tapRow(a, member, false);
        assertTrue(screen(a), screen(a).contains(a.getString(R.string.AllianceRemove)));
        // On a member's row the same button removes them: ALLIANCEKICK is sent and their alliance
        // id becomes "0".
        tapIn(a, R.id.LinLayAllianceInvButton);
        assertEquals(member.id, sent("ALLIANCEKICK").getString("ToUserId"));
        assertEquals("0", member.get("AllianceId"));

        // attackScreen replaces me, so the founder is kept as head first.
        Player head = me;
        // A second new ruler with "Embssy" set is offered a join request to the founder's
        // alliance.
        Activity b = attackScreen("Embssy", "1", "Soldiers", 5);
        tapRow(b, head, false);
        assertTrue(screen(b), screen(b).contains(b.getString(R.string.AllianceJoinRequest)));
        tapIn(b, R.id.LinLayAllianceInvButton);
        assertEquals(alliance, sent("ALLIANCEREQUEST").getString("AllianceId"));
        // Reopening the founder's row shows the request as already sent.
        tapRow(b, head, false);
        assertTrue(screen(b), screen(b).contains(b.getString(R.string.AllianceJoinRequestDone)));
    }

    @Test
    public void scrollingLoadsTheNextPageAlsoAfterSupportWasWithdrawn() throws Exception {
        List<Player> many = new ArrayList<>();
        // 55 rulers exceed one page of 50 rows.
        for (int i = 0; i < 55; i++) {
            many.add(ruler("Vasall"));
        }
        try {
            Activity a = attackScreen("Soldiers", 10);
            ListView list = a.findViewById(R.id.lVTargets);
            assertEquals(50, list.getCount());
            // The last ruler made; tapRow asserts that it is listed on the first page.
            Player near = many.get(54);
            tapRow(a, near, false);
            tapIn(a, R.id.lLAttackDefendButton);
            tapIn(a, R.id.tVBuy1Soldiers);
            tapIn(a, R.id.lLStartButton);
            assertEquals("S", sent("SENDTROOPS").getString("AttackMode"));
            tapRow(a, near, false);
            tapIn(a, R.id.iVReturnSupport);
            assertEquals(near.id, sent("RETURNTROOPS").getString("FromUserId"));
            // Withdrawing support leaves the 50 rows in place, and a scroll to the end still asks
            // for offset 50.
            assertEquals(50, list.getCount());
            scrollDown(a, list);
            assertEquals("50", sent("ATTACKGETTARGETS2").getString("Offset"));
            // many.get(0) lands past row 50, on the second page.
            assertTrue(list.getCount() > 50 && row(a, many.get(0)) > 50);
        } finally {
            // Removes the 55 rulers from world 1 even when the test fails, so other tests see
            // their usual lists.
            server.worlds.get(1).players.values().removeAll(many);
        }
    }

    /** A finger drags the list up until its end shows (the list reports the drag to its listener, the screen). */
    private void scrollDown(Activity a, ListView list) throws Exception {
        ((AbsListView.OnScrollListener) a).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The touch-scroll state is reported to the screen first, as a dragging finger would; the
        // list then moves up to 100 steps of 100 pixels until its last row shows.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(100);
            AppHost.settle();
        }
    }
}
