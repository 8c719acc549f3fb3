/*
 * Robolectric tests for the embassy, alliance chat, message box, ranking, contact and settings
 * screens. Each test seeds world 1 of the host with players through founder, join and Player.set.
 * It then opens screens from the main screen by tapping tiles and checks three things: requests
 * found by sent(p, fun), fields on the host, and text collected from the views. Popups over a
 * newly opened screen are cancelled by shown, so taps reach the screen below. Lists are measured
 * and laid out by list before rows are read or tapped, because a ListView creates no children
 * before layout.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;
import de.talvorio.kaiser.host.World;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22-26: embassy, alliance chat, messages, ranking, settings and contact. */
public class SocialTest extends JobTestBase {

    private World world() {
        // All social tests play in world 1 of the host.
        return server.worlds.get(1);
    }

    /** A player founding alliance id = his id, blazon 3, with the message of the day motd. */
    private Player founder(String motd) {
        // The suffix is the world's player count, read before newPlayer adds the new player, so
        // the name differs from those of earlier players in the same world.
        Player f = server.newPlayer(world(), "Herzog" + world().players.size());
        // The alliance id equals the founder's id, so join and the assertions can use f.id for
        // both.
        f.set("AllianceId", f.id);
        f.set("AllianceName", "Bund" + f.id);
        f.set("AllianceBlazon", "3");
        f.set("AllianceRole", "founder");
        f.set("AllianceMotd", motd);
        return f;
    }

    private void join(Player p, Player founder, String role) {
        // Sets the member state to match founder: embassy built, the founder's id and alliance
        // name, and the same blazon 3.
        p.set("Embssy", "1");
        p.set("AllianceId", founder.id);
        p.set("AllianceName", founder.get("AllianceName"));
        p.set("AllianceBlazon", "3");
        p.set("AllianceRole", role);
    }

    /** Cancels the popup over the screen (intro, tutorial), as the back key does. */
    private Activity shown(Activity a) throws Exception {
        // Only the topmost dialog, if any, is cancelled. settle then runs the cancel callbacks
        // before the screen is used.
        Dialog d = AppHost.dialogOf(a);
        if (d != null) {
            d.cancel();
            AppHost.settle();
        }
        return a;
    }

    private Activity open(Activity from, int id) throws Exception {
        tap(from, id);
        // next() gives the activity the tap started, and shown cancels any popup over it.
        return shown(next());
    }

    private Activity main() throws Exception {
        return shown(launch(ActivityMain.class));
    }

    private Activity embassy(Player p) throws Exception {
        // Every embassy test needs Embssy set before the embassy is reached through the attack
        // tile.
        p.set("Embssy", "1");
        return open(open(main(), R.id.LinLayAttack), R.id.iVEmbssy);
    }

    /** The last request of the function that player p sent. */
    private JSONObject sent(Player p, String fun) {
        // Searches from the newest entry backwards, so the latest matching request wins. Matching
        // on id as well as fun keeps other players' requests out, such as the foe's SENDTROOPS
        // posted directly to the host.
        synchronized (server) {
            for (int i = server.log.size() - 1; i >= 0; i--) {
                JSONObject r = server.log.get(i);
                if (r.optString("fun").equals(fun) && r.optString("id").equals(p.id)) {
                    return r;
                }
            }
        }
        return null;
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private ListView list(Activity a, int id) throws Exception {
        ListView lv = a.findViewById(id);
        // Exact specs of 1080×1920 stand in for a phone screen. Without measure and layout the
        // ListView has no children, and getChildAt returns null.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv;
    }

    private void tapRow(ListView lv, int pos) throws Exception {
        // getChildAt counts only created rows, starting at the first visible one, so the adapter
        // position is shifted by getFirstVisiblePosition. The row id passed is the position
        // itself.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
        AppHost.settle();
    }

    private static String text(View v) {
        // Collects a view tree's text depth first, one line per TextView, including subclasses
        // such as EditText. Children that are not VISIBLE are skipped, so hidden parts of a row
        // cannot satisfy a contains check; the root itself is read whatever its visibility.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    // Embassy

    @Test
    public void aRulerFoundsAnAllianceInTheEmbassy() throws Exception {
        Player p = signedIn();
        Activity e = embassy(p);
        assertTrue(screen(e), screen(e).contains("Found alliance"));
        // The padding checks that the request carries the name trimmed.
        type(e, R.id.eTAllianceName, "  Adler" + p.id + " ");
        int blazon = 1;
        // Some blazon images can be hidden. The loop picks the first visible one, counting up from
        // iVBlazon1.
        while (e.findViewById(e.getResources().getIdentifier("iVBlazon" + blazon, "id", e.getPackageName())).getVisibility() != View.VISIBLE) {
            blazon++;
        }
        tap(e, e.getResources().getIdentifier("iVBlazon" + blazon, "id", e.getPackageName()));
        tap(e, R.id.lLFoundAlliance);
        assertEquals("Adler" + p.id, sent(p, "LAUNCHALLIANCE").getString("AllianceName"));
        assertEquals(String.valueOf(blazon), p.get("AllianceBlazon"));
        assertEquals("founder", p.get("AllianceRole"));
        String s = screen(e);
        assertTrue(s, s.contains("Alliance: Adler" + p.id) && s.contains("Founder: " + p.name) && s.contains("Leader"));
    }

    @Test
    public void anAllianceNeedsANameOfThreeLettersAndABlazon() throws Exception {
        Player p = signedIn();
        Activity e = embassy(p);
        // The checks run in order. Blanks trim to nothing (Name1). " ab " trims to two letters
        // (Name2). "Reichsbund" passes the name checks, but no blazon is chosen yet. None of these
        // reaches the host.
        type(e, R.id.eTAllianceName, "   ");
        tap(e, R.id.lLFoundAlliance);
        assertEquals(e.getString(R.string.registerToastNewUserErrorName1), toast());
        type(e, R.id.eTAllianceName, " ab ");
        tap(e, R.id.lLFoundAlliance);
        assertEquals(e.getString(R.string.registerToastNewUserErrorName2), toast());
        type(e, R.id.eTAllianceName, "Reichsbund");
        tap(e, R.id.lLFoundAlliance);
        assertEquals(e.getString(R.string.foundAllianceSelectBlazonError), toast());
        assertNull(sent(p, "LAUNCHALLIANCE"));
        // A name in use: the server's error shows as its text
        tap(e, R.id.iVBlazon48);
        tap(e, R.id.lLFoundAlliance);
        assertTrue(screen(e), screen(e).contains(e.getString(R.string.LaunchEmbassyName3)));
        press(e, DialogInterface.BUTTON_POSITIVE);
        assertTrue(e.findViewById(R.id.lLFoundAlliance).isClickable());
        assertEquals("0", p.get("AllianceId"));
    }

    @Test
    public void anInvitedRulerJoinsAndLeavesTheAlliance() throws Exception {
        Player f = founder("Treffen am Rhein");
        Player p = signedIn();
        p.set("AllianceRole", "invited");
        p.set("AlliancePending", f.id);
        Activity e = embassy(p);
        String s = screen(e);
        assertTrue(s, s.contains("Invitation to an alliance") && s.contains("Alliance: Bund" + f.id) && s.contains("Invited"));
        // Button 1 accepts the pending invitation. After that the same button leaves the alliance,
        // behind a confirm dialog.
        tap(e, R.id.LinLayAllianceButton1);
        assertTrue(sent(p, "ALLIANCEACCEPTREQ") != null);
        assertEquals(f.id, p.get("AllianceId"));
        s = screen(e);
        // "Members: 2" counts the founder and p, and the founder's message of the day is shown to
        // members.
        assertTrue(s, s.contains("Member") && s.contains("Members: 2") && s.contains("Treffen am Rhein"));
        tap(e, R.id.LinLayAllianceButton1);
        press(e, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sent(p, "ALLIANCELEAVE") != null);
        assertEquals("0", p.get("AllianceId"));
        assertTrue(screen(e), screen(e).contains("Found alliance"));
    }

    @Test
    public void anInvitationIsDeclinedAndARequestWithdrawn() throws Exception {
        Player f = founder("");
        Player p = signedIn();
        p.set("AllianceRole", "invited");
        p.set("AlliancePending", f.id);
        Activity e = embassy(p);
        // Button 2 declines, and the host clears AlliancePending to "0".
        tap(e, R.id.LinLayAllianceButton2);
        assertTrue(sent(p, "ALLIANCEADECLINEREQ") != null);
        assertEquals("0", p.get("AlliancePending"));
        assertTrue(screen(e), screen(e).contains("Found alliance"));
        // Later he asks to join; the next poll shows the request
        p.set("AllianceRole", "requested");
        p.set("AlliancePending", f.id);
        // 601 seconds of host time passes so the request set on the host reaches the screen.
        // Button 1 now withdraws instead of accepting.
        AppHost.advance(Duration.ofSeconds(601));
        assertTrue(screen(e), screen(e).contains("Withdraw request"));
        tap(e, R.id.LinLayAllianceButton1);
        assertTrue(sent(p, "ALLIANCEABBORTREQ") != null);
        assertEquals("0", p.get("AlliancePending"));
        assertTrue(screen(e), screen(e).contains("Found alliance"));
    }

    @Test
    public void theFounderAnswersJoinRequestsAndSetsTheMessageOfTheDay() throws Exception {
        Player p = signedIn();
        // p is his own founder, so requests pending for p.id arrive at his embassy.
        join(p, p, "founder");
        p.set("AllianceName", "Bund" + p.id);
        Player a = server.newPlayer(world(), "Bittsteller" + p.id);
        Player b = server.newPlayer(world(), "Bettler" + p.id);
        for (Player q : new Player[]{a, b}) {
            q.set("AllianceRole", "requested");
            q.set("AlliancePending", p.id);
        }
        Activity e = embassy(p);
        // Join requests are answered one at a time. a's shows first, and accepting it brings b's
        // forward with the member count now 2.
        assertTrue(screen(e), screen(e).contains(a.name) && screen(e).contains("1.00k"));
        tap(e, R.id.LinLayReqJoinBtnAcc);
        assertEquals(a.id, sent(p, "ALLIANCEJOINACCEPT").getString("JoinUserId"));
        assertEquals(p.id, a.get("AllianceId"));
        assertTrue(screen(e), screen(e).contains(b.name) && screen(e).contains("Members: 2"));
        tap(e, R.id.LinLayReqJoinBtnRejct);
        assertEquals(b.id, sent(p, "ALLIANCEJOINREJECT").getString("JoinUserId"));
        assertEquals("0", b.get("AllianceId"));
        // With no requests left, the whole request panel is gone.
        assertEquals(View.GONE, e.findViewById(R.id.LinLayJoinRequest).getVisibility());
        type(e, R.id.eTMsgOfTheDay, "Alle Mann zur Burg!");
        tap(e, R.id.LinLayMsgOfTheDaySaveBtn);
        assertEquals("Alle Mann zur Burg!", p.get("AllianceMotd"));
        assertEquals(e.getString(R.string.AllianceSaved), toast());
    }

    @Test
    public void attacksOnAlliesAreListedAndSpyReportsShared() throws Exception {
        Player p = signedIn();
        Player f = founder("");
        join(p, f, "member");
        Player foe = server.newPlayer(world(), "Feind" + p.id);
        foe.set("Soldiers", "50");
        // The foe's attack is posted to the host directly, as the foe would send it. It is logged
        // under the foe's id and stays out of sent(p, ...).
        server.answer(new JSONObject().put("fun", "SENDTROOPS").put("id", foe.id).put("ToUserId", f.id)
                .put("AttackMode", "A").put("SoldiersCount", "50").put("query", new JSONObject().put("worldId", "1")));
        Activity e = embassy(p);
        assertEquals(View.VISIBLE, e.findViewById(R.id.LinLayAttacks).getVisibility());
        ListView lv = list(e, R.id.lvIncAttacks);
        assertEquals(1, lv.getCount());
        String row = text(lv.getAdapter().getView(0, null, lv));
        // The row names the attacked ally after a dot and gives the time left in minutes.
        assertTrue(row, row.contains("." + f.name) && row.contains(" min"));
        tap(e, R.id.cbSpy2Ally);
        // Ticking the checkbox sends "1", and the host stores it as SpyReport2Ally.
        assertEquals("1", sent(p, "ALLIANCEOPTIONSPY").getString("SpyOptionValue"));
        assertEquals("1", p.get("SpyReport2Ally"));
    }

    // Alliance chat

    @Test
    public void theAllianceChatShowsPagesAndSendsTextAndUnitReports() throws Exception {
        Player f = founder("");
        // Gives f a picture, so the chat fetches it with GETPIC and shows the profile image.
        f.picture = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // 55 lines make one full page of 50 plus 5 older ones.
        for (int i = 1; i <= 55; i++) {
            world().chat(f, "Zeile " + i);
        }
        Player p = signedIn();
        join(p, f, "member");
        p.set("Soldiers", "120");
        p.set("Guards", "7");
        Activity c = open(open(main(), R.id.LinLayAttack), R.id.iVChat);
        assertEquals("0", sent(p, "GETCHATMSG").getString("Offset"));
        ListView lv = list(c, R.id.listVMsgs);
        // The first page, at Offset 0, holds the newest 50 lines, Zeile 6 to 55, with the newest
        // last.
        assertEquals(50, lv.getCount());
        assertTrue(text(lv.getAdapter().getView(49, null, lv)).contains("Zeile 55"));
        assertEquals(f.id, sent(p, "GETPIC").getString("picFromId"));
        // Scrolling to the top loads the older page above
        ((AbsListView.OnScrollListener) c).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ((AbsListView.OnScrollListener) c).onScroll(lv, 0, 10, 50);
        ((AbsListView.OnScrollListener) c).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // First visible row 0, with 10 visible of 50, is the top of the list. The next page is
        // therefore requested at Offset 50 and its 5 lines go above, giving 55 rows with Zeile 1
        // first.
        AppHost.settle();
        assertEquals("50", sent(p, "GETCHATMSG").getString("Offset"));
        assertEquals(55, lv.getCount());
        String first = text(lv.getAdapter().getView(0, null, lv));
        assertTrue(first, first.contains("Zeile 1\n") && first.contains(f.name));
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iVProfile).getVisibility());

        // The chat text is sent trimmed. The field is then emptied and the line appended at the
        // bottom of the list.
        type(c, R.id.eTMsgOfChat, "  Ich komme mit 100 Mann. ");
        tap(c, R.id.tVMsgOfChatSaveBtn);
        assertEquals("Ich komme mit 100 Mann.", sent(p, "SENDALLIANCEMSGCHAT").getString("ChatMsg"));
        assertEquals("", ((EditText) c.findViewById(R.id.eTMsgOfChat)).getText().toString());
        assertTrue(text(lv.getAdapter().getView(lv.getCount() - 1, null, lv)).contains("Ich komme mit 100 Mann."));

        // The report menu's units button sends the marker string. The chat row renders it as a
        // units report with p's 120 soldiers and 7 guards, and the input field is visible again
        // afterwards.
        tap(c, R.id.iVShowReportBtn);
        tap(c, R.id.tVReportUnitsBtn);
        assertEquals("#REPORTMYUNITS#", sent(p, "SENDALLIANCEMSGCHAT").getString("ChatMsg"));
        View report = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        assertEquals("120", text(report.findViewById(R.id.tVSoldiers)).trim());
        assertEquals("7", text(report.findViewById(R.id.tVGuards)).trim());
        assertEquals(View.VISIBLE, c.findViewById(R.id.eTMsgOfChat).getVisibility());
    }

    // Messages

    @Test
    public void messagesAreReadAndDeletedOneOrManyPerTab() throws Exception {
        Player p = signedIn();
        Player k = server.newPlayer(world(), "Nachbar" + p.id);
        // Two messages of kind else fill the Other tab and two fill Military. The newer comes
        // first, so row 0 is Steuern and row 1 the neighbour's greeting.
        p.message(world(), "else", "Grüße vom Nachbarn", "good", "Auf gute Nachbarschaft!", k.id, "0");
        p.message(world(), "else", "Steuern", "no", "Die Steuern sind eingetrieben.", "0", "0");
        p.message(world(), "attack", "Sieg gegen " + k.name, "vgood", "Deine Truppen siegten.", k.id, k.id);
        p.message(world(), "defend", "Angriff abgewehrt", "good", "Die Mauern hielten.", k.id, "0");
        Activity m = open(main(), R.id.iVMailButton);
        assertTrue(screen(m), screen(m).contains("Other (2)"));
        ListView lv = list(m, R.id.listVMsgs);
        assertTrue(text(lv.getChildAt(0)).contains("Steuern"));
        tapRow(lv, 1);
        String s = screen(m);
        assertTrue(s, s.contains("Grüße vom Nachbarn") && s.contains("Auf gute Nachbarschaft!"));
        assertEquals(k.id, sent(p, "GETPIC").getString("picFromId"));
        // Deleting in the message dialog lowers the tab count and removes the message from the
        // stored queue in AppPrefsMsgQueue.
        tap(AppHost.dialogOf(m).findViewById(R.id.iVDelete));
        assertTrue(screen(m), screen(m).contains("Other (1)"));
        assertFalse(userPrefs().getString("AppPrefsMsgQueue", "").contains("Grüße vom Nachbarn"));

        tap(m, R.id.lLTabMilitary);
        assertTrue(screen(m), screen(m).contains("Military (2)"));
        // The first delete has nothing checked. After check-all, the second removes both military
        // messages, leaving only Steuern in the queue and an empty list.
        tap(m, R.id.iVDelete);
        tap(m, R.id.cBcheckAllMsgs);
        tap(m, R.id.iVDelete);
        String queue = userPrefs().getString("AppPrefsMsgQueue", "");
        assertTrue(queue, queue.contains("Steuern") && !queue.contains("Sieg gegen") && !queue.contains("Angriff abgewehrt"));
        assertEquals(0, list(m, R.id.listVMsgs).getCount());
    }

    @Test
    public void anAttackReportIsForwardedToTheChatAndTroopsSentToTheEnemy() throws Exception {
        Player f = founder("");
        Player p = signedIn();
        join(p, f, "member");
        Player k = server.newPlayer(world(), "Raeuber" + p.id);
        p.message(world(), "attack", "Schlacht bei " + k.name, "bad", "Wir verloren 20 Mann.", k.id, k.id);
        launch(ActivityAttack.class);
        Activity m = open(main(), R.id.iVMailButton);
        tap(m, R.id.lLTabMilitary);
        tapRow(list(m, R.id.listVMsgs), 0);
        tap(AppHost.dialogOf(m).findViewById(R.id.lLForwardToChat));
        // Forwarding joins the title and the body with a blank line.
        assertEquals("Schlacht bei " + k.name + "\n\nWir verloren 20 Mann.", sent(p, "SENDALLIANCEMSGCHAT").getString("ChatMsg"));
        assertEquals(m.getString(R.string.MsgsForwardDone), toast());
        // The chat's last line carries f.id, which is also the alliance id, showing it went to p's
        // alliance.
        String[] line = world().chat.get(world().chat.size() - 1);
        assertEquals(f.id, line[1]);
        tap(AppHost.dialogOf(m).findViewById(R.id.lLSendTroops));
        Activity attack = next();
        assertTrue(attack instanceof ActivityAttack);
        // Send troops opens the attack screen filtered to the message's sender k.
        assertEquals(k.id, sent(p, "ATTACKGETTARGETS2").getString("onlyUser"));
    }

    @Test
    public void theQueueIsCutToFourHundredAboveFiveHundred() throws Exception {
        Player p = signedIn();
        for (int i = 1; i <= 501; i++) {
            // 501 stored messages, one over the limit of 500.
            p.message(world(), "else", "Bericht " + i + ".", "no", "Inhalt " + i, "0", "0");
        }
        Activity m = open(main(), R.id.iVMailButton);
        assertTrue(screen(m), screen(m).contains("Other (400)"));
        String queue = userPrefs().getString("AppPrefsMsgQueue", "");
        // Worked: the cut keeps the newest 400, numbers 501 down to 102, and drops 1 to 101.
        // Splitting on the separator gives 400 parts.
        assertEquals(400, queue.split("##MSG##").length);
        assertTrue(queue.contains("Bericht 501.") && queue.contains("Bericht 102.") && !queue.contains("Bericht 101."));
    }

    // Ranking

    @Test
    public void theRankingTabsListTheRoundAllRoundsAndTheRulersPoints() throws Exception {
        Player p = signedIn();
        // These show in p's round row as 300 P and the second crown only.
        p.set("points", "300");
        p.set("crowns", "2");
        Activity r = open(main(), R.id.LinLayRank);
        assertTrue(r instanceof ActivityRanking);
        JSONObject req = sent(p, "GETRANKING2");
        assertEquals("round", req.getString("kind"));
        assertEquals("0", req.getString("Offset"));
        assertFalse(req.has("onlyUser"));
        ListView lv = list(r, R.id.lVRanks);
        View otto = null;
        View mine = null;
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            otto = text(row).contains("Otto the Great") ? row : otto;
            mine = text(row).contains(p.name) ? row : mine;
        }
        // Otto's row has 880 P and his alliance name, but no crown row.
        assertTrue(text(otto), text(otto).contains("880 P") && text(otto).contains("Reichsbund"));
        assertEquals(View.GONE, otto.findViewById(R.id.lLCrowns).getVisibility());
        assertTrue(text(mine), text(mine).contains("300 P"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iVCrown2).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iVCrown3).getVisibility());

        tap(r, R.id.tVTabPoints);
        assertEquals("points", sent(p, "GETRANKING2").getString("kind"));
        assertTrue(screen(r), screen(r).contains("No points yet"));
        // Entries are year, points and title. Tapping the tab again reloads them, grouped under a
        // Year heading in the order added.
        p.yearPoints.add(new String[]{"1", "120", "Sieg über Konrad"});
        p.yearPoints.add(new String[]{"1", "400", "Burg erobert"});
        p.yearPoints.add(new String[]{"2", "1000", "Kaiserkrone"});
        tap(r, R.id.tVTabPoints);
        String s = screen(r);
        assertTrue(s, s.contains("Year 1\nSieg über Konrad\n120\nBurg erobert\n400\nYear 2\nKaiserkrone\n1000") && !s.contains("No points yet"));

        // All rounds: by the sum of the points, without alliances, paged like the round
        for (int i = 0; i < 50; i++) {
            // 50 more players push the all-rounds list past one page of 50.
            server.newPlayer(world(), "Vasall" + p.id + "x" + i);
        }
        tap(r, R.id.tVTabAll);
        assertEquals("all", sent(p, "GETRANKING2").getString("kind"));
        s = screen(r);
        // 1520 is the sum of p's year points, 120 + 400 + 1000. This tab leaves out alliance
        // names.
        assertTrue(s, s.contains("1520") && s.contains("Otto the Great") && !s.contains("Reichsbund"));
        lv = list(r, R.id.lVRanks);
        ((AbsListView.OnScrollListener) r).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ((AbsListView.OnScrollListener) r).onScroll(lv, 40, 10, 50);
        // First visible row 40, with 10 visible of 50, reaches the end. The next page is loaded at
        // Offset 50 with kind "all", after which the list holds every player of the world.
        AppHost.settle();
        assertEquals("50", sent(p, "GETRANKING2").getString("Offset"));
        assertEquals("all", sent(p, "GETRANKING2").getString("kind"));
        assertEquals(world().players.size(), lv.getCount());
    }

    @Test
    public void aReplyShowsTheSenderAndLeadsToTheMessageDialog() throws Exception {
        Player p = signedIn();
        Player k = server.newPlayer(world(), "Schreiber" + p.id);
        p.message(world(), "else", k.name, "no", "Wollen wir Frieden schließen?", k.id, p.id);
        Activity m = open(main(), R.id.iVMailButton);
        tapRow(list(m, R.id.listVMsgs), 0);
        tap(AppHost.dialogOf(m).findViewById(R.id.lLReply));
        Activity r = next();
        assertTrue(r instanceof ActivityRanking);
        // Reply opens the ranking filtered to the sender k, showing one row.
        assertEquals(k.id, sent(p, "GETRANKING2").getString("onlyUser"));
        ListView ranks = list(r, R.id.lVRanks);
        assertEquals(1, ranks.getCount());
        assertTrue(text(ranks.getChildAt(0)).contains(k.name));
        tapRow(ranks, 0);
        Activity a = next();
        // Tapping k's row opens the attack screen filtered to k.
        assertEquals(k.id, sent(p, "ATTACKGETTARGETS2").getString("onlyUser"));
        // The player's attack dialog opens first; the message is in the row's long-press menu
        shown(a);
        ListView targets = list(a, R.id.lVTargets);
        // The long-press listener is called directly with the view of row 0.
        targets.getOnItemLongClickListener().onItemLongClick(targets, targets.getChildAt(0), 0, 0);
        AppHost.settle();
        tap(AppHost.dialogOf(a).findViewById(R.id.lLMessageBtn));
        Dialog write = AppHost.dialogOf(a);
        assertTrue(screen(a), screen(a).contains("Message to"));
        type(write, R.id.eTenterText, "Ja, lass uns Frieden schließen.");
        tap(write.findViewById(R.id.lLSendMsgBtn));
        assertEquals(k.id, sent(p, "SENDMSGTO").getString("toId"));
        // The host puts the sent text at index 4 of k's newest message entry.
        assertEquals("Ja, lass uns Frieden schließen.", k.msgs.get(k.msgs.size() - 1)[4]);
    }

    // Settings and contact

    @Test
    public void theContactFormSendsTextsOfTenCharactersOrMore() throws Exception {
        Player p = signedIn();
        Activity c = open(main(), R.id.iVContact);
        // "Zu kurz." has 8 characters, below 10, so it is refused locally and nothing is sent.
        type(c, R.id.eTenterText, "Zu kurz.");
        tap(c, R.id.lLSendContactBtn);
        assertEquals(c.getString(R.string.ContactSendErrorShort), toast());
        assertNull(sent(p, "SENDCONTACTREQ"));
        type(c, R.id.eTenterText, "Wo finde ich die Uni?");
        tap(c, R.id.lLSendContactBtn);
        String text = sent(p, "SENDCONTACTREQ").getString("ContactText");
        // The host receives the text followed by a signature with title and name. On success the
        // screen finishes.
        assertTrue(text, text.startsWith("Wo finde ich die Uni?") && text.contains("Von: Prince " + p.name));
        assertTrue(server.contacts.contains(p.id + ": " + text));
        assertEquals(c.getString(R.string.ContactSendDone), toast());
        assertTrue(c.isFinishing());
    }

    @Test
    public void settingsInviteAndFaq() throws Exception {
        Player p = signedIn();
        Activity c = open(main(), R.id.iVContact);
        tap(c, R.id.iVConfigFontBtn);
        // Passing true as the default means a false result proves the tap wrote false.
        assertFalse(userPrefs().getBoolean("AppPrefsFontEnabled", true));
        assertTrue(screen(c), screen(c).contains(c.getString(R.string.ConfigFontNormal)));
        tap(c, R.id.iVMusic);
        assertEquals(c.getString(R.string.MusicOff), toast());
        assertFalse(context.getSharedPreferences(ActivityMain.AppPrefNameWorld, 0).getBoolean("AppPrefsWorldMusic", true));
        tap(c, R.id.iVSounds);
        assertEquals(c.getString(R.string.SoundsOff), toast());
        assertFalse(context.getSharedPreferences(ActivityMain.AppPrefNameWorld, 0).getBoolean("AppPrefsWorldSounds", true));
        tap(c, R.id.iVNotifcation);
        // Turning notifications off sends "n", which is stored on the host, and sets
        // AppPrefsNotification to false.
        assertEquals("n", sent(p, "SETNOTIFY").getString("notify"));
        assertEquals("n", p.info.get("notify"));
        assertFalse(userPrefs().getBoolean("AppPrefsNotification", true));

        tap(c, R.id.lLInviteFriend);
        assertEquals("1", p.info.get("invitations"));
        // The invite opens a chooser wrapping an ACTION_SEND whose text holds p's name, and the
        // host counts one invitation.
        Intent chooser = shadowOf(c).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(p.name));

        Activity faq = open(c, R.id.lLtoFaq);
        assertTrue(faq instanceof ActivityFaq);
        // The FAQ loads the German page from assets, and that asset must exist and be non-empty.
        assertEquals("file:///android_asset/faq-de.html", shadowOf((WebView) faq.findViewById(R.id.wVFaq)).getLastLoadedUrl());
        assertTrue(context.getAssets().open("faq-de.html").available() > 0);
    }

    @Test
    public void theLanguageIsSetOnceAndSwitchesTheTexts() throws Exception {
        Player p = signedIn();
        Activity c = open(main(), R.id.iVContact);
        // Choosing de sends SETLANG and finishes the screen. The reopened main screen then shows
        // its tutorial text in German.
        tap(c, R.id.tVLangDe);
        assertEquals("de", sent(p, "SETLANG").getString("Language"));
        assertTrue(c.isFinishing());
        Activity m = main();
        assertEquals("Willkommen, Herrscher! Dieser kurze Rundgang zeigt dir, wie du dein Reich führst.", text(m, R.id.tVTutorial));
        c = open(m, R.id.iVContact);
        tap(c, R.id.tVLangDe);
        // Choosing the language already set does nothing, so the screen stays open.
        assertFalse(c.isFinishing());
        tap(c, R.id.tVLangEn);
        assertEquals("en", sent(p, "SETLANG").getString("Language"));
        assertEquals("en", p.info.get("language"));
        // English is stored on the host and in AppPrefsWorldLanguage, with a toast, and the main
        // screen speaks English again.
        assertEquals("en", context.getSharedPreferences(ActivityMain.AppPrefNameWorld, 0).getString("AppPrefsWorldLanguage", ""));
        assertEquals(c.getString(R.string.LanguageInfoEn), toast());
        assertTrue(c.isFinishing());
        assertEquals("Welcome, ruler! This short tour shows you how to run your kingdom.", text(main(), R.id.tVTutorial));
    }
}
