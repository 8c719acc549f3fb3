/*
 * Drives the grain market, country, population and bank screens as a player would, then checks
 * both what each screen shows and what the server logged and stored. Each test signs in a fresh
 * ruler through ruler() and opens its screen from a main-screen tile. It then changes values
 * directly on the server's Player and lets poll() carry them onto the open screen through the
 * screen's timed refresh. Expected texts use dot digit grouping, so "5.000 t" means five thousand
 * tonnes.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.BarChart;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EconomyTest extends JobTestBase {

    /** Lets five minutes pass a minute at a time, so the screen's periodic poll runs and is answered. */
    private void poll() throws Exception {
        // Each step is 61 seconds, just past a full minute, so a timer due at exactly 60 s has
        // fired by the end of the step. The five steps (305 s) also cover the country screen's
        // slower refresh, which the info-icon test shows firing within 181 s.
        for (int i = 0; i < 5; i++) {
            AppHost.advance(Duration.ofSeconds(61));
        }
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private void longPress(View v) throws Exception {
        // Both events carry the same down time because they form one gesture; only the up event
        // gets the later event time.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The clock is moved 500 ms past the long-press timeout so the long-press callback runs
        // while the finger is still down; lifting sooner would make the gesture a plain click.
        AppHost.advance(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Settling lets the requests and screen updates started by the long press finish before
        // the caller asserts.
        AppHost.settle();
    }

    /**
     * The ruler signed in last; the tests pass it to count() after their local player variable
     * goes out of view.
     */
    private Player me;

    /**
     * Signs in a new ruler and keeps it in me, so every test works on a player with fresh default
     * values.
     */
    private Player ruler() throws Exception {
        return me = signedIn();
    }

    // Grain market

    @Test
    public void grainIsBoughtAndSoldAtTheMarket() throws Exception {
        Player p = ruler();
        p.set("grToCollect", 300);
        Activity a = openTile(R.id.LinLayGrain);
        // Opening the market makes the screen ask the server for its state under the signed-in
        // player's id.
        assertEquals(p.id, sent("UPDGRAINMARKET").getString("id"));
        assertTrue(screen(a), screen(a).contains("5.000 t (max. 10k)") && screen(a).contains("300 t"));

        // With the default price of 25 gold per tonne, 100 t cost 100 × 25 = 2.500 gold, and gold
        // falls from 10.000 to 7.500. Buy offers have two spaces before "for", sell offers one.
        tap(a, R.id.tVBuy100Soldiers);
        assertEquals("Buy 100 t  for 2.500 gold", text(a, R.id.tVBuySell));
        tap(a, R.id.lLBuySell);
        // The request carries both the amount and the price the screen showed; the refused-trade
        // test shows the server checks that price against its own.
        assertEquals("100", sent("BUYSELLGRAIN").getString("GrainChangeValue"));
        assertEquals("25", sent("BUYSELLGRAIN").getString("GrainPriceUsed"));
        assertEquals("7500", p.get("gold"));
        assertEquals("5.100 t", text(a, R.id.tVGrainValue));
        assertEquals("7.500", text(a, R.id.tVGoldValueSoldiers));

        // A sale pays 22.5 gold per tonne here: 1.000 t bring 22.500 gold, so gold goes from 7.500
        // to 30.000 and grain from 5.100 t to 4.100 t.
        tap(a, R.id.tVSell1000);
        assertEquals("Sell 1.000 t for 22.500 gold", text(a, R.id.tVBuySell));
        tap(a, R.id.lLBuySell);
        assertEquals("30000", p.get("gold"));
        assertEquals("4.100 t", text(a, R.id.tVGrainValue));
    }

    /**
     * The default stock is 5.000 t, so collecting 300 t gives 5.300 t and leaves nothing to
     * collect.
     */
    @Test
    public void theHarvestIsCollectedOnce() throws Exception {
        Player p = ruler();
        p.set("grToCollect", 300);
        Activity a = openTile(R.id.LinLayGrain);
        tap(a, R.id.lLCollectButton);
        assertEquals("5300", p.get("grain"));
        assertEquals("5.300 t", text(a, R.id.tVGrainValue));
        assertEquals("0 t", text(a, R.id.tVGrainToCollecValue));

        // The second tap is answered on the screen alone; the count proves no second COLLECTGRAIN3
        // request reached the server.
        tap(a, R.id.lLCollectButton);
        assertTrue(screen(a).contains("There is no grain to collect right now."));
        assertEquals(1, count(me, "COLLECTGRAIN3"));
    }

    @Test
    public void grainAmountsStayWithinGoldStorageAndStock() throws Exception {
        Player p = ruler();
        // With 1.000 gold at 25 gold per tonne, the +1000 step is cut to 1.000 / 25 = 40 t.
        p.set("gold", 1000);
        Activity a = openTile(R.id.LinLayGrain);
        tap(a, R.id.tVBuy1000);
        assertEquals("Buy 40 t  for 1.000 gold", text(a, R.id.tVBuySell));

        // With more gold the storage limits the offer (the poll fits it again)
        p.set("gold", 100000);
        // With a 10.000 t store holding 9.990 t, only 10 t fit, at 10 × 25 = 250 gold; the cut is
        // also announced by a toast.
        p.set("grain", 9990);
        poll();
        assertEquals("Buy 10 t  for 250 gold", text(a, R.id.tVBuySell));
        assertEquals(context.getString(R.string.ErrorGrainStorageFull), ShadowToast.getTextOfLatestToast());

        // A long press on -1000 offers the whole stock
        longPress(a.findViewById(R.id.tVSell1000));
        // The whole stock of 9.990 t sells at 22.5 gold per tonne for 224.775 gold.
        assertEquals("Sell 9.990 t for 224.775 gold", text(a, R.id.tVBuySell));
        // Another sell step after the whole stock is offered leaves the offer at the whole stock.
        tap(a, R.id.tVSell10);
        assertEquals("Sell 9.990 t for 224.775 gold", text(a, R.id.tVBuySell));

        // Larger stocks trade in larger steps
        p.set("grain", 45000);
        // At 45.000 t the step buttons relabel, for example +1000 becomes +5000 and -1 becomes -5.
        poll();
        assertEquals("+5000", text(a, R.id.tVBuy1000));
        assertEquals("-5", text(a, R.id.tVSell1));
    }

    @Test
    public void aTradeTheServerRefusesShowsWhy() throws Exception {
        // The server's price moves to 30 while the screen still shows 25, so the server refuses
        // the trade because the prices differ.
        Player p = ruler();
        Activity a = openTile(R.id.LinLayGrain);
        p.set("grPrice", 30);
        tap(a, R.id.lLBuySell);
        assertTrue(screen(a).contains(context.getString(R.string.DiffrentPrice)));
        // The dialog is closed first so the poll's refreshed price, and then the gold check, are
        // reached on a screen without a popup.
        press(a, DialogInterface.BUTTON_POSITIVE);

        poll();
        p.set("gold", 0);
        tap(a, R.id.lLBuySell);
        assertTrue(screen(a).contains(context.getString(R.string.NotEnoughMoney)));
        // Grain is unchanged at 5.000, which shows the refused trade altered nothing on the
        // server.
        assertEquals("5000", p.get("grain"));
    }

    // Country

    @Test
    public void landIsBoughtAndSoldAndAMillBuilt() throws Exception {
        // Worked through with the defaults of 1.000 ha and 10.000 gold: 10 ha at 200 gold each
        // cost 2.000 and leave 8.000 gold.
        Player p = ruler();
        Activity a = openTile(R.id.LinLayCountry);
        assertEquals(p.id, sent("UPDCOUNTRY").getString("id"));
        assertEquals("1.000 ha", text(a, R.id.tVCountryValue));
        assertEquals("0/16", text(a, R.id.tVinfoMillsAll));

        tap(a, R.id.tVBuy10Soldiers);
        assertEquals("Buy 10 ha  for 2.000 gold", text(a, R.id.tVBuySell));
        tap(a, R.id.lLBuySell);
        assertEquals("10", sent("BUYSELLCOUNTRY").getString("CountryChangeValue"));
        assertEquals("1.010 ha", text(a, R.id.tVCountryValue));
        assertEquals("8.000", text(a, R.id.tVGoldValueSoldiers));

        // At 1.010 ha the price is 210 gold per ha and sales pay 80 %: 100 ha × 168 = 16.800 gold,
        // giving 24.800 gold and 910 ha.
        tap(a, R.id.tVSell100);
        assertEquals("Sell 100 ha for 16.800 gold", text(a, R.id.tVBuySell));
        tap(a, R.id.lLBuySell);
        assertEquals("910", p.get("acreage"));
        assertEquals("24800", p.get("gold"));

        // A mill costs 10.000 gold here: 24.800 − 10.000 = 14.800. While it is being built the
        // button is hidden and the label says so.
        tap(a, R.id.iVBuildMill);
        assertEquals(p.id, sent("BUYMILL").getString("id"));
        assertEquals("14800", p.get("gold"));
        assertEquals(context.getString(R.string.BuildingsBuilding), text(a, R.id.tVBuildMill));
        assertFalse(shown(a, R.id.iVBuildMill));
    }

    @Test
    public void landOffersFollowThePriceTableAndKeep800Ha() throws Exception {
        Player p = ruler();
        p.set("gold", 100000000);
        Activity a = openTile(R.id.LinLayCountry);
        // Each row pairs an acreage with the price per hectare that applies from it on, as the
        // assertions below expect.
        int[][] table = {{1000, 200}, {1001, 210}, {5001, 250}, {50001, 1100}, {65001, 1375}, {500001, 27600}};
        // The +1 taps add up across rows, since a poll does not reset the offer, so the offer
        // grows from 2 ha to 7 ha. For the last row the expected text is 7 ha for 7 × 27.600 =
        // 193.200 gold.
        int ha = 1;
        for (int[] row : table) {
            p.set("acreage", row[0]);
            poll();
            tap(a, R.id.tVBuy1Soldiers);
            ha++;
            assertEquals(String.format(java.util.Locale.GERMAN, "Buy %d ha  for %,d gold", ha, ha * row[1]),
                    text(a, R.id.tVBuySell));
        }
        // Sales pay 80 % of the price; a sale of 1000 ha is confirmed first
        tap(a, R.id.tVSell1000);
        tap(a, R.id.tVSell1000);
        // At 500.001 ha a hectare sells for 80 % of 27.600, that is 22.080 gold, so 1000 ha bring
        // 22.080.000 gold.
        assertEquals("Sell 1000 ha for 22.080.000 gold", text(a, R.id.tVBuySell));
        tap(a, R.id.lLBuySell);
        // No request is sent for this sale until the confirmation dialog is answered.
        assertEquals(0, count(me, "BUYSELLCOUNTRY"));
        press(a, DialogInterface.BUTTON_POSITIVE);
        // After the confirmed sale, 500.001 − 1.000 = 499.001 ha remain on the server.
        assertEquals("499001", p.get("acreage"));

        // At least 800 ha are kept
        p.set("acreage", 1200);
        // From 1.200 ha, keeping 800 allows at most 400 ha to be sold, at 168 gold each: 67.200
        // gold.
        poll();
        tap(a, R.id.tVSell1000);
        assertEquals("Sell 400 ha for 67.200 gold", text(a, R.id.tVBuySell));
        assertEquals(context.getString(R.string.CountryErrorLessLand), ShadowToast.getTextOfLatestToast());
        p.set("acreage", 700);
        poll();
        tap(a, R.id.tVSell1);
        // At 700 ha, already below the floor, the buy/sell button disappears instead of offering a
        // sale.
        assertFalse(shown(a, R.id.lLBuySell));

        // The server keeps the floor too when the screen's acreage is old
        p.set("acreage", 1000);
        // The screen still believes in 1.000 ha when the sale is sent. The server, now at 850 ha,
        // would drop to 750 and so refuses; its acreage stays 850.
        poll();
        tap(a, R.id.tVSell100);
        p.set("acreage", 850);
        tap(a, R.id.lLBuySell);
        assertTrue(screen(a).contains(context.getString(R.string.CountryErrorLessLand)));
        assertEquals("850", p.get("acreage"));
    }

    /**
     * The intro is opened and closed twice. A single new UPDCOUNTRY in the next 181 s shows that
     * reopening it did not start extra refresh timers.
     */
    @Test
    public void theInfoIconShowsTheIntroAgainAndOnePollGoesOn() throws Exception {
        Player p = ruler();
        Activity a = openTile(R.id.LinLayCountry);
        for (int i = 0; i < 2; i++) {
            tap(a, R.id.iVCountryInfo);
            tap(inDialog(a, R.id.lLProtectInfo));
        }
        int polls = count(p, "UPDCOUNTRY");
        AppHost.advance(Duration.ofSeconds(181));
        assertEquals(polls + 1, count(p, "UPDCOUNTRY"));
    }

    @Test
    public void millsNeedGoldAndLand() throws Exception {
        Player p = ruler();
        p.set("gold", 9999);
        Activity a = openTile(R.id.LinLayCountry);
        // 9.999 gold is one short of the 10.000 a mill costs.
        tap(a, R.id.iVBuildMill);
        assertTrue(screen(a).contains(context.getString(R.string.NotEnoughMoney)));
        press(a, DialogInterface.BUTTON_POSITIVE);

        p.set("gold", 50000);
        // At the default 1.000 ha the screen allows 16 mills (the initial label is "0/16"), so a
        // 17th is refused.
        p.set("mills", 16);
        poll();
        tap(a, R.id.iVBuildMill);
        assertTrue(screen(a).contains(context.getString(R.string.CountryMaxMillsError)));
        press(a, DialogInterface.BUTTON_POSITIVE);

        // At 30.000 ha the limit reaches 350, and with 350 mills the overall maximum message is
        // shown instead. No BUYMILL was ever sent by any of the three refusals.
        p.set("mills", 350);
        p.set("acreage", 30000);
        poll();
        assertEquals("350/350", text(a, R.id.tVinfoMillsAll));
        tap(a, R.id.iVBuildMill);
        assertTrue(screen(a).contains(context.getString(R.string.CountryTotalMaxMillsError)));
        assertEquals(0, count(me, "BUYMILL"));
    }

    // Population

    @Test
    public void theKingIsPaidAndTheCountersShown() throws Exception {
        // With 200.000 gold the 50k and 160k payments are affordable but 320k is not. After paying
        // 160.000, 40.000 gold remain, below 50.000, so both remaining buttons hide.
        Player p = ruler();
        p.set("gold", 200000);
        p.set("nK", 3);
        p.set("KingMood1", "bad");
        p.set("SodiersRound", 120);
        Activity a = openTile(R.id.LinLayPopulation);
        assertEquals(p.id, sent("UPDPOPULATION").getString("id"));
        assertEquals("120", text(a, R.id.tVStatTrainSolRound));
        // Three kings show the third king's row but not the rows for kings four to six.
        assertTrue(shown(a, R.id.lLKing3) && !shown(a, R.id.lLKings4to6));
        assertTrue(shown(a, R.id.iVpay50k) && shown(a, R.id.iVpay160k) && !shown(a, R.id.iVpay320k));

        tap(a, R.id.iVpay160k);
        assertEquals("160000", sent("KINGMONEY").getString("KingMoney"));
        assertEquals("40000", p.get("gold"));
        assertFalse(shown(a, R.id.iVpay50k) || shown(a, R.id.iVpay160k));
    }

    @Test
    public void kingPaymentsShowOnlyWhatTheGoldCovers() throws Exception {
        Player p = ruler();
        Activity a = openTile(R.id.LinLayPopulation);
        p.set("gold", 320000);
        poll();
        // With the default king count the whole kings block stays hidden, whatever the gold.
        assertFalse(shown(a, R.id.lLKings));
        p.set("nK", 1);
        p.set("KingMood1", "good");
        // Each case gives the gold and whether the 50k, 160k and 320k buttons should show. The
        // thresholds are inclusive, for example 49.999 shows none and 50.000 shows the first.
        int[][] cases = {{49999, 0, 0, 0}, {50000, 1, 0, 0}, {160000, 1, 1, 0}, {320000, 1, 1, 1}};
        for (int[] c : cases) {
            p.set("gold", c[0]);
            poll();
            assertEquals(c[0] + " 50k", c[1] == 1, shown(a, R.id.iVpay50k));
            assertEquals(c[0] + " 160k", c[2] == 1, shown(a, R.id.iVpay160k));
            assertEquals(c[0] + " 320k", c[3] == 1, shown(a, R.id.iVpay320k));
        }
        // The "good" mood set on the server picks the good-mood symbol for the first king.
        assertEquals(R.drawable.symbol_good, shadowOf(((ImageView) a.findViewById(R.id.IVKing1Mood)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void eachStatisticIsDrawnAsABarChart() throws Exception {
        ruler();
        Activity a = openTile(R.id.LinLayPopulation);
        // Each row names the tab to open, the button on it, the request the button sends, and the
        // heading string shown above the chart.
        Object[][] stats = {
                {R.id.lLTabStatsOwn, R.id.lLStatsTaxBtn, "STATSPOPTAXSHORT", R.string.PopulationStatsTaxesInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsTaxLongBtn, "STATSPOPTAXLONG", R.string.PopulationStatsTaxesInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsGrainBtn, "STATSPOPGRAINSHORT", R.string.PopulationStatsGrainInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsGrainLongBtn, "STATSPOPGRAINLONG", R.string.PopulationStatsGrainInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsAllShortBtn, "STATSPOPALLSHORT", R.string.PopulationStatsAllInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsAllLongBtn, "STATSPOPALLLONG", R.string.PopulationStatsAllInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsCountryShort, "STATSCOUNTRYSHORT", R.string.PopulationStatsCountryInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsCountryLong, "STATSCOUNTRYLONG", R.string.PopulationStatsCountryInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsGrainProShort, "STATSGRAINSHORT", R.string.PopulationStatsGrainProInfo},
                {R.id.lLTabStatsOwn, R.id.lLStatsGrainProLong, "STATSGRAINLONG", R.string.PopulationStatsGrainProInfo},
                {R.id.lLTabStatsMilitary, R.id.lLStatsSoldiersShort, "STATSSOLDIERSHORT", R.string.PopulationStatsSoldiersInfo},
                {R.id.lLTabStatsMilitary, R.id.lLStatsSoldiersLong, "STATSSOLDIERLONG", R.string.PopulationStatsSoldiersInfo},
                {R.id.lLTabStatsGlobal, R.id.lLStatsGrainProGlobalLong, "STATSGLOBGRAINPRODUCEDLONG",
                        R.string.PopulationStatsGrainProGlobInfo},
                {R.id.lLTabStatsGlobal, R.id.lLStatsSoldiersGlobalLong, "STATSGLOBSOLDIERLONG",
                        R.string.PopulationStatsGlobSoldiersInfo},
                {R.id.lLTabStatsGlobal, R.id.lLStatsCavalryGlobalLong, "STATSGLOBCAVALRYLONG",
                        R.string.PopulationStatsGlobCavalryInfo},
                {R.id.lLTabStatsGlobal, R.id.lLStatsSpiesGlobalLong, "STATSGLOBSPIESLONG", R.string.PopulationStatsGlobSpiesInfo},
                {R.id.lLTabStatsGlobal, R.id.lLStatsGuardsGlobalLong, "STATSGLOBGUARDSLONG", R.string.PopulationStatsGlobGuardsInfo},
                {R.id.lLTabStatsGlobal, R.id.lLStatsCitizensGlobalLong, "STATSGLOBCITIZENSLONG",
                        R.string.PopulationStatsCitizensGlobInfo}};
        BarChart chart = a.findViewById(R.id.chart2);
        // The global statistics draw one bar per player in world 1. The base class removes players
        // added by other tests, so this number stays meaningful.
        int players = server.worlds.get(1).players.size();
        for (Object[] s : stats) {
            tap(a, (Integer) s[0]);
            tap(a, (Integer) s[1]);
            String fun = (String) s[2];
            assertEquals(fun, me.id, sent(fun).getString("id"));
            assertTrue(fun, chart.isShown());
            assertEquals(fun, context.getString((Integer) s[3]), text(a, R.id.tVStatsHead));
            // STATSGLOB is tested before STATSPOP because the global names do not start with
            // STATSPOP anyway; pop statistics draw three bars and all others one.
            int bars = fun.startsWith("STATSGLOB") ? players : fun.startsWith("STATSPOP") ? 3 : 1;
            assertEquals(fun, bars, chart.getData().getDataSet().getEntryCount());
            // The back button must hide the chart and show the statistics buttons again, or the
            // next row could not tap its button.
            tap(a, R.id.lLBackBtn);
            assertFalse(fun, chart.isShown());
            assertTrue(fun, shown(a, (Integer) s[1]));
        }
        // The back key closes the chart, not the screen
        tap(a, R.id.lLStatsCitizensGlobalLong);
        // The system back key, pressed while a chart is open, closes the chart and restores the
        // statistics heading instead of finishing the screen.
        a.onBackPressed();
        AppHost.settle();
        assertFalse(a.isFinishing() || chart.isShown());
        assertEquals(context.getString(R.string.PopulationStats), text(a, R.id.tVStatsHead));
    }

    // Bank

    @Test
    public void theTaxRateIsSetAndTaxesCollectedOnce() throws Exception {
        // Defaults give a 10 % tax rate. Collecting the 500 set here adds it to 5.000 gold, giving
        // 5.500.
        Player p = ruler();
        p.set("gold", 5000);
        p.set("taxToCollect", 500);
        Activity a = openTile(R.id.LinLayBank);
        assertEquals(p.id, sent("UPDBANK").getString("id"));
        assertEquals("10%", text(a, R.id.tVTaxRate));

        // A tap moves the rate by one point; a long press moves it by five, 11 % to 16 % and back
        // to 11 %.
        tap(a, R.id.iVTaxRateUp);
        assertEquals("11%", text(a, R.id.tVTaxRate));
        longPress(a.findViewById(R.id.iVTaxRateUp));
        assertEquals("1", sent("BANKTAXUP").getString("offset"));
        assertEquals("16%", text(a, R.id.tVTaxRate));
        longPress(a.findViewById(R.id.iVTaxRateDown));
        assertEquals("1", sent("BANKTAXDOWN").getString("offset"));
        // The long press sent exactly one BANKTAXDOWN request, not one per step.
        assertEquals(1, count(me, "BANKTAXDOWN"));
        assertEquals("11%", text(a, R.id.tVTaxRate));
        tap(a, R.id.iVTaxRateDown);
        assertEquals("10%", text(a, R.id.tVTaxRate));
        // After the last tap the server holds the rate the screen shows.
        assertEquals("10", p.get("taxRate"));

        tap(a, R.id.lLCollectButton);
        assertEquals("5500", p.get("gold"));
        assertTrue(screen(a), screen(a).contains("5.500 gold"));
        // The second collect is refused on the screen without a second BANKTAXCOLLECT request
        // reaching the server.
        tap(a, R.id.lLCollectButton);
        assertTrue(screen(a).contains("There is nothing to collect right now."));
        assertEquals(1, count(me, "BANKCOLLECTTAX"));
    }

    @Test
    public void aCreditIsTakenAndPaidBackInALaterYear() throws Exception {
        // With the default 10.000 gold, taking the credit gives 20.000, so the credit is 10.000.
        // Paying back in a later year takes 10.000 as well: 15.000 becomes 5.000, and 9.000 is not
        // enough.
        Player p = ruler();
        Activity a = openTile(R.id.LinLayBank);
        assertEquals(context.getString(R.string.BankCreditTake), text(a, R.id.tVCreditBtn));
        tap(a, R.id.LinLayCreditButton);
        assertTrue(screen(a).contains(context.getString(R.string.BankCreditApproved)));
        press(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("20000", p.get("gold"));
        assertEquals(context.getString(R.string.BankCreditBack), text(a, R.id.tVCreditBtn));

        tap(a, R.id.LinLayCreditButton);
        assertTrue(screen(a).contains(context.getString(R.string.BankCreditToEarlyForPayBack)));
        press(a, DialogInterface.BUTTON_POSITIVE);

        // Paying back is refused in the year the credit was taken; moving the server's year on by
        // one allows it.
        p.add("year", 1);
        p.set("gold", 9000);
        tap(a, R.id.LinLayCreditButton);
        assertTrue(screen(a).contains(context.getString(R.string.BankCreditNotEnoughGold)));
        press(a, DialogInterface.BUTTON_POSITIVE);

        p.set("gold", 15000);
        tap(a, R.id.LinLayCreditButton);
        assertTrue(screen(a).contains(context.getString(R.string.BankCreditPaid)));
        press(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("5000", p.get("gold"));

        tap(a, R.id.LinLayCreditButton);
        assertTrue(screen(a).contains(context.getString(R.string.BankCreditToEarlyForNew)));
        // Each of the five taps sent a CREDITACTION request, so every refusal here came from the
        // server's answer rather than from the screen.
        assertEquals(5, count(me, "CREDITACTION"));
    }
}
